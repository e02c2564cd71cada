package cc.dornelia.cloudterrace.ui.gallery;

import java.util.List;

/**
 * Contract for the list screen. GalleryListPresenter reads the filter codes as 0 all, 1 photos, 2
 * videos.
 */
public interface GalleryContract2 {
    interface Presenter{
        void loadFilter(int filterCode);
        void onItemSelected(int mPosition);
        void deleteItem(int mPosition);

        List<String> getPaths();
    }
    interface View2{
        void onLoadStart();
        void onLoadEnd();
        void onEmpty();
        void setDeleteEnabled(boolean enable);
    }
}
