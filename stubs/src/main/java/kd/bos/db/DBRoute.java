// Stand-in for the platform's database route: names a logical database; all routes lead to the one H2 database here.
package kd.bos.db;

public final class DBRoute {
    public static final DBRoute basedata = new DBRoute("sys");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
