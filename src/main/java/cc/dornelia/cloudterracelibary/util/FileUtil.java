/*
 * Static helpers for files on external storage and in app cache folders. They list photo and video
 * names in a folder, read EXIF and video metadata, format a file's modified time, read a whole
 * file into memory and build time-stamped paths for new images and videos. The methods share no
 * state, and each resolves its paths on its own; several of them build paths against the external
 * storage root. listMediaFiles returns bare names, so callers must join them with the same folder
 * to open them.
 */
package cc.dornelia.cloudterracelibary.util;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FileUtil {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    String TAG = "FileUtil";
    public FileUtil() {
    }

    /**
     * The path is appended to the external storage root as it stands, so it needs a leading slash.
     * Returns null when the folder is missing or cannot be listed. Otherwise the matching names
     * are sorted case-insensitively and then reversed, which gives descending order: a.jpg, B.png
     * and c.mp4 come back as c.mp4, B.png, a.jpg.
     */
    public static List listMediaFiles(String path){
        List<String> mediaFileNames=null;
        String fileurl = Environment.getExternalStorageDirectory().toString()+ path;
        File file =new File(fileurl);

        if (file.exists()){

            String[] files = file.list();
            LinkedList<String> mediaFiles = new LinkedList<String>();//存放查找的媒体文件
            mediaFiles.clear();       //清空媒体文件列表
            if(files!=null){
                for(int i=0;i< files.length;i++){
                    // Matching is case-sensitive on exactly the suffixes listed, so names ending
                    // in .jpeg or .Mp4 are left out.
                    if (files[i].endsWith(".jpg")||files[i].endsWith(".png")
                            ||files[i].endsWith(".PNG")
                            ||files[i].endsWith(".JPG")||files[i].endsWith(".MP4")
                            ||files[i].endsWith(".wmv")||files[i].endsWith(".mp4")
                            ||files[i].endsWith(".3gp")
                            ||files[i].endsWith(".MOV")||files[i].endsWith(".mov")
                            ||files[i].endsWith(".AVI")
                            ||files[i].endsWith(".avi")) { //只读取图片和视频文件
                        mediaFiles.addLast(files[i]);
                    }

                }
                Collections.sort(mediaFiles,
                        String.CASE_INSENSITIVE_ORDER);
                mediaFileNames = reverseList(mediaFiles);
            }
        }
        return mediaFileNames;
    }

    /**
     * Returns null when the file cannot be opened for EXIF or has no DateTime tag; every exception
     * is swallowed.
     */
    public static String readExifDateTime(String path){
        String dateTime = null;
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
            dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
        } catch (Exception e) {

        }
        return dateTime;
    }

    public static String getVideoCreatedTime(String path){

        FileUtil.formatFileTime(path);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);

                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }

        return "20170422T1233";
    }

    /**
     * Returns the duration metadata as the retriever gives it, a string of milliseconds. It is an
     * empty string when the source cannot be opened, and null when the file lacks that key.
     */
    public static String getVideoDuration(String path){
        String duration = "";

        FileUtil.formatFileTime(path);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            duration = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } finally {
            // Release runs in finally, so the retriever's native resources are freed on both the
            // success and the failure path.
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        return duration;
    }

    /**
     * Formats the last-modified time with Chinese date markers, then cuts it by fixed character
     * positions. It takes the year from 0-4, the month from 6-8 and the day from 10-12, then hour,
     * minute and second joined with no separators, giving yyyy-MM -ddHHmmss. The positions hold
     * only because each marker is one char and the year has four digits. A missing file has
     * lastModified 0, so the result shows the epoch in the default time zone.
     */
    public static String formatFileTime(String filePath) {
        File file = new File(filePath);
        Date date = new Date(file.lastModified());
        String file_time = new SimpleDateFormat("yyyy年-MM月-dd日 HH:mm:ss")
                .format(date);
        file_time = file_time.substring(0,4)+"-"+file_time.substring(6,8)+" -"+file_time.substring(10,12)+file_time.substring(14,16)+file_time.substring(17,19)+file_time.substring(20,22);
        return file_time;
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and returns the bytes, or null if the file
     * is missing or a read fails.
     */
    public static byte[] readFileBytes(String filePath){
        ByteArrayOutputStream bos = null;
        try {
            File f = new File(filePath);
            FileInputStream fis = new FileInputStream(f);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            b = bos.toByteArray();


            return b;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Tries three places in order: the app's external cache (when preferred and storage is
     * mounted), the internal cache dir, then a path built from the package name. The last step
     * means the result is never null, but that last folder is not created here.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            appCacheDir = getExternalCacheDirectory(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();

        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";

            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * Builds a new list in reverse order and leaves the source as it was; an empty source gives an
     * empty list.
     */
    public static LinkedList<String> reverseList(LinkedList<String> source){
        LinkedList<String> file = new LinkedList<String>();
        file.clear();       //清空文件列表
        int size = source.size();
        for(int i = 0 ; i<size; i++){
            file.addLast(source.get(size-1-i));
        }
        return file;
    }

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an image or video */
    public static File getOutputMediaFile(int type){
        String filePath = "/sdcard//DCIM/Rigiet"; //获取外部存储路径出错时使用的默认路径
        try {
            filePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Rigiet";
        }
        catch(Exception e1){
            e1.printStackTrace();
        }

        File mediaStorageDir = new File(filePath);

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // The mkdirs result is only printed; the method goes on and returns a File in that
            // folder either way.
            boolean b = mediaStorageDir.mkdirs();
            System.out.println("make file1:"+b);
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The stamp has one-second resolution, so two calls of the same type within one second
        // yield the same path.
        File mediaFile;
        // Type 1 gives IMG_<stamp>.jpg and type 2 gives VID_<stamp>.mp4; any other value returns
        // null. Only a path is built here, and no file is created.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }
        System.out.println("media file path:" + mediaFile.getAbsolutePath());
        return mediaFile;
    }

    public static File ensureTempDirectory(Context context, boolean needExternalStorage){

        // Returns null when external storage is not mounted. Otherwise it creates the folder if
        // absent, without checking whether mkdirs succeeds.
        File file = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//首先确定存储卡正常

            file = new File(Environment.getExternalStorageDirectory(), "aaa");
            if(!file.exists()){
                file.mkdirs();
            }
        }
        return file;
    }

    /**
     * getExternalCacheDir may return null, and that null is passed through. It also returns null
     * when the folder is missing and cannot be created, so getCacheDirectory falls back to
     * internal storage.
     */
    private static File getExternalCacheDirectory(Context context) {
        File dataDir = context.getExternalCacheDir();
        if (dataDir != null && !dataDir.exists()) {
            if (!dataDir.mkdirs()) {
                return null;
            }
        }
        return dataDir;
    }

}
