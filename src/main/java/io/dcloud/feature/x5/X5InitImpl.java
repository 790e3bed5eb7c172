/*
 * Starts loading the X5 browser core and, once its view layer reports ready, tells WebViewFactory
 * whether X5 is in use, handing it the X5WebViewFactory singleton. Only when the X5 core loaded
 * does it also register a cookie provider backed by the X5 CookieManager, so cookie calls made
 * through CookieCenter reach X5 web views.
 */
package io.dcloud.feature.x5;

import android.app.Application;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.QbSdk;

import dc.squareup.cookie.CookieCenter;

import io.dcloud.common.adapter.ui.webview.WebViewFactory;
import io.dcloud.common.adapter.util.Logger;

public class X5InitImpl {

    public static void init(final Application application) {
        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Logger.e("X5InitImpl", " onViewInitFinished is " + isX5Core);
                // Runs for both outcomes, so the factory learns about a fallback as well as an X5
                // load.
                WebViewFactory.init(isX5Core, X5WebViewFactory.getInstance());
                if (isX5Core) {
                    // Cookies go through the X5 cookie manager while the X5 core is active
                    CookieCenter.registerProvider(new CookieCenter.ICookieProvider() {
                        @Override
                        public String getCookieByUrl(String h5plus_url) {
                            return CookieManager.getInstance().getCookie(h5plus_url);
                        }

                        @Override
                        public boolean addCookie(String h5plus_url, String cookie) {
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.setCookie(h5plus_url, cookie);
                            // Flushing right after each change writes the cookie store out without
                            // waiting for the manager's own periodic sync.
                            cookieManager.flush();
                            // The result is always true, whatever setCookie did.
                            return true;
                        }

                        @Override
                        public boolean removeAllCookie() {
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            cookieManager.flush();
                            return true;
                        }

                        @Override
                        public boolean removeSessionCookie() {
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeSessionCookie();
                            cookieManager.flush();
                            return true;
                        }
                    });
                }
            }

            // Nothing is done here; all setup waits for onViewInitFinished.
            @Override
            public void onCoreInitFinished() {

            }
        };
        // Loading runs in the background, so init returns before the callback fires.
        QbSdk.initX5Environment(application.getApplicationContext(), preInitCallback);
    }
}
