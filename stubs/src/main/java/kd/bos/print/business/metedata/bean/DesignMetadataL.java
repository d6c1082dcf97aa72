// Stand-in for the ORM bean of a language row of a business print template: rows of table t_svc_printmeta_l (ORM reads the TABLE constant, columns "f" + property name).
package kd.bos.print.business.metedata.bean;

public class DesignMetadataL extends AbstractDesignMetadataL {
    public static final String TABLE = "t_svc_printmeta_l";
}
