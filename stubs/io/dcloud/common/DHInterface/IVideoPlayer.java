// Stand-in for the runtime's video player view.
package io.dcloud.common.DHInterface;

public interface IVideoPlayer {
    boolean isVideoHandleTouch();

    boolean isPointInRect(float x, float y);
}
