// Stand-in for the runtime's app activity: it shows one page web view and hands system events to the app.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.adapter.ui.AdaFrameView;
import io.dcloud.common.adapter.ui.AdaWebview;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.nativeObj.NativeBitmapMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppActivity extends Activity implements IKeyHandler {
    /** Intent extras: the app's id, name and config properties (a JSON object). */
    public static final String EXTRA_APPID = "appid", EXTRA_NAME = "name", EXTRA_CONFIG = "config";
    public WebApp mApp;
    public AdaWebview mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SP.init(this);
        JSONObject config;
        try {
            config = new JSONObject(String.valueOf(getIntent().getStringExtra(EXTRA_CONFIG)));
        } catch (JSONException e) {
            config = new JSONObject();
        }
        mApp = new WebApp(this, getIntent().getStringExtra(EXTRA_APPID), getIntent().getStringExtra(EXTRA_NAME), config);
        mWebview = new AdaWebview(this, new AdaFrameView(mApp, 2));
        setContentView(mWebview.getDCWebView().getWebView());
    }

    /** Has the ad feature rebuild the splash chain after the app comes back to the front. */
    public void initBackToFrontSplashAd() {
        NativeBitmapMgr ad = mWebview.mServices.get("ad");
        if (ad != null) {
            ad.doForFeature("recreateSplash", new Object[]{mApp.obtainAppId(), this});
        }
    }

    @Override
    public boolean onKeyEventExecute(ISysEventListener.SysEventType type, int keyCode, KeyEvent event) {
        return mApp.onSysEvent(type, new Object[]{keyCode, event});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mApp.onSysEvent(ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
    }
}
