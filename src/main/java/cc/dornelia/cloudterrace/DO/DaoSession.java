/*
 * Opens the greenDAO session for the media table and builds that table's single DAO, which shares
 * the session's object cache; callers reach it through getMediaFileInfoDao.
 */
package cc.dornelia.cloudterrace.DO;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The app's greenDAO session over its database: one DAO, for the media table.
 */
public class DaoSession extends AbstractDaoSession {
    private final MediaFileInfoDao mediaFileInfoDao;

    public DaoSession(Database db) {
        super(db);
        DaoConfig config = new DaoConfig(db, MediaFileInfoDao.class);
        // A session scope keeps entities loaded in this session by key, so reading the same row
        // again returns the same cached object.
        config.initIdentityScope(IdentityScopeType.Session);
        mediaFileInfoDao = new MediaFileInfoDao(config, this);
        registerDao(MediaFileInfo.class, mediaFileInfoDao);
    }

    public MediaFileInfoDao getMediaFileInfoDao() {
        return mediaFileInfoDao;
    }
}
