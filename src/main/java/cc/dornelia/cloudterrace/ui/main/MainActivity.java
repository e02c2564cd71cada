/*
 * Builds a full-screen, always-on camera screen, wires its three menu buttons and the device
 * dialog to MainPresenter, and carries out the view calls the presenter makes. onCreate creates
 * and starts the presenter, then stores the screen size and display rotation in CaptureState,
 * inflates the layout and asks for the Bluetooth and location permissions. After that it calls
 * presenter.init, and the widget fields are assigned only after init returns. The activity takes
 * EventBus toast and tracker events on the main thread, but only between onStart and onStop.
 * OrientationManager callbacks turn the RotateLayout between 0 and 180, and they turn the icons,
 * record time and toast between 0 and 90.
 */
package cc.dornelia.cloudterrace.ui.main;

import android.Manifest;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.data.event.message.IntMessage;
import cc.dornelia.cloudterrace.ui.BaseActivity;
import cc.dornelia.cloudterrace.widget.BleDeviceDialog;
import cc.dornelia.cloudterrace.widget.RotateLayout;
import cc.dornelia.cloudterrace.widget.adapter.BluetoothDeviceAdapter;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.util.OrientationManager;
import cc.dornelia.cloudterracelibary.ble.client.MessageClient;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main camera screen and the view side of MainPresenter. Buttons forward taps to the presenter.
 * The presenter drives icons, overlays, the countdown and toasts through MainContract.MainView. The
 * menu and overlays turn when OrientationManager reports a new axis.
 */
public class MainActivity extends BaseActivity implements MainContract.MainView, BluetoothDeviceAdapter.DeviceClickListener , OrientationManager.AxisListener {

    /**
     * This request code is passed to the system enable dialog, and onActivityResult matches on it.
     */
    public final static int REQUEST_ENABLE_BT = 1001;
    private String TAG = MainActivity.class.getSimpleName();
    private MainPresenter presenter;
    private BleDeviceDialog deviceDialog;

    private ImageView traceButton, bleButton, flashButton;
    private TextView recordTimeView;
    /**
     * A main-thread handler. The pending toast-hide callback uses toastView as its token, so a
     * newer toast can cancel just that callback.
     */
    private Handler handler = new Handler();
    private ProgressBar progressBar;
    private TextView delayView, toastView;
    /**
     * Loaded once and reset before each countdown tick, so every second replays the exit animation
     * from the start.
     */
    private Animation countDownExitAnim;
    private RotateLayout rotateLayout;

    private void initViews() {
        bleButton = (ImageView) findViewById(R.id.menu_ble);
        traceButton = (ImageView) findViewById(R.id.menu_trace);
        flashButton = (ImageView) findViewById(R.id.menu_flash);
        recordTimeView = (TextView) findViewById(R.id.record_time);
        // The record time, toast and delay views start as GONE and take no space, while the
        // progress bar below starts INVISIBLE and keeps its space.
        recordTimeView.setVisibility(View.GONE);

        this.rotateLayout = (RotateLayout) findViewById(R.id.rotate_layout);
        progressBar = (ProgressBar) findViewById(R.id.main_layout_progress);
        progressBar.setVisibility(View.INVISIBLE);
        delayView = (TextView) findViewById(R.id.main_time_delay);
        toastView = (TextView) findViewById(R.id.main_toast_view);
        toastView.setVisibility(View.GONE);
        delayView.setVisibility(View.GONE);

        // A tap on a device in this dialog comes back through onDeviceClick to
        // presenter.connectDevice.
        deviceDialog = new BleDeviceDialog(MainActivity.this, R.style.progress_dialog);
        deviceDialog.setItemClickListener(this);

        traceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onTraceClick();
            }
        });

        bleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBleClick();
            }
        });


        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onFlashClick();
            }
        });

        countDownExitAnim = AnimationUtils.loadAnimation(this, R.anim.count_down_exit);
    }

    private void requestPermission() {

        // Each missing permission gets its own request, with code 1, 2 or 3, so the user may see
        // up to three prompts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, 1);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, 2);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
        }

    }

    @Override
    public void onDeviceClick(BluetoothDevice device) {
        presenter.connectDevice(device);
    }

    @Override
    public void showDevices(HashSet<BluetoothDevice> devices) {
        deviceDialog.setDevices(devices);
    }

    @Override
    public void toggleDeviceDialog() {
        if (deviceDialog.isShowing()) {
            deviceDialog.dismiss();
        } else {
            deviceDialog.show();
        }
    }

    @Override
    public void dismissDeviceDialog() {
        // The dialog's progress indicator is closed before the dialog itself.
        deviceDialog.dismissProgress();
        deviceDialog.dismiss();
    }

    @Override
    public void requestBluetoothEnable() {
        // The user's answer comes back in onActivityResult under REQUEST_ENABLE_BT.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    @Override
    public void hideDelay() {
        delayView.setVisibility(View.GONE);
    }

    @Override
    public void setBleIconHighlighted(boolean highlighted) {
        if (highlighted) {
            bleButton.setImageResource(R.mipmap.bluetooth_h);
        } else {
            bleButton.setImageResource(R.mipmap.bluetooth);
        }
    }

    @Override
    public void setRecordTime(String time) {
        recordTimeView.setText(time);
    }

    @Override
    public void setTraceIconHighlighted(boolean highlighted) {
        if (highlighted) {
            traceButton.setImageResource(R.mipmap.follow_h);
        } else {
            traceButton.setImageResource(R.mipmap.follow);
        }
    }

    @Override
    public void setTraceButtonVisible(boolean visible) {
        // Hiding uses INVISIBLE, so the button keeps its place and the others do not shift.
        if (visible) {
            traceButton.setVisibility(View.VISIBLE);
        } else {
            traceButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setRecordTimeVisible(boolean visible) {
        // Unlike the GONE set in initViews, hiding here uses INVISIBLE, so once this has run, the
        // record time keeps its slot in the layout.
        if (visible) {
            recordTimeView.setVisibility(View.VISIBLE);
        } else {
            recordTimeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setFlashButtonVisible(boolean visible) {
        if (visible) {
            flashButton.setVisibility(View.VISIBLE);
        } else {
            flashButton.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for this request reaches the presenter; if the user refuses, nothing is
        // passed on.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                //启动蓝牙成功
                presenter.onBluetoothEnabled();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to run before setContentView, and this call comes
        // before it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The presenter is created before initViews, so it exists before any click listener can
        // fire. It opens the camera before the fragments inflate, as they read its ranges.
        presenter = new MainPresenter(this);
        presenter.start();
        // The screen's size, which the grid overlay and the setting wheels are sized by.
        DisplayMetrics screen = getResources().getDisplayMetrics();
        CaptureState.getInstance().setScreenWidth(screen.widthPixels);
        CaptureState.getInstance().setScreenHeight(screen.heightPixels);
        setContentView(R.layout.activity_main);
        requestPermission();
        // This is the display's Surface rotation constant, read once at creation.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        CaptureState.getInstance().setDeviceRotation(rotation);

        presenter.init();

        initViews();
        // The activity registers after initViews, because the axis callbacks use rotateLayout and
        // the buttons; onDestroy removes it again.
        OrientationManager.getInstance().addAxisListener(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntMessage message) {
        // The event's value is used as a string resource id for the toast.
        showToast(message.getValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionType event) {
        // This also carries ACTION_TRACKER_OFF, which BleTrackerModel.toggleTracker posts when
        // tracking is switched off.
        presenter.onTrackerEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OrientationManager.getInstance().removeAxisListener(this);
        // Drops the presenter from MessageClient's connection listeners, along with the axis
        // listener above.
        MessageClient.getInstance().removeConnectionListener(presenter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //允许了
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so events posted while the activity is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setFlashIcon(int iconRes) {
        flashButton.setImageResource(iconRes);
    }

    @Override
    public void showCountDown(int timeRemaining) {
        delayView.setVisibility(View.VISIBLE);
        // The text uses the orientation last stored by rotateMenu; for example, with 90 stored,
        // showCountDown(3) shows "3" turned 90 degrees.
        delayView.setRotation(CaptureState.getInstance().getScreenOrientation());
        delayView.setText(timeRemaining + "");

        countDownExitAnim.reset();
        delayView.startAnimation(countDownExitAnim);
    }

    @Override
    public void onHorizontalAxisChanged(int axis) {

        // The layout only turns while it rests at 0 or 180. A change that arrives mid-turn, for
        // example at 73, is ignored. A turn from 0 to 180 runs over 500 ms.
        if ((rotateLayout.getAngle() == 180) || (rotateLayout.getAngle() == 0)){
            if (rotateLayout.getAngle() != axis) {
                ValueAnimator animator = ValueAnimator.ofInt(rotateLayout.getAngle(), axis);
                animator.setDuration(500);
                animator.start();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int angle = (int) animation.getAnimatedValue();
                        rotateLayout.setAngle(angle);
                    }
                });
            }
        }
    }

    @Override
    public void rotateMenu(int last) {
        // The orientation is stored before the checks below, so showCountDown uses the new value
        // even when no animation runs.
        CaptureState.getInstance().setScreenOrientation(last);
        // The menu moves only when the buttons rest at 0 or 90 and the new angle differs from
        // their current one.
        if ((bleButton.getRotation() == 90f) || (bleButton.getRotation() == 0f)) {
            if (bleButton.getRotation() != last) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recordTimeView.getLayoutParams();
                RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams) toastView.getLayoutParams();
                // At 90, the toast and record time move beside camera_mode, centred vertically.
                // Any other angle, for example 0, puts them back at the bottom, centred
                // horizontally.
                if (last == 90) {
                    tlp.addRule(RelativeLayout.CENTER_VERTICAL);
                    tlp.addRule(RelativeLayout.RIGHT_OF, R.id.camera_mode);
                    tlp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    tlp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.camera_mode);
                    lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    tlp.removeRule(RelativeLayout.CENTER_VERTICAL);
                    tlp.removeRule(RelativeLayout.RIGHT_OF);
                    tlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    lp.removeRule(RelativeLayout.CENTER_VERTICAL);
                    lp.removeRule(RelativeLayout.RIGHT_OF);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }

                recordTimeView.setLayoutParams(lp);
                // The record time and toast jump to the new angle at once, while the three buttons
                // below turn over 800 ms.
                recordTimeView.setRotation(last);
                toastView.setLayoutParams(tlp);
                toastView.setRotation(last);

                ValueAnimator animator = ValueAnimator.ofFloat(bleButton.getRotation(), last);
                animator.setDuration(800);
                animator.start();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float angle = (float) animation.getAnimatedValue();
                        bleButton.setRotation(angle);
                        traceButton.setRotation(angle);
                        flashButton.setRotation(angle);
                    }
                });
            }
        }
    }

    @Override
    public void showToast(int resId) {
        toastView.setText(resId);
        toastView.setVisibility(View.VISIBLE);
        // The earlier hide callback is cancelled by its token, so each toast gets a full 3 s. For
        // example, toasts at 0 s and 2 s are both hidden at 5 s.
        handler.removeCallbacksAndMessages(toastView);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                toastView.setText("");
                toastView.setVisibility(View.GONE);
            }
        },toastView, SystemClock.uptimeMillis() + 3000);
    }
}
