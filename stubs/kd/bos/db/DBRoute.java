/* Stand-in for the host report platform's DBRoute: names a database; the stand-in has only one. */
package kd.bos.db;

public class DBRoute {

    public DBRoute(String routeKey) {
    }
}
