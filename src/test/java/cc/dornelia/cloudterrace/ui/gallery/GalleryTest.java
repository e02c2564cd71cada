/*
 * Checks the gallery and the single-item viewer against real files and database records that each
 * test creates through the app's DAO. The gallery is opened with Robolectric and re-laid out until
 * its grid shows the expected cells. Tests then click tabs, cells, select mode and dialog buttons,
 * and compare the adapter's order, the database count and the files on disk. The newest-first
 * order comes from each record's age before NOW.
 */
package cc.dornelia.cloudterrace.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cc.dornelia.cloudterrace.DO.MediaFileInfo;
import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.RigietApp;
import cc.dornelia.cloudterrace.ui.gallery.adapter.GalleryAdapter;
import cc.dornelia.cloudterrace.widget.PhotoViewPager;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * One day in milliseconds, used to put a record under an earlier date header.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /** Records are dated back from one time, so their order holds however slowly a test runs. */
    private static final long NOW = System.currentTimeMillis();

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /** A file in DCIM/Rigiet and its record, made through the app's DAO. */
    static MediaFileInfo record(String name, String type, long age) throws Exception {
        // Creates the media folder on the test's storage if it doesn't exist.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Rigiet");
        dir.mkdirs();
        File file = new File(dir, name);
        // Writes the file's name as its content, just so a non-empty file exists to be shown and
        // deleted.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        MediaFileInfo info = new MediaFileInfo(null, name, file.getAbsolutePath(), type, "Phone X", 1920, 1080,
                new Date(NOW - age));
        // Saves the record, which is what the gallery lists; the file alone would not be shown.
        RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().save(info);
        return info;
    }

    /**
     * Collects the text of every visible TextView with this id under root, skipping hidden ones
     * such as the duration label on photo cells.
     */
    private static List<String> texts(View root, int id) {
        List<View> views = new ArrayList<>();
        collect(root, id, views);
        List<String> found = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                found.add(((TextView) view).getText().toString());
            }
        }
        return found;
    }

    /**
     * Each check measures and lays out the grid at 1920 x 1000 so that cells appear in the view
     * tree, and passes once at least the expected number of image cells are present.
     */
    private static GalleryActivity openGallery(int expected) {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().visible().get();
        GridView grid = gallery.findViewById(R.id.gallery_wall_grid);
        TestHost.until(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1920, 1000);
            List<View> cells = new ArrayList<>();
            collect(grid, R.id.grid_item_image, cells);
            return cells.size() >= expected;
        });
        return gallery;
    }

    /** The names of the items the grid's adapter shows, in order. */
    private static List<String> shown(GalleryActivity gallery) {
        // Reads the activity's private adapter by reflection, so the order is checked on the data
        // rather than on the views.
        GalleryAdapter adapter = ReflectionHelpers.getField(gallery, "adapter");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getMedia(i).getFileName());
        }
        return names;
    }

    @Test
    public void showsEveryRecordNewestFirstUnderOneHeaderPerDay() throws Exception {
        // The video is 2000 ms old and a.jpg 1000 ms old, so a.jpg comes first.
        MediaFileInfo video = record("b.mp4", "camera_video", 2000);
        // 83500 ms is expected to show as 00:01:24, so the half second counts as a whole one.
        ShadowMediaMetadataRetriever.addMetadata(video.getFilePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "83500");
        record("a.jpg", "camera_pic", 1000);
        // Two days old, so it falls under a second, earlier date header.
        record("c.jpg", "pano_pic", 2 * DAY);
        GalleryActivity gallery = openGallery(3);
        assertEquals(List.of("a.jpg", "b.mp4", "c.jpg"), shown(gallery));
        GridView grid = gallery.findViewById(R.id.gallery_wall_grid);
        TestHost.until(() -> {
            grid.layout(0, 0, 1920, 1000);
            return texts(grid, R.id.videotime).contains("00:01:24");
        });
        StickyGridHeadersBaseAdapter sections = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
        // Two headers: today with a.jpg and b.mp4, and the earlier day with c.jpg.
        assertEquals(2, sections.getNumHeaders());
        assertEquals(2, sections.getCountForHeader(0));
        assertEquals(1, sections.getCountForHeader(1));
        // The first header is today's date formatted as yyyy-MM-dd.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ((TextView) sections.getHeaderView(0, null, grid).findViewById(R.id.header)).getText().toString());
    }

    @Test
    public void tabsFilterPhotosAndVideos() throws Exception {
        record("a.jpg", "camera_pic", 1000);
        record("b.mp4", "camera_video", 2000);
        GalleryActivity gallery = openGallery(2);
        // Each tab click is expected to refilter the adapter: photos only, then videos only, then
        // both.
        gallery.findViewById(R.id.gallery_show_only_pic_type).performClick();
        TestHost.until(() -> shown(gallery).equals(List.of("a.jpg")));
        gallery.findViewById(R.id.gallery_show_only_video_type).performClick();
        TestHost.until(() -> shown(gallery).equals(List.of("b.mp4")));
        gallery.findViewById(R.id.gallery_show_all_type).performClick();
        TestHost.until(() -> shown(gallery).size() == 2);
    }

    @Test
    public void selectedCellsAreDeletedOnConfirmAndKeptOnCancel() throws Exception {
        MediaFileInfo a = record("a.jpg", "camera_pic", 1000);
        MediaFileInfo b = record("b.jpg", "camera_pic", 2000);
        record("c.jpg", "camera_pic", 3000);
        GalleryActivity gallery = openGallery(3);
        // Select mode shows the delete bar and each cell's check mark.
        gallery.findViewById(R.id.gallery_tittle_select).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_delete_layout).getVisibility());
        GridView grid = gallery.findViewById(R.id.gallery_wall_grid);
        List<View> cells = new ArrayList<>();
        TestHost.until(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1920, 1000);
            cells.clear();
            collect(grid, R.id.loc_check, cells);
            // The check marks are present and visible on all three cells once select mode has
            // reached the grid.
            return cells.size() == 3 && cells.get(0).getVisibility() == View.VISIBLE;
        });
        cells.clear();
        collect(grid, R.id.grid_item_image, cells);
        // Newest first, so these taps select a.jpg and b.jpg and leave c.jpg.
        cells.get(0).performClick();
        cells.get(1).performClick();
        gallery.findViewById(R.id.gallery_delete_img).performClick();
        // Cancel must keep all three records.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().count());
        gallery.findViewById(R.id.gallery_delete_img).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Confirming removes the two selected records, and then their files and their cells.
        assertEquals(1, RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().count());
        TestHost.until(() -> !new File(a.getFilePath()).exists() && !new File(b.getFilePath()).exists());
        TestHost.until(() -> shown(gallery).equals(List.of("c.jpg")));
    }

    /** Taps a button of the dialog on screen; the dialog hands the tap on through the main looper. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs what the click posted to the main looper, so the dialog's effect is done before the
        // next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk that adds root itself and any descendants whose id matches, in tree order.
     */
    private static void collect(View root, int id, List<View> out) {
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), id, out);
            }
        }
    }

    /**
     * Opens the viewer directly, with the list type and start index the gallery would pass.
     */
    private static ShowPicVideoActivity view(int type, int index) {
        Intent intent = new Intent().putExtra("show_type", type).putExtra("index", index);
        return Robolectric.buildActivity(ShowPicVideoActivity.class, intent).setup().visible().get();
    }

    @Test
    public void aTappedCellOpensTheViewerThatSwipesAndPlaysVideos() throws Exception {
        record("a.jpg", "camera_pic", 1000);
        MediaFileInfo video = record("b.mp4", "camera_video", 2000);
        GalleryActivity gallery = openGallery(2);
        GridView grid = gallery.findViewById(R.id.gallery_wall_grid);
        List<View> cells = new ArrayList<>();
        collect(grid, R.id.grid_item_image, cells);
        // Cell 1 is b.mp4, the second newest.
        cells.get(1).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShowPicVideoActivity.class.getName(), started.getComponent().getClassName());
        ShowPicVideoActivity viewer = Robolectric.buildActivity(ShowPicVideoActivity.class, started).setup().visible().get();
        PhotoViewPager pager = viewer.findViewById(R.id.pager);
        // The viewer starts at the index that was tapped.
        assertEquals(1, pager.getCurrentItem());
        // The play button is shown for a video page.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imageVideo).getVisibility());
        viewer.findViewById(R.id.imageVideo).performClick();
        // Tapping play shows the player, which is expected to hold the file's path and be started.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.video_play_view).getVisibility());
        ShadowVideoView videoView = shadowOf((android.widget.VideoView) viewer.findViewById(R.id.videoView));
        assertEquals(video.getFilePath(), videoView.getVideoURIString());
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        // After going back from the player, a photo page hides the play button.
        viewer.findViewById(R.id.back1).performClick();
        pager.setCurrentItem(0);
        assertEquals(View.GONE, viewer.findViewById(R.id.imageVideo).getVisibility());
    }

    @Test
    public void sharesAContentUriOfTheFile() throws Exception {
        record("a.jpg", "camera_pic", 1000);
        ShowPicVideoActivity viewer = view(GalleryActivity.TYPE_ALL, 0);
        viewer.findViewById(R.id.sharebutton).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI from the app's provider, not a file path, and keeps
        // its name at the end.
        assertEquals("content", uri.getScheme());
        assertEquals("cc.dornelia.cloudterrace.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/a.jpg"));
    }

    @Test
    public void infoShowsDateDeviceAndSize() throws Exception {
        record("a.jpg", "camera_pic", 1000);
        ShowPicVideoActivity viewer = view(GalleryActivity.TYPE_ALL, 0);
        viewer.findViewById(R.id.info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The date line is only checked up to the first two digits of the year.
        assertTrue(((TextView) dialog.findViewById(R.id.textView1)).getText().toString().startsWith("Date: 20"));
        // Device and size come from the values record() stored.
        assertEquals("Device: Phone X", ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
        assertEquals("Size: 1920x1080", ((TextView) dialog.findViewById(R.id.textView3)).getText().toString());
    }

    @Test
    public void deletingInTheViewerRemovesFileAndRecordAndTheLastClosesIt() throws Exception {
        MediaFileInfo a = record("a.jpg", "camera_pic", 1000);
        MediaFileInfo b = record("b.jpg", "camera_pic", 2000);
        // With photos only, index 1 is b.jpg, the older of the two.
        ShowPicVideoActivity viewer = view(GalleryActivity.TYPE_PIC, 1);
        viewer.findViewById(R.id.delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        TestHost.until(() -> !new File(b.getFilePath()).exists());
        assertEquals(1, RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().count());
        // With one photo left the viewer stays open and moves to index 0.
        assertFalse(viewer.isFinishing());
        assertEquals(0, ((PhotoViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        viewer.findViewById(R.id.delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        TestHost.until(() -> !new File(a.getFilePath()).exists());
        assertEquals(0, RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().count());
        // Deleting the last photo closes the viewer.
        assertTrue(viewer.isFinishing());
    }
}
