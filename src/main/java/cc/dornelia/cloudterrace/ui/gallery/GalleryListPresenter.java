/*
 * Loads the media records for one filter into a list and answers the list view's questions about
 * entries by their position. loadFilter has to run before the other methods, because items stays
 * null until then and getPaths, getDate and getPath read it directly. Queries go through a
 * GalleryRepository created in the constructor. Deletion removes the database row on the calling
 * thread and the file on disk on a separate thread.
 */
package cc.dornelia.cloudterrace.ui.gallery;

import cc.dornelia.cloudterrace.DO.MediaFileInfo;
import cc.dornelia.cloudterrace.RigietApp;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GalleryListPresenter implements GalleryListContract.Presenter{
    private GalleryListContract.GalleryListView view;
    private List<MediaFileInfo> items;
    private GalleryRepository galleryRepository;

    public GalleryListPresenter(GalleryListContract.GalleryListView view){
        this.view=view;
        galleryRepository=new GalleryRepository();
    }

    @Override
    public List<String> getPaths() {
        List<String> paths=new LinkedList<>();
        for(MediaFileInfo mediaFileInfo:items){
            paths.add(mediaFileInfo.getFilePath());
        }
        return paths;
    }

    @Override
    public void loadFilter(int filterCode) {
        switch (filterCode){
            case GalleryActivity.TYPE_ALL:
                items = galleryRepository.queryAll();
                break;

            case GalleryActivity.TYPE_PIC:
                items = galleryRepository.queryPhotos();
                break;

            case GalleryActivity.TYPE_VIDEO:
                items = galleryRepository.queryVideos();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(int position) {
        if (this.items == null || position < 0 || items.size() == 0) {
            return;
        }
        MediaFileInfo item = items.get(position);
        // The play button shows only for .mp4 entries; photos and every other name hide it.
        if (item.getFileName().endsWith(".mp4")) {
            view.setPlayButtonVisible(true);
        } else {
            view.setPlayButtonVisible(false);
        }
    }

    @Override
    public void deleteItem(int position) {
        if (this.items == null || position < 0 || items.size() == 0) {
            return;
        }
        final MediaFileInfo item = items.get(position);
        // The file is deleted on a new thread while the row below is removed at once, so the two
        // finish in no fixed order. items itself is not changed, so its positions still include
        // the deleted entry until loadFilter runs again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                galleryRepository.deleteFile(item);
            }
        }).start();
        RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().delete(item);
    }

    public Date getDate(int position){
        return items.get(position).getCreateTime();
    }
    public String getPath(int position){
        return items.get(position).getFilePath();
    }
}
