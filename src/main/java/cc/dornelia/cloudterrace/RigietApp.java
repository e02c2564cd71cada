/*
 * Sets up the app process: it stores the instance as a static singleton, starts the BLE message
 * client and the orientation listener, and opens the media database the first time it is asked
 * for.
 */
package cc.dornelia.cloudterrace;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import cc.dornelia.cloudterrace.DO.DaoSession;
import cc.dornelia.cloudterrace.DO.MediaFileInfoDao;

import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.util.OrientationManager;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * The application: builds the BLE connection and starts the orientation sensor once at start,
 * and holds the media database's session.
 */
public class RigietApp extends Application {
    private static RigietApp instance;
    private DaoSession daoSession;

    public static RigietApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first, so code run from onCreate and anything after it can reach the app
        // through getInstance; before this point getInstance returns null.
        instance = this;
        MessageClient.getInstance().init(this);
        OrientationManager.getInstance().startOrientationListening(this);
    }

    /**
     * The method is synchronized, so threads calling it at the same moment open only one helper
     * and one session.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            Database db = new DatabaseOpenHelper(this, "rigiet.db", 1) {
                @Override
                public void onCreate(Database db) {
                    // This runs only when the database file is first created at version 1, so the
                    // table cannot exist yet.
                    MediaFileInfoDao.createTable(db, false);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDb();
            daoSession = new DaoSession(db);
        }
        return daoSession;
    }
}
