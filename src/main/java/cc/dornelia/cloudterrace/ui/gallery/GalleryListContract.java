package cc.dornelia.cloudterrace.ui.gallery;

import java.util.List;

/**
 * Contract for the viewer, which pages through one type's list. GalleryListPresenter reads the
 * filter codes as 0 all, 1 photos, 2 videos.
 */
public interface GalleryListContract {
    interface Presenter{
        void loadFilter(int filterCode);
        void onItemSelected(int position);
        void deleteItem(int position);

        List<String> getPaths();
    }
    interface GalleryListView{
        void shareCurrentFile();
        void showFileInfo();
        void showDeleteDialog();
        void setPlayButtonVisible(boolean visible);
    }
}
