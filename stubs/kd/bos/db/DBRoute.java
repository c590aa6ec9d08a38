package kd.bos.db;

/**
 * Stand-in for the host platform's database route: a route name whose JDBC URL is the system
 * property {@code db.url.<route>}.
 */
public class DBRoute {
    public static final DBRoute meta = new DBRoute("meta");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    /**
     * get the JDBC URL of this route.
     * @return the value of the system property db.url.&lt;route&gt;.
     */
    String getUrl() {
        String url = System.getProperty("db.url." + routeKey);
        if (url == null) {
            throw new IllegalStateException("No JDBC URL set for route " + routeKey + " (db.url." + routeKey + ")");
        }
        return url;
    }
}
