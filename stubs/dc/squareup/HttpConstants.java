// Stand-in for the runtime's HTTP client settings.
package dc.squareup;

public class HttpConstants {
    /** User agent for the runtime's own HTTP requests. */
    public static String sUA;

    public static void setUA(String ua) {
        sUA = ua;
    }
}
