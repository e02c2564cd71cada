/*
 * Shows stored media files in a grid, filtered to all, pictures or videos, and lets the user
 * select and delete files or open one full screen. The activity is the view for a
 * GalleryPresenter. Each tab click sets currentType, which getCurrentType exposes, then calls
 * presenter.refresh, and loaded lists come back through onDataLoaded into the GalleryAdapter. The
 * presenter is flagged as paused in onPause and reloads on resume when isDirty reports changes.
 * onDestroy releases the adapter, the presenter and the gallery lock in ActionLockManager.
 */
package cc.dornelia.cloudterrace.ui.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.dornelia.cloudterrace.DO.MediaFileInfo;
import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.actionlock.ActionLockManager;
import cc.dornelia.cloudterrace.ui.gallery.adapter.GalleryAdapter;
import cc.dornelia.cloudterrace.ui.main.lock.LockType;

import java.util.List;

public class GalleryActivity extends Activity implements GalleryContract.GalleryView, GalleryAdapter.ItemClickListener {

  /**
   * Filter values are held in currentType and passed to ShowPicVideoActivity as show_type.
   */
  public static final int TYPE_ALL = 0;
  public static final int TYPE_PIC = 1;
  public static final int TYPE_VIDEO = 2;

  private GalleryAdapter adapter;
  private ImageView backImage;
  private ImageView deleteImage;
  private GridView gridView;
  private RelativeLayout deleteLayout;

  private int currentType = TYPE_ALL;
  private boolean selectMode = false;
  private GalleryPresenter presenter;
  private TextView selectButton;
  private TextView showAllType;
  private TextView showPicType;
  private TextView showVideoType;


  private void initViews() {
    backImage = (ImageView) findViewById(R.id.gallery_back_img);
    backImage.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        GalleryActivity.this.finish();
      }
    });
    selectButton = (TextView) findViewById(R.id.gallery_tittle_select);
    selectButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        GalleryActivity.this.toggleSelectMode();
      }
    });

    gridView = (GridView) findViewById(R.id.gallery_wall_grid);
    // The column count follows orientation: 3 in portrait, 6 otherwise. onConfigurationChanged
    // keeps it in step after rotation.
    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
      gridView.setNumColumns(3);
    }
    else {
      gridView.setNumColumns(6);
    }
    adapter = new GalleryAdapter(this);
    adapter.setListener(this);
    gridView.setAdapter(adapter);

    showAllType = (TextView) findViewById(R.id.gallery_show_all_type);
    // The all tab starts highlighted to match the initial currentType of TYPE_ALL.
    showAllType.setTextColor(Color.parseColor("#5fd2ff"));
    showAllType.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Current type is not all and selecting
        if (!(currentType == TYPE_ALL) && adapter.isSelectionMode()) {
          // Selections are dropped only when switching to a different type, so pressing the active
          // tab keeps them. Selection mode itself stays on either way.
          adapter.clearSelection();
          adapter.notifyDataSetChanged();
        }
        // Set current type to all
        currentType = TYPE_ALL;
        // Reload data using all type
        GalleryActivity.this.presenter.refresh();
        GalleryActivity.this.showAllType.setTextColor(Color.parseColor("#5fd2ff"));
        GalleryActivity.this.showPicType.setTextColor(Color.WHITE);
        GalleryActivity.this.showVideoType.setTextColor(Color.WHITE);
      }
    });
    // The video and picture tabs follow the same steps as the all tab: clear the selection on a
    // type change, set the type, refresh, then recolor all three tabs.
    showVideoType = (TextView) findViewById(R.id.gallery_show_only_video_type);
    showVideoType.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Current type is not video and selecting
        if (!(currentType == TYPE_VIDEO) && adapter.isSelectionMode()) {
          adapter.clearSelection();
          adapter.notifyDataSetChanged();
        }
        // Set current type to video
        currentType = TYPE_VIDEO;
        // Reload data using video type
        GalleryActivity.this.presenter.refresh();
        GalleryActivity.this.showVideoType.setTextColor(Color.parseColor("#5fd2ff"));
        GalleryActivity.this.showAllType.setTextColor(Color.WHITE);
        GalleryActivity.this.showPicType.setTextColor(Color.WHITE);
      }
    });
    showPicType = (TextView) findViewById(R.id.gallery_show_only_pic_type);
    showPicType.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Current type is not pic and selecting
        if (!(currentType == TYPE_PIC) && adapter.isSelectionMode()) {
          adapter.clearSelection();
          adapter.notifyDataSetChanged();
        }
        currentType = TYPE_PIC;
        GalleryActivity.this.presenter.refresh();
        GalleryActivity.this.showPicType.setTextColor(Color.parseColor("#5fd2ff"));
        GalleryActivity.this.showAllType.setTextColor(Color.WHITE);
        GalleryActivity.this.showVideoType.setTextColor(Color.WHITE);
      }
    });

    deleteImage = (ImageView) findViewById(R.id.gallery_delete_img);
    deleteImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        GalleryActivity.this.showDeleteDialog();
      }
    });

    deleteLayout = (RelativeLayout) findViewById(R.id.gallery_delete_layout);
    // The delete bar starts hidden and is shown only while the adapter is in selection mode, as
    // set by toggleSelectMode.
    deleteLayout.setVisibility(View.GONE);
  }

  @Override
  public void onDataLoaded(List<MediaFileInfo> files) {
    // Replaces the adapter's items with the list the presenter loaded, then redraws the grid.
    adapter.setItems(files);
    selectMode = true;
    adapter.notifyDataSetChanged();
  }

  @Override
  public void showDeleteDialog() {
    new AlertDialog.Builder(this)
        .setTitle("")
        .setMessage(getString(R.string.delete_notice))
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // getSelectedItems is read before clearSelection, so the presenter gets the selection
            // as it stood when OK was pressed; swapping these steps would delete nothing.
            presenter.deleteItems(adapter.getSelectedItems());
            // Clear all selected
            adapter.clearSelection();
            // Reload data
            reloadData();
          }
        })
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        })
        .show();
  }

  @Override
  public void toggleSelectMode() {
    // Flips the adapter's own selection flag, and the button text and delete bar then follow the
    // new state. For example, entering selection shows s85 and the delete bar.
    adapter.setSelectionMode(!adapter.isSelectionMode());
    adapter.notifyDataSetChanged();
    if (adapter.isSelectionMode()) {
      selectButton.setText(R.string.s85);
      deleteLayout.setVisibility(View.VISIBLE);
    } else {
      selectButton.setText(R.string.s84);
      deleteLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void reloadData() {
    this.presenter.refresh();
  }

  @Override
  public void notifyDataChanged() {
    adapter.notifyDataSetChanged();
  }

  @Override
  public int getCurrentType() {
    return this.currentType;
  }

  @Override
  public void onItemClick(Object item) {
    Bundle bundle = new Bundle();
    bundle.putInt("show_type", this.getCurrentType());
    // item is cast to int, so the adapter must pass the clicked position as an Integer; any other
    // type throws ClassCastException.
    bundle.putInt("index", (int) item);
    Intent intent = new Intent();
    intent.putExtras(bundle);
    intent.setClass(this, ShowPicVideoActivity.class);
    startActivity(intent);
  }

  @Override
  public void onMediaChanged(int mediaType) {
    // Only the all view is redrawn on a media change. The picture and video views ignore the
    // change until their next refresh.
    if (currentType == TYPE_ALL) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.finish();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Orientations other than portrait or landscape leave the column count unchanged.
    if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
      gridView.setNumColumns(3);
    }
    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      gridView.setNumColumns(6);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // SYSTEM_UI_FLAG_LOW_PROFILE dims the system bars while the gallery is on screen.
    params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    getWindow().setAttributes(params);
    setContentView(R.layout.activity_gallery);

    // The presenter is built before initViews, whose tab listeners call presenter.refresh.
    presenter = new GalleryPresenter(this);
    initViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    adapter.release();
    presenter.release();

    // Release the gallery lock if it is the current one
    ActionLockManager.getInstance().releaseLock(LockType.GALLERY_LOCK);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // onResume clears this flag and reloads only when presenter.isDirty reports pending changes.
    presenter.setPaused(true);
  }

  @Override
  protected void onResume() {
    super.onResume();
    presenter.setPaused(false);
    if (presenter.isDirty()) {
      this.reloadData();
    }
  }
}
