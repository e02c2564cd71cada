package cc.dornelia.cloudterrace.DO;

import cc.dornelia.cloudterrace.RigietApp;

/**
 * What the info dialog shows of a file, read from its record in the media table.
 */
public class MediaInfo {
    private final MediaFileInfo record;

    public MediaInfo(String path) {
        record = RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().queryBuilder()
                .where(MediaFileInfoDao.Properties.FilePath.eq(path)).limit(1).unique();
    }

    public String getPhone() {
        return record.getPhone();
    }

    public int getImageWidth() {
        return record.getWidth();
    }

    public int getImageHeight() {
        return record.getHeight();
    }
}
