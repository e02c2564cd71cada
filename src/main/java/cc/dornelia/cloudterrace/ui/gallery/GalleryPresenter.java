/*
 * Connects the gallery view to a GalleryModel. refresh queries the model on a new thread for the
 * view's current type and hands the result back through the Handler, and the model's callback
 * events are posted the same way. The Handler is built on the constructing thread's Looper, so the
 * presenter must be created on the thread whose views it updates. Deletion, dirty checks and the
 * paused state go straight through to the model.
 */
package cc.dornelia.cloudterrace.ui.gallery;

import android.os.Handler;

import cc.dornelia.cloudterrace.DO.MediaFileInfo;

import java.util.List;

public class GalleryPresenter implements GalleryContract.Presenter,GalleryModel.Callback {

    private GalleryContract.GalleryView view;
    private GalleryModel model;

    /**
     * Handler() binds to the Looper of the thread that constructs the presenter, and every view
     * update in this class goes through it.
     */
    private Handler handler = new Handler();

    public GalleryPresenter(GalleryContract.GalleryView view) {
        this.view = view;
        model = new GalleryModel(this);
    }

    @Override
    public void onDataChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.notifyDataChanged();
            }
        });
    }

    @Override
    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // For a type that matches none of the three cases no query runs, and the list
                // loaded earlier, or null, is delivered.
                switch (view.getCurrentType()){
                    case GalleryActivity.TYPE_ALL:
                        model.queryAll();
                        break;
                    case GalleryActivity.TYPE_PIC:
                        model.queryPhotos();
                        break;
                    case GalleryActivity.TYPE_VIDEO:
                        model.queryVideos();
                        break;
                    default:
                        break;
                }
                //在主线程更新UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getItems is read when the posted runnable runs, so the view receives the
                        // model's own list object, not a snapshot.
                        view.onDataLoaded(model.getItems());
                    }
                });
            }
        }).start();
    }

    @Override
    public void release() {
        // Empties the model's list in place. This is the same list object the view received in
        // onDataLoaded.
        model.clearItems();
    }

    @Override
    public boolean isDirty() {
        // Runs a fresh database query on the calling thread on every call.
        return model.hasChanged(view.getCurrentType());
    }

    @Override
    public void deleteItems(final List<MediaFileInfo> items) {
        // Files are removed on a new thread while the rows are removed on the calling thread
        // below, so the two steps finish in no fixed order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                model.deleteFiles(items);
            }
        }).start();
        model.deleteFromDatabase(items);
    }

    @Override
    public void setPaused(boolean paused) {
        model.setPaused(paused);
    }

    @Override
    public void onItemDeleted(final int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.onMediaChanged(index);
            }
        });
    }

}
