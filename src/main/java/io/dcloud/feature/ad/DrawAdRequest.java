/*
 * Loads draw ads by trying provider modules one at a time, in the given order, until one succeeds
 * or all have failed. A private DrawWrapper takes the next module off its queue, asks it for ads,
 * and on failure records the error and calls itself again for the next module. A success adds the
 * returned entries to a list kept for the life of the request object, and getAdData looks ads up
 * in that list by id. Failure reaches the caller as a JSON object whose message holds the errors
 * gathered from each provider.
 */
package io.dcloud.feature.ad;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawAdRequest {
    /**
     * Grows with every successful load and is never cleared, so ids from earlier loads stay
     * findable.
     */
    private List<IAdEntry> drawAds = new ArrayList();

    /**
     * 按顺序依次加载 Draw 广告
     */

    public void loadDrawAds(List<IADBaseModule> videoOrder, final JSONObject adpids, final IWebview pWebViewImpl, final String dcloudAdpid, final int count, final int width, final int height, final IADBaseModule.ADsRequestResultListener listener) {
        // A new wrapper for each call keeps the queue and error text of each load separate.
        final DrawWrapper drawWrapper = new DrawWrapper();
        drawWrapper.setModules(videoOrder);
        drawWrapper.loadDrawAds(adpids, pWebViewImpl, dcloudAdpid, count, width, height, new IADBaseModule.DrawAdResultListener() {
            public void success(List<IAdEntry> objectList, JSONArray pdrData, String provider) {
                drawAds.addAll(objectList);
                // The provider is passed on as "" rather than the provider name that succeeded.
                listener.success(pdrData, "");
            }

            public void fail(String error, String providerId) {
                try {
                    // The wrapper's final failure is JSON text carrying "message"; if the text
                    // does not parse, an empty object is sent instead.
                    JSONObject failInfo = new JSONObject(error);
                    listener.fail(failInfo, "");
                } catch (JSONException e) {
                    JSONObject failInfo = new JSONObject();
                    listener.fail(failInfo, "");
                }
            }
        });
    }


    public Object getAdData(String adid) {
        for (IAdEntry entry : this.drawAds) {
            // The int id is compared as text, so id 42 matches "42"; the first match wins, and
            // null is returned when there is none.
            if (String.valueOf(entry.get__id()).equals(adid)) {
                return entry;
            }
        }
        return null;
    }


    private class DrawWrapper {
        private LinkedList<IADBaseModule> modules = new LinkedList();
        private StringBuilder errorMsg = new StringBuilder();

        public void setModules(List<IADBaseModule> modulesList) {
            // Null modules are skipped, and the order of the rest is kept.
            for (IADBaseModule module : modulesList) {
                if (module != null) {
                    modules.add(module);
                }
            }
        }

        public void loadDrawAds(final JSONObject adpids, final IWebview pWebViewImpl, final String dcloudAdpid, final int count, final int width, final int height, final IADBaseModule.DrawAdResultListener listener) {
            if (modules.size() > 0) {
                // Each module is removed once tried, so a load tries each one at most once before
                // the queue is empty.
                final IADBaseModule module = modules.removeFirst();
                final String providerId = module.AD_TAG;
                module.getDrawAds(pWebViewImpl.getContext(), count, adpids.optString(providerId), dcloudAdpid, width, height, new IADBaseModule.DrawAdResultListener() {
                    public void success(List<IAdEntry> objectList, JSONArray pdrData, String provider) {
                        listener.success(objectList, pdrData, provider);
                    }

                    public void fail(String error, String provider) {
                        // For example, provider "a" failing with "500" and then "dcloud" failing
                        // with "-9999" leaves "a:500," as the message.
                        if (!error.equals("-9999")) {
                            errorMsg.append(provider).append(":").append(error).append(",");
                        }
                        loadDrawAds(adpids, pWebViewImpl, dcloudAdpid, count, width, height, listener);
                    }
                });
            } else {
                JSONObject failInfo = new JSONObject();
                try {
                    failInfo.put("message", errorMsg.toString());
                } catch (JSONException e) {
                }
                listener.fail(failInfo.toString(), "");
            }
        }

    }
}
