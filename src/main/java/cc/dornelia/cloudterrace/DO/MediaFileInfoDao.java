/*
 * Maps MediaFileInfo to and from the MEDIA_FILE_INFO table for greenDAO's AbstractDao. createTable
 * builds the schema, and bindValues writes an entity into an insert or update statement. readKey
 * and readEntity rebuild an entity from a cursor row, starting at a given column offset. Column
 * positions are the same in all three places and follow the Properties ordinals 0 to 7, so a new
 * column has to be added to each of them.
 */
package cc.dornelia.cloudterrace.DO;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO of table MEDIA_FILE_INFO, written by hand in the form greenDAO 3 generates.
 */
public class MediaFileInfoDao extends AbstractDao<MediaFileInfo, Long> {

    public static final String TABLENAME = "MEDIA_FILE_INFO";

    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name;
         * the ordinal is the column's position in the cursor.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public static final Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public static final Property MediaType = new Property(3, String.class, "mediaType", false, "MEDIA_TYPE");
        public static final Property Phone = new Property(4, String.class, "phone", false, "PHONE");
        public static final Property Width = new Property(5, int.class, "width", false, "WIDTH");
        public static final Property Height = new Property(6, int.class, "height", false, "HEIGHT");
        public static final Property CreateTime = new Property(7, Date.class, "createTime", false, "CREATE_TIME");
    }

    public MediaFileInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is false and the table already exists, SQLite fails the statement.
        // AUTOINCREMENT means a deleted id is never handed out again.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MEDIA_FILE_INFO\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"FILE_NAME\" TEXT,"
                + "\"FILE_PATH\" TEXT,"
                + "\"MEDIA_TYPE\" TEXT,"
                + "\"PHONE\" TEXT,"
                + "\"WIDTH\" INTEGER NOT NULL ,"
                + "\"HEIGHT\" INTEGER NOT NULL ,"
                + "\"CREATE_TIME\" INTEGER);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, MediaFileInfo entity) {
        // Clearing the bindings first is what makes null fields go in as SQL NULL: a field that is
        // null is simply skipped below, so it must not keep a value from an earlier entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // SQL parameters count from 1, so parameter n holds Property ordinal n-1. An unbound
            // id lets SQLite choose the key.
            stmt.bindLong(1, id);
        }
        bindText(stmt, 2, entity.getFileName());
        bindText(stmt, 3, entity.getFilePath());
        bindText(stmt, 4, entity.getMediaType());
        bindText(stmt, 5, entity.getPhone());
        stmt.bindLong(6, entity.getWidth());
        stmt.bindLong(7, entity.getHeight());
        Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // A Date is stored as epoch milliseconds, and readEntity turns it back with new
            // Date(long).
            stmt.bindLong(8, createTime.getTime());
        }
    }

    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MediaFileInfo entity) {
        // The platform statement is wrapped so that both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // For example, with offset 0 the key is read from column 0, "_id".
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected MediaFileInfo readEntity(Cursor cursor, int offset) {
        // Columns offset+1 to offset+7 follow the Properties order. A null check on a text or date
        // column keeps SQL NULL as a Java null; width and height are read directly because their
        // columns are NOT NULL.
        return new MediaFileInfo(
                readKey(cursor, offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getInt(offset + 6),
                cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
    }

    @Override
    protected void readEntity(Cursor cursor, MediaFileInfo entity, int offset) {
        throw new UnsupportedOperationException("entities are read whole");
    }

    @Override
    protected Long updateKeyAfterInsert(MediaFileInfo entity, long rowId) {
        // This writes the new SQLite row id back into the entity, so the caller's object has its
        // key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(MediaFileInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(MediaFileInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
