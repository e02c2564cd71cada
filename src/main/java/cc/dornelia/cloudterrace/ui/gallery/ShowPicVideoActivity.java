/*
 * Full-screen pager over the media of one gallery filter, with video playback, sharing, a
 * file-details popup and single-item delete. onCreate builds a GalleryListPresenter and wires the
 * views. Then initPager reads show_type and index from the launching Intent, loads that filter
 * into the presenter and builds a PhotoPagerAdapter over its paths. Page changes go to
 * presenter.onItemSelected, and the play button is shown or hidden through setPlayButtonVisible.
 * isPlaying ties the video overlay, the play button and the top bars together: playing hides the
 * bars, and either completion or the second back button restores them.
 */
package cc.dornelia.cloudterrace.ui.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cc.dornelia.cloudterrace.DO.MediaInfo;
import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.ui.gallery.adapter.PhotoPagerAdapter;
import cc.dornelia.cloudterrace.widget.PhotoViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowPicVideoActivity extends Activity implements GalleryListContract.GalleryListView {

  PhotoViewPager viewPager;
  ImageView backButton, backButton2, shareButton, infoButton, deleteButton, videoPlayImage;
  Button cancelButton;
  TextView titleText;
  LinearLayout titleLayout, shareLayout;
  Dialog infoDialog;
  RelativeLayout topBar, bottomBar;
  RelativeLayout videoLayout;
  VideoView videoView;

  PhotoPagerAdapter pagerAdapter;
  MediaInfo fileInfo;
  /**
   * Holds the filter taken from show_type, kept so a delete can reload the same filter.
   */
  int currentType;
  /**
   * True while the video overlay is playing. backButton2 checks it to choose between stopping
   * playback and closing the screen.
   */
  Boolean isPlaying = false;

  GalleryListPresenter presenter;

  private void initPager() {
    // Defaults to the first item when no extras arrive; in that case currentType stays 0 and
    // loadFilter is not called.
    int initialIndex = 0;
    Intent intent = getIntent();
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        // Open correct adapter type
        currentType = bundle.getInt("show_type");
        presenter.loadFilter(currentType);
        initialIndex = bundle.getInt("index");
      }
    }
    // Any earlier adapter is released before a new one replaces it.
    if (pagerAdapter != null) {
      pagerAdapter.release();
    }
    pagerAdapter = new PhotoPagerAdapter(presenter.getPaths(), this);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(initialIndex);
    // When the index is already the current page, as with 0, no page-change callback fires, so the
    // presenter is told directly.
    presenter.onItemSelected(initialIndex);
  }

  private void initViews() {
    viewPager = (PhotoViewPager) findViewById(R.id.pager);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrollStateChanged(int state) {

      }

      public void onPageScrolled(int i, float j, int k) {

      }

      public void onPageSelected(int i) {
        ShowPicVideoActivity.this.presenter.onItemSelected(i);
      }
    });
    titleText = (TextView)findViewById(R.id.textView7);
    titleText.setVisibility(View.GONE);
    topBar = (RelativeLayout)findViewById(R.id.back0);
    titleLayout = (LinearLayout)findViewById(R.id.title1);


    shareLayout = (LinearLayout)findViewById(R.id.share0);
    shareLayout.setVisibility(View.GONE);
    shareButton = (ImageView)findViewById(R.id.sharebutton);
    shareButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ShowPicVideoActivity.this.shareCurrentFile();
      }
    });
    cancelButton = (Button)findViewById(R.id.cancelbutton);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ShowPicVideoActivity.this.shareLayout.setVisibility(View.GONE);
      }
    });

    infoButton = (ImageView)findViewById(R.id.info);
    infoButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ShowPicVideoActivity.this.showFileInfo();
      }
    });
    bottomBar = (RelativeLayout)findViewById(R.id.title2);

    videoLayout = (RelativeLayout)findViewById(R.id.video_play_view);

    videoView = (VideoView)findViewById(R.id.videoView);
    MediaController mc = new MediaController(this);
    videoView.setMediaController(mc);
    // The controller and the VideoView are linked in both directions so the on-screen controls
    // drive this view's playback.
    mc.setMediaPlayer(videoView);

    // Completion hides the overlay and brings back the bars and the play button, which returns the
    // screen to its pre-play state.
    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      public void onCompletion(MediaPlayer mediaPlayer) {
        ShowPicVideoActivity.this.videoLayout.setVisibility(View.GONE);
        isPlaying = false;
        topBar.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        videoPlayImage.setVisibility(View.VISIBLE);

      }
    });



    videoLayout.setVisibility(View.GONE);

    // The completion listener above reads this field only when playback ends, and by then it has
    // been assigned.
    videoPlayImage = (ImageView)findViewById(R.id.imageVideo);
    videoPlayImage.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        videoLayout.setVisibility(View.VISIBLE);
        // Plays the presenter's path for whichever page is showing when the button is pressed.
        videoView.setVideoURI(Uri.parse(presenter.getPath(viewPager.getCurrentItem())));
        videoView.requestFocus();
        videoView.start();
        isPlaying = true;
        videoPlayImage.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);

      }
    });
    // Stays hidden until setPlayButtonVisible(true) makes it visible.
    videoPlayImage.setVisibility(View.GONE);
    backButton = (ImageView)findViewById(R.id.back);
    backButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ShowPicVideoActivity.this.finish();
      }
    });
    backButton2 = (ImageView)findViewById(R.id.back1);
    backButton2.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // While a video plays, this button pauses it and hides the overlay instead of leaving; a
        // second press then finishes the activity.
        if (ShowPicVideoActivity.this.isPlaying) {
          ShowPicVideoActivity.this.videoView.pause();
          ShowPicVideoActivity.this.videoLayout.setVisibility(View.GONE);
          isPlaying = false;
          videoPlayImage.setVisibility(View.VISIBLE);
          topBar.setVisibility(View.VISIBLE);
          titleLayout.setVisibility(View.VISIBLE);
        }
        else {
          ShowPicVideoActivity.this.finish();
        }
      }
    });
    deleteButton = (ImageView)findViewById(R.id.delete);
    deleteButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ShowPicVideoActivity.this.showDeleteDialog();
      }
    });
  }

  @Override
  public void shareCurrentFile() {
    String file = presenter.getPath(viewPager.getCurrentItem());
    // The authority is the package name plus ".provider". It must match a FileProvider declared
    // for this app, or getUriForFile throws IllegalArgumentException.
    Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(file));
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_STREAM, imageUri);


    if (file.endsWith(".jpg")) {
      intent.setType("image/*");
    }
    if (file.endsWith(".mp4")) {
      intent.setType("video/*");
    }

    startActivity(Intent.createChooser(intent,getResources().getString(R.string.share)));
  }

  @Override
  public void showFileInfo() {

    LayoutInflater inflater = (LayoutInflater) getSystemService(
            LAYOUT_INFLATER_SERVICE);

    // Inflated with a null parent, since the view goes straight into the dialog as its content.
    final View popupView = inflater.inflate(R.layout.file_info_layout, null);
    Button okButton = (Button)popupView.findViewById(R.id.okbutton);
    okButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ShowPicVideoActivity.this.infoDialog.dismiss();
      }
    });
    TextView text1 = (TextView)popupView.findViewById(R.id.textView1);
    TextView text2 = (TextView)popupView.findViewById(R.id.textView2);
    TextView text3 = (TextView)popupView.findViewById(R.id.textView3);
    TextView typeText = (TextView)popupView.findViewById(R.id.gallery_show_only_pic_type);
    typeText.setVisibility(View.GONE);

    String file = presenter.getPath(viewPager.getCurrentItem());
    // fileInfo is rebuilt from the current path on each call, so the details match the page being
    // shown.
    fileInfo = new MediaInfo(file);
    Date date = presenter.getDate(viewPager.getCurrentItem());
    // SimpleDateFormat built from a pattern alone uses the device's default locale and time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    text1.setText(getString(R.string.data) + ": " + sdf.format(date));
    text2.setText(getString(R.string.devi) + ": " +fileInfo.getPhone());
    text3.setText(getString(R.string.size) + ": "+ fileInfo.getImageWidth()
            + "x" + fileInfo.getImageHeight());

    // infoDialog is kept in a field so that the OK button's listener can dismiss it.
    infoDialog = new Dialog(this, R.style.progress_dialog);
    infoDialog.setContentView(popupView);
    infoDialog.show();

  }

  @Override
  public void showDeleteDialog() {
    new AlertDialog.Builder(ShowPicVideoActivity.this)
            .setTitle("")
            .setMessage(getString(R.string.delete_notice1))
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                presenter.deleteItem(viewPager.getCurrentItem());
                // The pager has not changed since deleteItem, so this index is the page that was
                // just deleted.
                int index = viewPager.getCurrentItem();
                // Example: deleting the last of 3 items (index 2) moves to index 1. Deleting a
                // middle item keeps the index, which then points at the next item.
                if (index == pagerAdapter.getCount() - 1) {
                  // With only one item, index becomes -1; the viewer then closes below.
                  index = index - 1;
                }
                // The old adapter is released before the presenter reloads the filtered list that
                // the new adapter is built from.
                pagerAdapter.release();
                presenter.loadFilter(currentType);
                // An empty list closes the viewer, as nothing is left to show or act on.
                if (presenter.getPaths().isEmpty()) {
                  finish();
                  return;
                }
                pagerAdapter = new PhotoPagerAdapter(presenter.getPaths(),
                        ShowPicVideoActivity.this);

                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(index);
                // As in initPager, the presenter is told directly, because setCurrentItem may not
                // fire onPageSelected.
                presenter.onItemSelected(index);
              }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
              }
            })
            .show();
  }

  @Override
  public void setPlayButtonVisible(boolean visible) {
    // GONE rather than INVISIBLE, so the button takes no space while hidden.
    videoPlayImage.setVisibility(visible? View.VISIBLE : View.GONE);
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_show_pic_video);

    this.presenter = new GalleryListPresenter(this);
    this.initViews();
    // initPager runs last because it needs both viewPager from initViews and the presenter to load
    // the filter into.
    this.initPager();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases whichever adapter the pager was given last.
    pagerAdapter.release();
  }
}
