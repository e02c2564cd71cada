/*
 * Callback that reports a selected item's position as an int index.
 */
package cc.dornelia.cloudterrace.ui.main.listener;

public interface IndexSelectListener {
    void onIndexSelected(int position);
}
