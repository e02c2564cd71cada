/*
 * Shows a settings menu strip and a stack of sub-menus inside a rotatable layout, and acts as the
 * view for a presenter that it creates in onCreateView. Menu taps go through the listener set in
 * initViews. The filter item opens a filter screen, tapping the item whose sub-menu is on top
 * closes the whole menu, and any other item goes to the presenter. Sub-menu views call back here
 * for titles, items, adapters and back clicks, and these are forwarded to the presenter. Action
 * events arrive through EventBus between onStart and onStop.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.ui.filter.FilterActivity;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.BaseSettingAdapter;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.widget.SettingMenuAverageView;
import cc.dornelia.cloudterrace.ui.terrace.CloudTerraceSettingActivity;
import cc.dornelia.cloudterrace.widget.AnimationFactory;
import cc.dornelia.cloudterrace.widget.BaseAverageView;
import cc.dornelia.cloudterrace.widget.RotateLayout;
import cc.dornelia.cloudterrace.widget.SubMenuContainer;
import cc.dornelia.cloudterrace.widget.SubMenuView;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.MenuItemType;
import cc.dornelia.cloudterracelibary.util.OrientationManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class  SettingFragment extends Fragment implements SettingContract.SettingView, SubMenuView.SubMenuCallback, OrientationManager.AxisListener {
    private static final String TAG = "SettingFragment";
    /**
     * Set by the constructor, so getInstance returns the most recently constructed fragment, or
     * null if none has been built.
     */
    private static SettingFragment instance;
    private RotateLayout rotateLayout;
    private SubMenuContainer subMenuContainer;
    private SettingMenuAverageView menuList;
    private SettingPresenterImpl presenter;
    /**
     * Kept so that onDestroyView can dismiss the last dialog created by showAppInfo.
     */
    private Dialog appInfoDialog;


    public SettingFragment() {
        instance = this;
    }

    private void initViews(View view) {
        rotateLayout = view.findViewById(R.id.setting_rotate_layout);
        subMenuContainer = view.findViewById(R.id.sub_menu_container);
        menuList = view.findViewById(R.id.fragment_setting_menu_list);

        menuList.setImpl(new BaseAverageView.ActionListener() {
            @Override
            public void onAction(Object object) {
                // The listener casts every action object to MenuItemType, so the menu list must
                // pass that type.
                MenuItemType itemType = (MenuItemType) object;
                if (itemType == MenuItemType.MENU_FILTER) {
                    // The filter item opens its own activity instead of a sub-menu and returns
                    // without calling the presenter.
                    startActivityForResult(new Intent(getActivity(), FilterActivity.class), 1001);
                    return;
                }
                // Tapping the item whose sub-menu is already on top works as a toggle and closes
                // the menu. A paused capture is stopped first.
                if (subMenuContainer.getTopSubMenu() != null && subMenuContainer.getTopSubMenu().getType() == itemType) {
                    if (CaptureState.getInstance().isPaused()) {
                        presenter.stopTimelapse();
                    }
                    hideMenu();
                } else {
                    presenter.onItemSelected(itemType);
                }
            }
        });

        // The menu starts hidden, and showMenu depends on this because it acts only on an
        // INVISIBLE layout.
        rotateLayout.setVisibility(View.INVISIBLE);
    }

    public static SettingFragment getInstance() {
        return instance;
    }

    @Override
    public void clearSubMenu() {
        subMenuContainer.removeAllViews();
    }

    @Override
    public void showMenu() {
        // Acts only when the menu is hidden, so repeated calls don't restart the show animation.
        if (rotateLayout.getVisibility() == View.INVISIBLE) {
            rotateLayout.setClickable(true);
            rotateLayout.setVisibility(View.VISIBLE);
            // The screen is at 90 while the layout is still at 0. Turn the layout to -90 and swap
            // the container's size to fit the turned frame. For example, a 1080x600 layout gives
            // the container a width of 600 and a height of 1080.
            if (CaptureState.getInstance().getScreenOrientation() == 90 && rotateLayout.getAngle() == 0) {
                rotateLayout.setAngle(-CaptureState.getInstance().getScreenOrientation());
                int width = rotateLayout.getWidth();
                int height = rotateLayout.getHeight();
                ViewGroup.LayoutParams layoutParams;
                layoutParams = subMenuContainer.getLayoutParams();
                layoutParams.width = height;
                layoutParams.height = width;
                subMenuContainer.setLayoutParams(layoutParams);
            }

            // The screen is back at 0 while the layout is at -90. Reset the angle to 0 and give
            // the container the layout's own width and height again. Any other pair of values
            // leaves both the angle and the size unchanged.
            if (CaptureState.getInstance().getScreenOrientation() == 0 && rotateLayout.getAngle() == -90) {
                rotateLayout.setAngle(-CaptureState.getInstance().getScreenOrientation());
                int width = rotateLayout.getWidth();
                int height = rotateLayout.getHeight();
                ViewGroup.LayoutParams layoutParams;
                layoutParams = subMenuContainer.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                subMenuContainer.setLayoutParams(layoutParams);
            }

            rotateLayout.setAnimation(AnimationFactory.showAnimation());
        }
    }

    @Override
    public void hideMenu() {
        // Clears the sub-menu stack before hiding, so the next showMenu starts with no sub-menus
        // open.
        if (rotateLayout.getVisibility() != View.INVISIBLE) {
            clearSubMenu();
            rotateLayout.setAnimation(AnimationFactory.hideAnimation());
            rotateLayout.setVisibility(View.INVISIBLE);
            rotateLayout.setClickable(false);
        }
    }

    @Override
    public void showAppInfo() {
        LayoutInflater inflater = (LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.app_info_layout, null);

        // Each call creates a new dialog and replaces the field, so only the latest dialog is
        // dismissed in onDestroyView.
        appInfoDialog = new Dialog(getContext(), R.style.progress_dialog);
        appInfoDialog.setContentView(view);
        appInfoDialog.show();
    }

    @Override
    public void openSettingActivity() {
        startActivity(new Intent(getActivity(), CloudTerraceSettingActivity.class));
    }

    @Override
    public void showTopSubMenu() {
        subMenuContainer.showTopSubMenu();
    }

    @Override
    public void removeTopSubMenu() {
        subMenuContainer.removeTopSubMenu();
    }

    @Override
    public boolean isBackVisible(MenuItemType type) {
        return presenter.isItemSelected(type);
    }

    @Override
    public String getTitle(MenuItemType type) {
        return presenter.getItemTitle(type);
    }

    @Override
    public void addSubMenu(MenuItemType type) {
        SubMenuView subMenuView = new SubMenuView(getContext(), type);
        // The callback is attached before refresh, so any callback that refresh makes reaches this
        // fragment.
        subMenuContainer.addSubMenu(subMenuView);
        subMenuView.setSubImpl(this);
        subMenuView.refresh();
    }

    @Override
    public BaseSettingAdapter createAdapter(MenuItemType type) {
        return presenter.getAdapter(type);
    }

    @Override
    public List getItems(MenuItemType type) {
        return presenter.getItems(type);
    }

    @Override
    public void onBackClicked(MenuItemType type) {
        presenter.onItemClicked(type);
    }

    @Override
    public void setSubMenuTitle(String title) {
        // Only the title of the top sub-menu in the stack changes.
        subMenuContainer.getTopSubMenu().getSubMenuTitle().setText(title);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance is retained across configuration changes. Each time the view is
        // rebuilt, it gets fresh views, a new presenter and a new orientation listener
        // registration.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews(view);
        presenter = new SettingPresenterImpl(this, getContext());
        // Removed again in onDestroyView, so each built view has a matching registration and
        // removal.
        OrientationManager.getInstance().addAxisListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionType actionType) {
        presenter.onEvent(actionType);
    }

    @Override
    public void onHorizontalAxisChanged(int xCurrentAngle) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the menu and drops all its sub-menus.
        hideMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events stop while the fragment is
        // not started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OrientationManager.getInstance().removeAxisListener(this);
        // Only a dialog from showAppInfo exists to dismiss here. The field stays null if the app
        // info was never shown.
        if (appInfoDialog != null) {
            appInfoDialog.dismiss();
        }
    }

    @Override
    public void setMenuClickable(boolean isMenuClickable) {
        menuList.setClickable(isMenuClickable);
    }

    @Override
    public void rotateMenu(final int rotate) {
        // The first child's rotation is the reference. Nothing happens if there are no children.
        if (menuList.getChildAt(0) == null) {
            return;
        }
        // Also does nothing while the first child sits at an angle other than 0 or 90, such as
        // partway through an earlier animation.
        if (menuList.getChildAt(0).getRotation() != 0 && menuList.getChildAt(0).getRotation() != 90) {
            return;
        }
        if (menuList.getChildAt(0).getRotation() == rotate) {
            return;
        }
        // Turns from the current angle to the target over 800 ms. Every child gets the same value
        // on each frame, so all the items turn together.
        ValueAnimator rotateAni = ValueAnimator.ofFloat(menuList.getChildAt(0).getRotation(), rotate);
        rotateAni.setDuration(800);
        rotateAni.start();
        rotateAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator ani) {
                float rot = (float) ani.getAnimatedValue();
                for (int i = 0; i < menuList.getChildCount(); i++) {
                    menuList.getChildAt(i).setRotation(rot);
                }
            }
        });

        // The open sub-menu layout also turns, to the negative of the target. For example, a
        // target of 90 moves its angle from 0 to -90.
        if (rotateLayout.getVisibility() == View.VISIBLE) {
            // The size is read before the animation starts, so the swap at the end uses the
            // dimensions from before the rotation.
            final int contentWidth = subMenuContainer.getWidth();
            final int contentHeight = subMenuContainer.getHeight();
            ValueAnimator rotationAnim = ValueAnimator.ofInt(rotateLayout.getAngle(), -rotate);
            rotationAnim.setDuration(800);
            rotationAnim.start();
            rotationAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    rotateLayout.setAngle(animatedValue);
                    // swap the container size once the rotation has finished
                    if (animatedValue == -rotate) {
                        // For example, a container of 1080x600 becomes 600x1080 on the frame whose
                        // value equals -rotate.
                        ViewGroup.LayoutParams layoutParams;
                        layoutParams = subMenuContainer.getLayoutParams();
                        layoutParams.width = contentHeight;
                        layoutParams.height = contentWidth;
                        subMenuContainer.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }
}
