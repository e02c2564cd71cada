/*
 * Gives stateless access to media records and their files. Each query runs against the app's DAO
 * session and returns records newest first by creation time, filtered by file-name suffix for
 * photos (.jpg) and videos (.mp4). deleteFile removes only the file on disk and leaves the
 * database row to the caller.
 */
package cc.dornelia.cloudterrace.ui.gallery;

import cc.dornelia.cloudterrace.DO.MediaFileInfo;
import cc.dornelia.cloudterrace.DO.MediaFileInfoDao;
import cc.dornelia.cloudterrace.RigietApp;

import java.io.File;
import java.util.List;

public class GalleryRepository {

    public List queryAll() {
        return RigietApp.getInstance().getDaoSession().getMediaFileInfoDao()
                .queryBuilder().orderDesc(MediaFileInfoDao.Properties.CreateTime).list();
    }

    public List queryVideos() {
        return RigietApp.getInstance().getDaoSession().getMediaFileInfoDao()
                .queryBuilder().where(MediaFileInfoDao.Properties.FileName.like("%.mp4"))
                .orderDesc(MediaFileInfoDao.Properties.CreateTime)
                .list();
    }

    public List queryPhotos() {
        return RigietApp.getInstance().getDaoSession().getMediaFileInfoDao()
                .queryBuilder().where(MediaFileInfoDao.Properties.FileName.like("%.jpg"))
                .orderDesc(MediaFileInfoDao.Properties.CreateTime)
                .list();
    }

    /**
     * A missing file is skipped, and whether the delete succeeded is not reported.
     */
    public void deleteFile(MediaFileInfo mediaFileInfo) {
        File file = new File(mediaFileInfo.getFilePath());
        if (file.exists()) {
            file.delete();
        }
    }
}
