// Stand-in for the ORM bean of a language row of a system library print template: rows of table t_svc_printtpl_l (ORM reads the TABLE constant, columns "f" + property name).
package kd.bos.print.business.metedata.bean;

public class LibraryDesignMetadataL extends AbstractDesignMetadataL {
    public static final String TABLE = "t_svc_printtpl_l";
}
