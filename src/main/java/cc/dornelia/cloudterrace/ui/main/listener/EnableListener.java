package cc.dornelia.cloudterrace.ui.main.listener;

/**
 * Reports a swipe on the preview; the flag is true for the next mode and false for the previous
 * one.
 */
public interface EnableListener {
    void onSwipe(boolean next);
}
