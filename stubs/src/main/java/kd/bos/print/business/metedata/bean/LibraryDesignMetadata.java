// Stand-in for the ORM bean of a system library print template: rows of table t_svc_printtpl (ORM reads the TABLE constant, columns "f" + property name).
package kd.bos.print.business.metedata.bean;

public class LibraryDesignMetadata extends AbstractDesignMetadata {
    public static final String TABLE = "t_svc_printtpl";
}
