package io.dcloud.feature.x5;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Plays the engine for the system web view: keeps every script run, the picture listener and a content height. */
@Implements(WebView.class)
public class EngineShadow extends ShadowWebView {
    /**
     * Starts at 0 and stays there until draw runs or a test sets it; getContentHeight returns it
     * as is.
     */
    int contentHeight;
    WebView.PictureListener picture;
    final List<String> scripts = new ArrayList<>();

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Recorded before delegating, so the list holds every script in the order it was run.
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    protected void setPictureListener(WebView.PictureListener listener) {
        // Only stored. draw throws a NullPointerException while no listener has been set.
        picture = listener;
    }

    @Implementation
    protected int getContentHeight() {
        return contentHeight;
    }

    /** The engine draws a new picture of the page. */
    void draw(WebView page, int height) {
        // Set before the listener fires, so a listener that reads getContentHeight sees the new
        // height.
        contentHeight = height;
        picture.onNewPicture(page, null);
    }
}
