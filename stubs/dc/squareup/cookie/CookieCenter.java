// Stand-in for the runtime's cookie store registry.
package dc.squareup.cookie;

public class CookieCenter {
    static ICookieProvider sProvider;

    public static void registerProvider(ICookieProvider p) {
        sProvider = p;
    }

    public interface ICookieProvider {
        String getCookieByUrl(String url);

        boolean addCookie(String url, String cookie);

        boolean removeAllCookie();

        boolean removeSessionCookie();
    }
}
