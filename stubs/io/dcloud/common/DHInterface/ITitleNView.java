// Stand-in for the runtime's native title bar of a frame.
package io.dcloud.common.DHInterface;

public interface ITitleNView {
    int getTitleColor();

    void setTitle(String title);

    void setTitleColor(int color);

    /** 0 (transparent) to 1 (opaque). */
    void setBackgroundAlpha(float alpha);
}
