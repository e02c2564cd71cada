/*
 * Queries media records newest first and keeps the latest result in mediaList, which getItems
 * returns and clearItems empties in place. queryAll, queryPhotos and queryVideos each replace that
 * shared list. hasChanged runs the same kind of query again and compares only its size with the
 * stored list. Deletion comes as two separate calls: deleteFiles removes the files on disk, and
 * deleteFromDatabase removes the rows in one transaction. Two helpers write a bitmap to a JPEG
 * file in a temporary folder under the app cache.
 */
package cc.dornelia.cloudterrace.ui.gallery;

import android.graphics.Bitmap;

import cc.dornelia.cloudterrace.DO.MediaFileInfo;
import cc.dornelia.cloudterrace.DO.MediaFileInfoDao;
import cc.dornelia.cloudterrace.RigietApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class GalleryModel {
    private String TAG = "GalleryModel";

    /**
     * Volatile, so a list assigned by a query on a worker thread is seen by threads that later
     * call getItems or clearItems.
     */
    private volatile List<MediaFileInfo> mediaList;
    private Callback callback;
    private boolean loading = false;
    private volatile int currentIndex = 0;
    private boolean paused=false;
    private volatile int pendingCount = 0;
    private volatile boolean reloading = false;

    private volatile ExecutorService executor = Executors.newSingleThreadExecutor();

    public GalleryModel(Callback callback) {
        this.callback = callback;
    }

    /**
     * Replaces any existing file and writes the bitmap as JPEG at quality 100, returning the
     * absolute path. If opening or writing fails, the stack trace is printed and the method
     * returns null. try-with-resources closes the stream on every path.
     */
    private String saveBitmap(File file, Bitmap bitmap) {
        if (file.exists()) {
            file.delete();
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a path in the temp folder under the app cache and creates the folder if needed, but
     * does not create the file. The name has one-second resolution, so two calls within the same
     * second return the same path, and a second saveBitmap to it deletes and overwrites the first
     * file.
     */
    public static File createTempFile() {
        String cacheDir = RigietApp.getInstance().getCacheDir().getAbsolutePath() + "/temp";

        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(dir.getPath() + File.separator +
                "temp_" + timeStamp + ".jpg");

        return file;
    }

    public List queryAll() {
        // orderDesc on CreateTime puts the newest records first, the same order every query in
        // this class uses.
        mediaList = RigietApp.getInstance().getDaoSession().getMediaFileInfoDao()
                .queryBuilder().orderDesc(MediaFileInfoDao.Properties.CreateTime).list();

    return mediaList;
    }

    public synchronized void reload() {
        executor.execute(new NoOpTask());
    }

    public void clearItems() {
        mediaList.clear();
    }

    public List queryVideos() {
        // LIKE "%.mp4" matches names ending in .mp4; queryPhotos does the same with .jpg.
        mediaList=RigietApp.getInstance().getDaoSession().getMediaFileInfoDao()
                .queryBuilder().where(MediaFileInfoDao.Properties.FileName.like("%.mp4"))
                .orderDesc(MediaFileInfoDao.Properties.CreateTime)
                .list();
        return  mediaList;
    }

    public List queryPhotos() {
        mediaList=RigietApp.getInstance().getDaoSession().getMediaFileInfoDao()
                .queryBuilder().where(MediaFileInfoDao.Properties.FileName.like("%.jpg"))
                .orderDesc(MediaFileInfoDao.Properties.CreateTime)
                .list();
        return  mediaList;
    }
    public List<MediaFileInfo> getItems() {
        return mediaList;
    }

    /**
     * Paths whose file is already missing are skipped. The result of delete is not checked, so a
     * file that cannot be removed goes unreported.
     */
    public void deleteFiles(List<MediaFileInfo> items){
        for (MediaFileInfo mediaFile : items) {
            File file = new File(mediaFile.getFilePath());
            if (file.exists()) {
                file.delete();
            }

        }
    }

    public void deleteFromDatabase(List<MediaFileInfo> items){
        // deleteInTx removes every given row in a single transaction.
        RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().deleteInTx(items);
    }


    /**
     * Implemented by GalleryPresenter, which forwards both events to its view through a Handler.
     */
    public interface Callback {
        void onItemDeleted(int index);
        void onDataChanged();
    }

    private class NoOpTask implements Runnable {
        @Override
        public void run() {
        }
    }
    public synchronized void setPaused(boolean paused){
        this.paused=paused;
        if(!this.paused){
            executor.execute(new NoOpTask());
        }
    }




    public void setReloading(boolean reloading) {
        this.reloading = reloading;
    }

    /**
     * Filter 0 means all records, 1 names ending in .jpg and 2 names ending in .mp4, matching the
     * three query methods. The result is true when nothing is stored yet or the counts differ. For
     * example, 12 stored and 13 found gives true, but one file deleted and another added leaves
     * the count equal and gives false.
     */
    public boolean hasChanged(int filter) {
        List<MediaFileInfo> data=null;
       switch (filter){
           case 0:
               data = RigietApp.getInstance().getDaoSession().getMediaFileInfoDao()
                       .queryBuilder().orderDesc(MediaFileInfoDao.Properties.CreateTime).list();
               break;
           case 1:
               data = RigietApp.getInstance().getDaoSession().getMediaFileInfoDao()
                       .queryBuilder().where(MediaFileInfoDao.Properties.FileName.like("%.jpg"))
                       .orderDesc(MediaFileInfoDao.Properties.CreateTime)
                       .list();
               break;

           case 2:
               data = RigietApp.getInstance().getDaoSession().getMediaFileInfoDao()
                       .queryBuilder().where(MediaFileInfoDao.Properties.FileName.like("%.mp4"))
                       .orderDesc(MediaFileInfoDao.Properties.CreateTime)
                       .list();
               break;

           default:
               break;
       }
        if (mediaList == null || data.size() != mediaList.size()) {
            return true;
        } else {
            return false;
        }
    }

}
