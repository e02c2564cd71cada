/*
 * Shows the capture-mode wheel and the mode menu, and forwards the user's choices to
 * ModePresenter. Wheel scrolls, swipes received through onSwipe and scrollToNext requests all end
 * the same way: the mode at the wheel index in modes goes to the presenter and is highlighted in
 * the menu. Between onStart and onStop the fragment is subscribed to EventBus and hands every
 * ActionType to the presenter, and it sends messages out on the same bus as IntMessage. rotateMenu
 * animates the menu and wheel items to a new rotation. The most recently constructed instance is
 * reachable statically.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.mode;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.data.event.message.IntMessage;
import cc.dornelia.cloudterrace.ui.gallery.GalleryActivity;
import cc.dornelia.cloudterrace.ui.main.fragment.mode.adapter.ModeWheelAdapter;
import cc.dornelia.cloudterrace.ui.main.fragment.mode.widget.ModeMenuAverageView;
import cc.dornelia.cloudterrace.ui.main.fragment.preview.CameraPreviewFragment;
import cc.dornelia.cloudterrace.ui.main.listener.EnableListener;
import cc.dornelia.cloudterrace.widget.BaseAverageView;
import cc.dornelia.cloudterrace.widget.wheel.WheelChangedListener;
import cc.dornelia.cloudterrace.widget.wheel.WheelScrollListener;
import cc.dornelia.cloudterrace.widget.wheel.WheelView;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.util.OrientationManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相机模式切换Fragment
 */

public class CameraModeFragment extends Fragment implements ModeContract.ModeView, EnableListener, OrientationManager.AxisListener {

    private static final String TAG = "camera mode";

    /**
     * 相机模式切换指示器Adapter
     */
    private ModeWheelAdapter modeAdapter;

    /**
     * 相机模式切换指示器
     */
    private WheelView modeWheel;

    /**
     * 相机模式按钮
     */
    private ModeMenuAverageView menuView;

    /**
     * Presenter
     */
    private ModePresenter presenter;

    /**
     * 所有模式
     */
    private CameraMode[] modes = new CameraMode[]{
            CameraMode.MODE_PANO,
            CameraMode.MODE_PICTURE,
            CameraMode.MODE_VIDEO,
            CameraMode.MODE_TIMELAPSE,
            CameraMode.MODE_MOTION_TIMELAPSE,   // 动体延时
    };

    /**
     * 主线程handler
     */
    private Handler handler = new Handler();

    /**
     * The constructor stores itself as the static instance, so getInstance returns the latest
     * fragment constructed, and null before any is constructed.
     */
    public CameraModeFragment() {
        instance = this;
    }

    private static CameraModeFragment instance;

    public static CameraModeFragment getInstance() {
        return instance;
    }


    /**
     * The scroll is posted to the handler and cycles, so from the last mode it wraps to the first.
     */
    @Override
    public void scrollToNext() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollMode(true, true);
            }
        });
    }

    @Override
    public void openGallery() {
        Log.i(TAG, "to gallery");
        startActivity(new Intent(getActivity(), GalleryActivity.class));
    }

    @Override
    public void highlightMode(CameraMode mode) {
        menuView.updateModeIcon(mode);
    }

    @Override
    public void setWheelEnabled(boolean enabled) {
        modeWheel.setScrollEnabled(enabled);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The instance is retained across configuration changes, but onCreateView still builds a
        // new presenter, new views and new listener registrations every time it runs; the axis
        // listener is removed again in onDestroyView.
        setRetainInstance(true);
         View view = inflater.inflate(R.layout.fragment_camera_mode, container, false);
        presenter = new ModePresenter(this);
        setupViews(view);
        OrientationManager.getInstance().addAxisListener(this);
        // CameraPreviewFragment.getInstance() must be non-null when this view is built, so the
        // preview fragment has to be constructed first.
        CameraPreviewFragment.getInstance().setListener(this);
        return view;
    }

    /**
     * 初始化View
     *
     * @param view 主View
     */
    private void setupViews(View view) {
        // With five modes, modes.length / 2 is 2, so MODE_VIDEO is the starting mode for the
        // presenter, the menu and the wheel.
        presenter.initMode(modes[modes.length / 2]);

        menuView = (ModeMenuAverageView) view.findViewById(R.id.fragment_mode_menu_list);
        menuView.setMode(modes[modes.length / 2]);
        menuView.setImpl(new BaseAverageView.ActionListener() {
            @Override
            public void onAction(Object object) {
                ModeMenuAverageView.Action action = (ModeMenuAverageView.Action) (object);
                presenter.selectMenuItem(action);
            }
        });

        modeWheel = (WheelView) view.findViewById(R.id.fragment_camera_mode_weel);
        modeAdapter = new ModeWheelAdapter(getContext());
        modeWheel.setViewAdapter(modeAdapter);
        // The wheel position and menu icon are applied 100 ms later on a new Handler, while the
        // presenter already received the same mode synchronously above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                modeWheel.setCurrentItem(modes.length / 2);
                menuView.updateModeIcon(modes[modes.length / 2]);

            }
        }, 100);
        // Every change updates the adapter's index and rotates the children of each item to
        // CaptureState's screen orientation before the wheel is redrawn. Missing layouts or items
        // are skipped.
        modeWheel.addChangedListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                modeAdapter.setIndex(wheel.getCurrentItem());
                for (int i = 0; i < modeAdapter.getItemsCount(); i++) {
                    if (modeWheel.getItemsLayout() == null) continue;
                    LinearLayout itemLayout = (LinearLayout) modeWheel.getItemsLayout().getChildAt(i);
                    if (itemLayout == null) continue;
                    for (int j = 0; j < itemLayout.getChildCount(); j++) {
                        itemLayout.getChildAt(j).setRotation(CaptureState.getInstance().getScreenOrientation());
                    }

                }
                modeWheel.invalidateWheel(false);
            }
        });

        modeWheel.addScrollListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                CameraMode mode = modes[wheel.getCurrentItem()];
                presenter.setCurrentMode(mode);
                highlightMode(mode);
            }
        });
    }

    /**
     * 滚动相机模式按钮
     *
     * @param isRight 下一个(true)或上一个(false)
     * @param cycle   是否允许循环滚动
     */
    private void scrollMode(boolean isRight, boolean cycle) {
        // Does nothing while the presenter reports an action lock. With cycle the index wraps,
        // otherwise it is clamped. For an adapter with five items, moving right from index 4 gives
        // 0 when cycling and stays at 4 otherwise. Moving left from 0 gives 4 or stays at 0.
        if (!presenter.isActionLocked()) {
            int nextIndex = isRight ? modeWheel.getCurrentItem() + 1 : modeWheel.getCurrentItem() - 1;
            if (cycle) {
                if (nextIndex < 0) {
                    nextIndex = modeAdapter.getItemsCount() - 1;
                } else if (nextIndex >= modeAdapter.getItemsCount()) {
                    nextIndex = 0;
                }
            } else if (nextIndex < 0) {
                nextIndex = 0;
            } else if (nextIndex >= modeAdapter.getItemsCount()) {
                nextIndex = modeAdapter.getItemsCount() - 1;
            }
            modeWheel.setCurrentItem(nextIndex);
            // The mode is read back from the wheel after setCurrentItem, not taken from nextIndex.
            CameraMode mode = modes[modeWheel.getCurrentItem()];
            presenter.setCurrentMode(mode);
            highlightMode(mode);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Events arrive on the main thread, and only while the fragment is registered between onStart
     * and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionType event) {
        presenter.handleEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    /**
     * Pairs with the unregister in onStop, so the fragment holds one EventBus registration at a
     * time.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes the axis listener added in onCreateView, keeping one registration per created view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OrientationManager.getInstance().removeAxisListener(this);
    }

    /**
     * Swipes clamp at the first and last mode instead of wrapping.
     */
    @Override
    public void onSwipe(boolean next) {
        scrollMode(next, false);
    }

    @Override
    public void onHorizontalAxisChanged(int axisValue) {
    }

    /**
     * The first menu child's rotation stands for the menu's current state. The animation starts
     * only if that rotation is exactly 0 or 90 and differs from the target, so calls made while an
     * animation is running return early. Over 800 ms, each frame sets the rotation of every menu
     * child and every wheel item child, then redraws the wheel. Example: going from 0 to 90, the
     * children pass through the angles in between and end at 90.
     */
    @Override
    public void rotateMenu(final int orientation) {
        if (menuView.getChildAt(0) == null) return;
        if (menuView.getChildAt(0).getRotation() != 90 && menuView.getChildAt(0).getRotation() != 0)
            return;
        if (menuView.getChildAt(0).getRotation() == orientation) return;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(menuView.getChildAt(0).getRotation(), orientation);
        valueAnimator.setDuration(800);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    if (menuView.getChildAt(i) == null) continue;
                    menuView.getChildAt(i).setRotation(value);
                }
                for (int i = 0; i < modeAdapter.getItemsCount(); i++) {
                    if (modeWheel.getItemsLayout() == null) continue;
                    LinearLayout itemLayout = (LinearLayout) modeWheel.getItemsLayout().getChildAt(i);
                    if (itemLayout == null) continue;
                    for (int j = 0; j < itemLayout.getChildCount(); j++) {
                        itemLayout.getChildAt(j).setRotation(value);
                    }
                }
                modeWheel.invalidateWheel(false);
            }
        });

    }


    /**
     * Messages are posted as IntMessage on the default EventBus for another subscriber to show.
     */
    @Override
    public void showMessage(int resId) {
        EventBus.getDefault().post(new IntMessage(resId));
    }
}
