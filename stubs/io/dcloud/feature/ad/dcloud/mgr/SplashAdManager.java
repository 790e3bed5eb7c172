// Stand-in for the runtime's splash ad manager: keeps the splash handler chain and shows from it.
package io.dcloud.feature.ad.dcloud.mgr;

import android.app.Activity;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.ad.dcloud.ADBaseHandler;

import java.util.LinkedList;

public class SplashAdManager {
    private static final SplashAdManager instance = new SplashAdManager();
    private LinkedList<ADBaseHandler> handlers = new LinkedList<>();
    private Activity activity;

    public static SplashAdManager getInstance() {
        return instance;
    }

    public void pullSplash(String type, String key, Activity a, LinkedList<ADBaseHandler> handlers) {
        this.activity = a;
        this.handlers = handlers;
        Logger.i("SplashAdManager", "splash chain " + key + ": " + handlers.size() + " handler(s)");
    }

    /** The first handler of the chain shows the splash in the activity. */
    public void showSplash() {
        if (handlers.isEmpty() || activity == null) {
            Logger.i("SplashAdManager", "no splash to show");
            return;
        }
        ADBaseHandler first = handlers.getFirst();
        Logger.i("SplashAdManager", "showing splash from " + first.getTag());
        first.show(activity);
    }
}
