/*
 * A NativeView that hosts one ad and hands binding, styling, configuration changes and clearing on
 * to an optional IADFlowView child. Canvas attachment is held back until bind or renderingBind
 * runs, so the view draws only after data has been given to the child. Four JavaScript callback
 * adapters are built by the set*Listener methods from the script's argument array, and the
 * matching call* methods fire them from native code. Each call* does nothing when its listener has
 * not been set. A clip flag, set by setClip and cleared by reDraw, changes how children are drawn.
 */
package io.dcloud.feature.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;
import io.dcloud.feature.nativeObj.NativeView;

import org.json.JSONException;
import org.json.JSONObject;

public class AdFlowView extends NativeView {

    protected JsDownloadListener mJsDownloadListener;
    protected JsRenderingListener mJsRenderingListener;
    protected JsDislikeListener mJsDislikeListener;
    /**
     * The click listener reuses the dislike interface; callClickedListener passes an empty string,
     * and the adapter never reads it.
     */
    protected JsDislikeListener mJsClickedListener;
    /**
     * May stay null; every forwarding method checks it before use.
     */
    private IADFlowView childView;
    /**
     * Read in dispatchDraw on every pass; setClip turns it on and reDraw turns it off.
     */
    private boolean isClip =false;

    private interface JsDownloadListener {
        public void onDownloadListener(int result);
    }

    private interface JsRenderingListener {
        public void onRenderingListener(int result, int width, int height);
    }

    private interface JsDislikeListener {
        public void onDislikeListener(String value);
    }



    public IADFlowView getChildView() {
        return childView;
    }

    public void setChildView(IADFlowView childView) {
        this.childView = childView;
    }

    public AdFlowView(Context pContext, IWebview pWebView, String viewId, String frameId, JSONObject styles) {
        super(pContext, pWebView, viewId, frameId, styles);
    }


    public IWebview getIWebview(){
        return mWebView;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void attachCanvasView() {
    }

    /**
     * The child is bound first, and the canvas is attached afterwards even when there is no child.
     */
    public void bind(Object data) {
        if (childView != null) {
            childView.bind(data);
        }
        super.attachCanvasView();
    }

    /**
     * 开启裁剪时，排除固定区域后再绘制子视图
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(isClip){
            // DIFFERENCE removes the rectangle from the drawable area, so children show only
            // outside it.
            canvas.clipRect(new Rect( 0, 0, 1500, 1800), Region.Op.DIFFERENCE);
        }
        super.dispatchDraw(canvas);
    }


    /**
     * Does not invalidate, so the clip applies from the next draw pass that happens for another
     * reason.
     */
    public void setClip(){
        isClip = true;
    }

    public void reDraw() {
        isClip = false;
        // The invalidate forces a new pass, which draws the children without the clip.
        invalidate();
    }

    /**
     * Same as bind, except that the child's renderBind is called instead of bind.
     */
    public void renderingBind(Object data) {
        if (childView != null) {
            childView.renderBind(data);
        }
        super.attachCanvasView();
    }

    public void changeDownloadStatus() {
        if (childView != null) {
            childView.changeDownloadStatus();
        }
    }

    @Override
    protected void measureChildViewToTop(int parentHeight) {
        super.measureChildViewToTop(parentHeight);
    }

    @Override
    public void setStyleBackgroundColor(int backgroundColor) {
        super.setStyleBackgroundColor(backgroundColor);
    }


    @Override
    public void setStyle(JSONObject styles, boolean bRefresh) {
        super.setStyle(styles, bRefresh);
        // Screen height only grows to reach the bottom of the inner area; e.g. inner top 100 and
        // inner height 800 with screen height 850 gives 900.
        mAppScreenHeight = Math.max((mInnerHeight + mInnerTop), mAppScreenHeight);
        // Runs after the height adjustment and before the child restyles, so the child sees the
        // parent's final fit.
        measureFitViewParent(false);
        if (childView != null) {
            childView.setStyle(styles, bRefresh);
        }
    }

    @Override
    protected void configurationCange() {
        super.configurationCange();
        if (childView != null) {
            childView.configurationChange();
        }
    }

    @Override
    public void clearNativeViewData() {
        super.clearNativeViewData();
        if (childView != null) {
            childView.clearNativeViewData();
        }
    }


    //下载监听
    public void setDownloadListener(IWebview pWebViewImpl, String[] pJsArgs) {
        mJsDownloadListener = new JsDownloadListener() {
            @Override
            public void onDownloadListener(int result) {
                // The callback id is read from pJsArgs[2] each time the listener fires, so the
                // array must keep at least three elements.
                String callBackID = pJsArgs[2];
                JSONObject data = new JSONObject();
                try {
                    data.put("status", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The two trailing flags are true, true here; the rendering and dislike adapters
                // pass true, false, and the click adapter passes false, true.
                JSUtil.execCallback(pWebViewImpl, callBackID, data.toString(),
                        JSUtil.OK, true, true);
            }
        };
    }


    //渲染监听
    public void setRenderingListener(IWebview pWebViewImpl, String[] pJsArgs) {
        mJsRenderingListener = new JsRenderingListener() {
            @Override
            public void onRenderingListener(int result, int width, int height) {
                String callBackID = pJsArgs[2];
                JSONObject data = new JSONObject();
                try {
                    data.put("result", result);
                    data.put("width", width);
                    data.put("height", height);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(pWebViewImpl, callBackID, data.toString(),
                        JSUtil.OK, true, false);
            }
        };
    }


    //关闭监听
    public void setDislikeListener(IWebview pWebViewImpl, String[] pJsArgs) {
        mJsDislikeListener = new JsDislikeListener() {
            @Override
            public void onDislikeListener(String value) {
                String callBackID = pJsArgs[2];
                JSONObject data = new JSONObject();
                try {
                    data.put("value", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(pWebViewImpl, callBackID, data.toString(),
                        JSUtil.OK, true, false);
            }
        };
    }


    //点击监听
    public void setClickedListener(IWebview pWebViewImpl, String[] pJsArgs) {
        mJsClickedListener = new JsDislikeListener() {
            @Override
            public void onDislikeListener(String value) {
                String callBackID = pJsArgs[2];
                // Sends an empty string as the payload, so no JSON is built for clicks.
                JSUtil.execCallback(pWebViewImpl, callBackID, "",
                        JSUtil.OK, false, true);
            }
        };
    }

    /**
     * Does nothing if setRenderingListener has not been called; each call* method follows the same
     * rule.
     */
    public void callRenderingListener(int result, int width, int height) {
        if (mJsRenderingListener != null) {
            mJsRenderingListener.onRenderingListener(result, width, height);
        }
    }

    public void callDownloadListener(int result) {
        if (mJsDownloadListener != null) {
            mJsDownloadListener.onDownloadListener(result);
        }
    }

    public void callClickedListener() {
        if (mJsClickedListener != null) {
            mJsClickedListener.onDislikeListener("");
        }
    }

    public void callDislikeListener(String result) {
        if (mJsDislikeListener != null) {
            mJsDislikeListener.onDislikeListener(result);
        }
    }
}
