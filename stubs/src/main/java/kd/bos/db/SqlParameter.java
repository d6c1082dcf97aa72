// Stand-in for the platform's typed SQL parameter of the db layer: the dataentity SqlParameter under the db package.
package kd.bos.db;

public class SqlParameter extends kd.bos.dataentity.SqlParameter {

    public SqlParameter(String name, int dbType, Object value) {
        super(name, dbType, value);
    }
}
