package cc.dornelia.cloudterrace.widget.wheel;

/**
 * Told when the user starts scrolling the wheel and when it has settled on an item.
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
