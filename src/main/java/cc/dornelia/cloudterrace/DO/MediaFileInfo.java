/*
 * Holds one media record in memory; MediaFileInfoDao builds it from a cursor row and binds its
 * fields back into statements.
 */
package cc.dornelia.cloudterrace.DO;

import java.util.Date;

/**
 * A saved photo or video: one row of the media table (greenDAO entity, see MediaFileInfoDao).
 */
public class MediaFileInfo {
    /**
     * This is null until the row is inserted; MediaFileInfoDao.updateKeyAfterInsert then sets it
     * from the new row id.
     */
    private Long id;
    private String fileName;
    private String filePath;
    private String mediaType;
    private String phone;
    /**
     * Width and height are primitives, so they always have a value and match the table's NOT NULL
     * columns.
     */
    private int width;
    private int height;
    /**
     * This may be null; when it is set, it is stored as epoch milliseconds.
     */
    private Date createTime;

    public MediaFileInfo(Long id, String fileName, String filePath, String mediaType, String phone,
                         int width, int height, Date createTime) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.mediaType = mediaType;
        this.phone = phone;
        this.width = width;
        this.height = height;
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getPhone() {
        return phone;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Date getCreateTime() {
        return createTime;
    }
}
