package io.dcloud.feature.ad;

import org.json.JSONObject;

/**
 * The provider's child view inside an AdFlowView. AdFlowView forwards its calls to it.
 */
public interface IADFlowView {

    public void bind(Object data);

    public void renderBind(Object data);

    public void changeDownloadStatus();

    public void setStyle(JSONObject styles, boolean refresh);

    public void configurationChange();

    public void clearNativeViewData();

}
