/*
 * Static helpers for camera media. They rotate and join bitmaps, turn a raw NV21 frame by 90
 * degrees, format durations and time-lapse intervals as text, read little-endian integers from
 * byte buffers, and download a URL into external storage on a background thread. Each method works
 * only on its arguments and keeps no state between calls.
 */
package cc.dornelia.cloudterracelibary.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaUtil {

    /**
     * Returns a new bitmap and leaves the source as it is. createBitmap fits the output to the
     * rotated bounds, so 90 or 270 degrees swaps width and height. The last argument turns on
     * filtering, which smooths angles that are not multiples of 90.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    /**
     * The result has the summed width and the taller height; for example, 100x50 and 80x70 give
     * 180x70. A new ARGB_8888 bitmap starts transparent, so the area under the shorter image stays
     * transparent.
     */
    public static Bitmap joinBitmapsSideBySide(Bitmap bmp1, Bitmap bmp2) {
        int width = bmp1.getWidth() + bmp2.getWidth();
        int height = Math.max(bmp1.getHeight(), bmp2.getHeight());
        Bitmap bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, 0, 0, null);
        canvas.drawBitmap(bmp2, bmp1.getWidth(), 0, null);
        return bmOverlay;
    }

    /**
     * Converts seconds to HH:MM:SS with two-digit padding. For 3725: h = 1, m = 125 / 60 = 2, s =
     * 5, giving 01:02:05. Hours do not wrap, so 360000 seconds gives 100:00:00.
     */
    public static String formatDuration(int time){
        String result;
        int h = time / 3600;
        if (h<10)
            result = "0"+h;
        else
            result = ""+h;
        int m=(time%3600) /60;
        if (m<10)
            result += ":0"+m;
        else
            result += ":" +m;
        int s = (time%3600)%60;
        if (s<10)
            result += ":0"+s;
        else
            result += ":"+s;
        return result;
    }

    /**
     * Only the eight exact values listed map to a label; anything else, such as 90, returns "0".
     */
    public static String formatTimelapseInterval(int intervalInSeconds){
        String result="0";
        if (intervalInSeconds==30)
            result = "30s";
        else if (intervalInSeconds==60)
            result = "1m";
        else if (intervalInSeconds==5*60)
            result = "5m";
        else if (intervalInSeconds==10*60)
            result = "10m";
        else if (intervalInSeconds==30*60)
            result = "30m";
        else if (intervalInSeconds==60*60)
            result = "1h";
        else if (intervalInSeconds==120*60)
            result = "2h";
        else if (intervalInSeconds==180*60)
            result = "3h";
        return result;
    }

    /**
     * Vertical form of joinBitmapsSideBySide: the wider width, the summed height, and the second
     * image drawn below the first.
     */
    private Bitmap joinBitmapsVertically(Bitmap bmp1, Bitmap bmp2){
        int width = Math.max(bmp1.getWidth(), bmp2.getWidth());
        int height = bmp1.getHeight() + bmp2.getHeight();
        Bitmap bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, 0, 0, null);
        canvas.drawBitmap(bmp2, 0, bmp1.getHeight(), null);
        return bmOverlay;
    }

    /**
     * Turns an NV21 frame 90 degrees clockwise; the output is height wide and width tall. NV21 is
     * a full Y plane of width*height bytes followed by interleaved VU pairs at half resolution. So
     * width and height must be even, and the input must hold at least width*height*3/2 bytes.
     */
    public static byte[] rotateNv21(byte[] nv21, int width, int height) {
        byte[] rotated = new byte[width * height * 3 / 2];
        int i = 0;
        // Luma: each source column, read from bottom to top, becomes one output row.
        for (int col = 0; col < width; col++) {
            for (int row = height - 1; row >= 0; row--) {
                rotated[i] = nv21[row * width + col];
                i++;
            }
        }
        // Chroma is filled from the end of the buffer backwards, one VU pair per step, taking
        // column pairs from the right. Writing col before col-1 while moving backwards keeps the
        // V-then-U order.
        i = width * height * 3 / 2 - 1;
        for (int col = width - 1; col > 0; col = col - 2) {
            for (int row = 0; row < height / 2; row++) {
                rotated[i] = nv21[(width * height) + (row * width) + col];
                i--;
                rotated[i] = nv21[(width * height) + (row * width) + (col - 1)];
                i--;
            }
        }
        return rotated;
    }

    /**
     * Masking with 0xff stops negative bytes from sign-extending. Bytes 01 00 00 00 give 1, and FF
     * FF FF FF give -1. Needs four bytes starting at offset.
     */
    public static int readIntLittleEndian(byte[] buf, int offset) {
        int b0 = buf[offset] & 0xff;
        int b1 = buf[offset + 1] & 0xff;
        int b2 = buf[offset + 2] & 0xff;
        int b3 = buf[offset + 3] & 0xff;
        return ((b3 << 24) | (b2 << 16) | (b1 << 8) | b0);
    }

    /**
     * Returns at once. The transfer runs on a new thread with 5-second connect and read timeouts,
     * and the caller gets no signal when it ends. Only an HTTP 200 reply is written, to
     * downloadPath resolved against the external storage root; any error is only printed.
     */
    public static void downloadFile(final String url, final String downloadPath){

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    URL url1 = new URL(url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url1.openConnection();
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setRequestProperty("Charset", "UTF-8");
                    httpURLConnection.setRequestMethod("GET");
                    if (httpURLConnection.getResponseCode() == 200) {


                        InputStream in = httpURLConnection.getInputStream();

                        FileOutputStream fos= null;
                        if(in !=null){

                            ExternalStorageFiles files = new ExternalStorageFiles();

                            fos  = new FileOutputStream(files.getFile(downloadPath));
                            byte[] by = new byte[1024];
                            int len = 0;
                            while((len=in.read(by))!=-1){
                                fos.write(by,0,len);
                            }
                        }
                        if(fos!=null){
                            fos.flush();
                            fos.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Reads only buf[0] and buf[1], low byte first; FF FF gives -1 after the cast to short.
     */
    public static short readShortLittleEndian(byte[] buf) {
        int b0 = buf[0] & 0xff;
        int b1 = buf[1] & 0xff;
        return (short)((b1<<8) | (b0));
    }

}
