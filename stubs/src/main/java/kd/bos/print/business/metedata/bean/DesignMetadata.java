// Stand-in for the ORM bean of a print template of the business forms: rows of table t_svc_printmeta (ORM reads the TABLE constant, columns "f" + property name).
package kd.bos.print.business.metedata.bean;

public class DesignMetadata extends AbstractDesignMetadata {
    public static final String TABLE = "t_svc_printmeta";
}
