package cc.dornelia.cloudterrace.ui.gallery;

import java.util.List;

import cc.dornelia.cloudterrace.DO.MediaFileInfo;

/**
 * Contract between GalleryActivity and its presenter. The view supplies the filter type through
 * getCurrentType, and the presenter answers through onDataLoaded.
 */
public interface GalleryContract {

  interface Presenter {
    /**
     * Delete the given items.
     * @param items to delete.
     */
    void deleteItems(List<MediaFileInfo> items);

    /**
     * Reload data using the view's current type.
     */
    void refresh();

    /**
     * Set whether the view is paused.
     */
    void setPaused(boolean paused);

    /**
     * Release all resources.
     */
    void release();

    /**
     * @return true if the data should be reloaded.
     */
    boolean isDirty();
  }

  /**
   * Implemented by GalleryActivity. getCurrentType must return one of its TYPE_ constants.
   */
  interface GalleryView {
    /**
     * Callback when data loaded.
     */
    void onDataLoaded(List<MediaFileInfo> infos);

    /**
     * Show a delete dialog to confirm whether to delete all files selected.
     */
    void showDeleteDialog();

    /**
     * Enter or exit selection mode.
     */
    void toggleSelectMode();

    /**
     * Reload data.
     */
    void reloadData();

    /**
     * Refresh views.
     */
    void notifyDataChanged();

    /**
     * Get current type of files to display.
     * @return {@link GalleryActivity#TYPE_ALL}, {@link GalleryActivity#TYPE_VIDEO}, {@link GalleryActivity#TYPE_PIC}
     */
    int getCurrentType();

    /**
     * Notify that media of the given type changed.
     */
    void onMediaChanged(int mediaType);
  }
}
