/*
 * Presenter for a layered settings menu. It sits between a SettingContract.SettingView and a
 * SettingItemFactory model. For each menu node, getItems asks the model for the node's rows,
 * getAdapter builds a matching adapter whose listener sends every click back into updateItems, and
 * getItemTitle gives the node's heading. updateItems stores the chosen value in the model, posts
 * EventBus events where needed, and moves the view's sub-menu stack. The CaptureState singleton is
 * read throughout: its mode picks what MENU_SETTINGS shows, and its locked and paused flags gate
 * motion time-lapse editing. onEvent and onItemSelected tear down a paused motion time-lapse
 * through stopTimelapse.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting;

import android.content.Context;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.data.actionlock.ActionLockManager;
import cc.dornelia.cloudterrace.data.event.message.IntMessage;
import cc.dornelia.cloudterrace.data.MotionTimelapseData;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.BaseSettingAdapter;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.MenuAdapter;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.RadioAdapter;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.TimelapseAdapter;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.WheelAdapter;
import cc.dornelia.cloudterrace.ui.main.lock.LockType;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.GridType;
import cc.dornelia.cloudterracelibary.data.model.MenuItemType;
import cc.dornelia.cloudterracelibary.data.model.PanoramaType;
import cc.dornelia.cloudterracelibary.data.model.QualityLevel;
import cc.dornelia.cloudterracelibary.data.model.VideoQuality;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingPresenterImpl implements SettingContract.MenuPresenter {

    /**
     * Receives all navigation calls: addSubMenu pushes a node, showTopSubMenu refreshes the top
     * one, removeTopSubMenu pops it, clearSubMenu empties the stack, and showMenu or hideMenu
     * toggles visibility.
     */
    private SettingContract.SettingView view;
    /**
     * Holds setting values and builds item lists; each presenter creates its own instance and
     * never replaces it.
     */
    private SettingItemFactory model;
    /**
     * Used to resolve string resources in getItemTitle and passed to buildPanoModeItems, which is
     * the only list builder here that takes it.
     */
    private Context context;

    public SettingPresenterImpl(SettingContract.SettingView view, Context context) {
        this.view = view;
        this.context = context;
        this.model = new SettingItemFactory();
    }


    /**
     * Removes the motion point at the given index; updateItems calls it only when CaptureState is
     * both locked and paused.
     */
    private void removeMotionPoint(int index) {
        model.deleteMotionPoint(index);
    }

    /**
     * Switches the model into motion mode. updateItems calls it when the motion time-lapse
     * sub-menu opens and capture is not paused, so an already paused session keeps its points.
     */
    private void prepareMotionTimelapse() {
        model.enableMotionMode();
    }

    /**
     * Asks the model to capture a new point. The list is refreshed later by onEvent on
     * ACTION_CHANGE_MOTION_POINT, not here.
     */
    private void addMotionPoint() {
        model.requestMotionPointCapture();
    }

    /**********************************
     * SettingContract.MenuPresenter
     ********************************/
    @Override
    public List getItems(MenuItemType parent) {
        // Stays null for any MenuItemType that no case below handles, so callers must handle a
        // null list.
        List list = null;
        switch (parent) {
            case MENU_EXTENSION:
                list = model.buildExtensionItems();
                break;

            /***********************************************
             * part one of menu items
             */
            case MENU_GRID:
                list = model.buildGridItems();
                break;

            case MENU_SETTINGS:
                // The contents depend on the current capture mode. For example, MODE_VIDEO gives
                // buildVideoModeItems(). A mode outside these five leaves list null.
                switch (CaptureState.getInstance().getMode()) {
                    case MODE_PANO:
                        list = model.buildPanoModeItems(context);
                        break;
                    case MODE_PICTURE:
                        list = model.buildPictureModeItems();
                        break;
                    case MODE_VIDEO:
                        list = model.buildVideoModeItems();
                        break;
                    case MODE_TIMELAPSE:
                        list = model.buildTimeLapseModeItems();
                        break;
                    case MODE_MOTION_TIMELAPSE:
                        list = model.buildMotionTimeLapseModeItems();
                        break;
                }
                break;

            case MENU_CAMERA_SETTINGS:
                list = model.buildWhiteBalanceItems();
                break;

            /***********************************************
             * part two of menu items 2
             */
            case GRAND_PANO_MODE:
                list = model.buildPanoItems();
                break;
            case GRAND_PANO_QUALITY:
                list = model.buildPanoQualityItems();
                break;

            case GRAND_DELAY_TIME:
                list = model.buildDelayTimeItems();
                break;
            case GRAND_VIDEO_QUALITY:
                list = model.buildVideoQualityItems();
                break;

            case GRAND_TIME_LAPSE:
                list = model.buildTimeLapseItems();
                break;
            case GRAND_MOTION_TIME_LAPSE:
                list = model.buildMotionPointItems();
                break;
            case GRAND_EDIT_MOTION_TIME:
                list = model.buildMotionEditItems();
                break;

            /***********************************************
             * part three of menu items 3
             */
            case GRAND_ISO:
                list = model.buildIsoItems();
                break;
            case GRAND_WB:
                list = model.buildWhiteBalanceChoices();
                break;

        }
        return list;
    }

    @Override
    public void updateItems(MenuItemType leaf, MenuItemType parent, Object object) {
        // The first argument names the menu whose rows were shown, and the second names the entry
        // picked inside it. object carries the entry's value and must match the cast used in each
        // case, or a ClassCastException is thrown.
        switch (leaf) {
            /***********************************************
             * part one of menu items
             */
            case MENU_EXTENSION:
                // GRAND_SHOW_APP_INFO returns at once. GRAND_TO_CLOUD_TERRACE pushes
                // CLOUD_TERRACE_SETTING_LOCK before opening the activity, and while that lock is
                // held onItemSelected ignores every selection.
                switch (parent) {
                    case GRAND_SHOW_APP_INFO:
                        view.showAppInfo();
                        return;
                    case GRAND_TO_CLOUD_TERRACE:
                        ActionLockManager.getInstance().pushLock(LockType.CLOUD_TERRACE_SETTING_LOCK);
                        view.openSettingActivity();
                        break;
                }
                break;

            case MENU_GRID:
                // object must be a GridType. The change is stored first, then
                // ACTION_GRID_MODE_CHANGE is posted so subscribers read the new value, and then
                // the visible list is redrawn.
                model.setGridType((GridType) object);
                EventBus.getDefault().post(ActionType.ACTION_GRID_MODE_CHANGE);
                view.showTopSubMenu();
                break;
            case MENU_SETTINGS:
                // Opening the motion time-lapse sub-menu needs a locked CaptureState. When it is
                // unlocked, a notice message is posted and the break skips addSubMenu, so no
                // sub-menu is pushed.
                if (parent == MenuItemType.GRAND_MOTION_TIME_LAPSE) {
                    if (!CaptureState.getInstance().isLocked()) {
                        EventBus.getDefault().post(new IntMessage(R.string.notice));
                        break;
                    }
                    if (!CaptureState.getInstance().isPaused())
                        prepareMotionTimelapse();
                }
                view.addSubMenu(parent);
                break;
            case MENU_CAMERA_SETTINGS:
                // Camera settings rows only open a deeper sub-menu; no value is stored at this
                // level.
                view.addSubMenu(parent);
                break;

            /***********************************************
             * part two of menu items 2
             */
            case GRAND_PANO_MODE:
                // Radio choices cast object to the enum the model expects. showTopSubMenu then
                // redraws the list so the new check mark appears.
                model.applyPanoOption((PanoramaType) object);
                view.showTopSubMenu();
                break;
            case GRAND_PANO_QUALITY:
                model.applyPanoLevelOption((QualityLevel) object);
                view.showTopSubMenu();
                break;

            case GRAND_DELAY_TIME:
                // (int) unboxes an Integer, so a null object throws NullPointerException rather
                // than storing a default.
                model.setDelaySeconds((int) object);
                view.showTopSubMenu();
                break;
            case GRAND_VIDEO_QUALITY:
                model.setVideoQuality((VideoQuality) object);
                view.showTopSubMenu();
                break;

            case GRAND_TIME_LAPSE:
                // Interval and duration share one wheel menu, and the picked entry decides which
                // setter gets the double. Any other entry stores nothing but still refreshes the
                // list.
                if (parent == MenuItemType.GRAND_TIME_LAPSE_INTERVAL) {
                    model.setIntervalValue((double) object);
                } else if (parent == MenuItemType.GRAND_TIME_LAPSE_DURATION) {
                    model.setTimeLapseDuration((double) object);
                }
                view.showTopSubMenu();
                break;
            case GRAND_MOTION_TIME_LAPSE:
                // Three-way gate. Unlocked posts the notice. Locked but not paused posts
                // ACTION_MOTION_TIME_LAPSE_ERROR. Only locked and paused reaches the edit, add and
                // delete actions. For example, locked=true and paused=false posts only the error
                // event.
                if (!CaptureState.getInstance().isLocked())
                    EventBus.getDefault().post(new IntMessage(R.string.notice));
                else if (!CaptureState.getInstance().isPaused())
                    EventBus.getDefault().post(ActionType.ACTION_MOTION_TIME_LAPSE_ERROR);
                else {
                    switch (parent) {
                        case GRAND_EDIT_MOTION_TIME:
                            // The tapped point's index goes into the shared MotionTimelapseData
                            // singleton before the edit sub-menu is pushed, so the index is
                            // already set when that menu is built.
                            MotionTimelapseData.getInstance().setCurrentIndex((int) object);
                            view.addSubMenu(parent);
                            break;

                        case GRAND_ADD_MOTION_POINT:
                            // Unlike delete, this does not refresh the sub-menu here. onEvent
                            // calls showTopSubMenu when ACTION_CHANGE_MOTION_POINT arrives.
                            addMotionPoint();
                            break;
                        case GRAND_DELETE_MOTION_POINT:
                            // Deletion is synchronous, so the list is redrawn right away, unlike
                            // the add case above.
                            removeMotionPoint((int) object);
                            view.showTopSubMenu();
                            break;
                    }
                }
                break;
            case GRAND_EDIT_MOTION_TIME:
                // Edits the interval or duration of the point whose index was stored in
                // MotionTimelapseData when its edit menu was opened.
                if (parent == MenuItemType.GRAND_MOTION_EDIT_TIME_LAPSE_INTERVAL) {
                    model.updateMotionPointInterval((double) object);
                } else if (parent == MenuItemType.GRAND_MOTION_EDIT_TIME_LAPSE_DURATION) {
                    model.updateMotionPointDuration((double) object);
                }
                view.showTopSubMenu();
                break;

            /***********************************************
             * part three of menu items 3
             */
            case GRAND_ISO:
                // The ISO wheel delivers a double. The white balance choice arrives as a String.
                model.selectIsoValue((double) object);
                view.showTopSubMenu();
                break;
            case GRAND_WB:
                model.setWhiteBalance((String) object);
                view.showTopSubMenu();
                break;
        }
    }

    @Override
    public BaseSettingAdapter getAdapter(MenuItemType parent) {
        // Stays null for unhandled types. Radio lists use RadioAdapter, wheels use WheelAdapter,
        // the motion point list uses TimelapseAdapter, and menus that lead deeper use MenuAdapter.
        BaseSettingAdapter adapter = null;
        switch (parent) {
            case MENU_EXTENSION:
                adapter = new MenuAdapter();
                // Every adapter built here gets a listener that only forwards to updateItems, so
                // all setting changes go through that single dispatch.
                adapter.setListener(new MenuAdapter.MenuClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemType leaf, MenuItemType parent, Object object) {
                        updateItems(leaf, parent, object);
                    }
                });
                break;

            /***********************************************
             * part one of menu items
             */
            case MENU_GRID:
                adapter = new RadioAdapter();
                adapter.setListener(new RadioAdapter.RadioClickListener() {
                    @Override
                    public void onRadioChecked(MenuItemType leaf, MenuItemType parent, Object object) {
                        updateItems(leaf, parent, object);
                    }
                });
                break;

            case MENU_SETTINGS:
                // Mirrors the mode switch in getItems so the adapter type matches the list. All
                // five modes get a MenuAdapter with the same forwarding listener. An unlisted mode
                // returns null.
                switch (CaptureState.getInstance().getMode()) {
                    case MODE_PANO:
                        adapter = new MenuAdapter();
                        adapter.setListener(new MenuAdapter.MenuClickListener() {
                            @Override
                            public void onMenuItemClick(MenuItemType leaf, MenuItemType parent, Object object) {
                                updateItems(leaf, parent, object);
                            }
                        });
                        break;

                    case MODE_PICTURE:
                        adapter = new MenuAdapter();
                        adapter.setListener(new MenuAdapter.MenuClickListener() {
                            @Override
                            public void onMenuItemClick(MenuItemType leaf, MenuItemType parent, Object object) {
                                updateItems(leaf, parent, object);
                            }
                        });
                        break;

                    case MODE_VIDEO:
                        adapter = new MenuAdapter();
                        adapter.setListener(new MenuAdapter.MenuClickListener() {
                            @Override
                            public void onMenuItemClick(MenuItemType leaf, MenuItemType parent, Object object) {
                                updateItems(leaf, parent, object);
                            }
                        });
                        break;

                    case MODE_TIMELAPSE:
                        adapter = new MenuAdapter();
                        adapter.setListener(new MenuAdapter.MenuClickListener() {
                            @Override
                            public void onMenuItemClick(MenuItemType leaf, MenuItemType parent, Object object) {
                                updateItems(leaf, parent, object);
                            }
                        });
                        break;

                    case MODE_MOTION_TIMELAPSE:
                        adapter = new MenuAdapter();
                        adapter.setListener(new MenuAdapter.MenuClickListener() {
                            @Override
                            public void onMenuItemClick(MenuItemType leaf, MenuItemType parent, Object object) {
                                updateItems(leaf, parent, object);
                            }
                        });
                        break;
                }
                break;

            case MENU_CAMERA_SETTINGS:
                adapter = new MenuAdapter();
                adapter.setListener(new MenuAdapter.MenuClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemType leaf, MenuItemType parent, Object object) {
                        updateItems(leaf, parent, object);
                    }
                });
                break;

            /***********************************************
             * part two of menu items 2
             */
            case GRAND_PANO_MODE:
                // Panorama mode, panorama quality, delay time, video quality and white balance are
                // single-choice lists, so each uses RadioAdapter.
                adapter = new RadioAdapter();
                adapter.setListener(new RadioAdapter.RadioClickListener() {
                    @Override
                    public void onRadioChecked(MenuItemType leaf, MenuItemType parent, Object object) {
                        updateItems(leaf, parent, object);
                    }
                });
                break;
            case GRAND_PANO_QUALITY:
                adapter = new RadioAdapter();
                adapter.setListener(new RadioAdapter.RadioClickListener() {
                    @Override
                    public void onRadioChecked(MenuItemType leaf, MenuItemType parent, Object object) {
                        updateItems(leaf, parent, object);
                    }
                });
                break;

            case GRAND_DELAY_TIME:
                adapter = new RadioAdapter();
                adapter.setListener(new RadioAdapter.RadioClickListener() {
                    @Override
                    public void onRadioChecked(MenuItemType leaf, MenuItemType parent, Object object) {
                        updateItems(leaf, parent, object);
                    }
                });
                break;
            case GRAND_VIDEO_QUALITY:
                adapter = new RadioAdapter();
                adapter.setListener(new RadioAdapter.RadioClickListener() {
                    @Override
                    public void onRadioChecked(MenuItemType leaf, MenuItemType parent, Object object) {
                        updateItems(leaf, parent, object);
                    }
                });
                break;

            case GRAND_TIME_LAPSE:
                // Time-lapse values are picked on a wheel. updateItems receives them as doubles
                // and routes them by the picked entry.
                adapter = new WheelAdapter();
                adapter.setListener(new WheelAdapter.WheelClickListener() {
                    @Override
                    public void onWheelValueChanged(MenuItemType leaf, MenuItemType parent, Object object) {
                        updateItems(leaf, parent, object);
                    }
                });
                break;
            case GRAND_MOTION_TIME_LAPSE:
                // The only use of TimelapseAdapter. Its actions (edit, add, delete a point) all
                // arrive in updateItems under GRAND_MOTION_TIME_LAPSE.
                adapter = new TimelapseAdapter();
                adapter.setListener(new TimelapseAdapter.TimelapseClickListener() {
                    @Override
                    public void onTimelapseAction(MenuItemType leaf, MenuItemType parent, Object object) {
                        updateItems(leaf, parent, object);
                    }
                });
                break;
            case GRAND_EDIT_MOTION_TIME:
                // The motion point edit menu reuses the wheel adapter. updateItems tells interval
                // from duration by the picked entry.
                adapter = new WheelAdapter();
                adapter.setListener(new WheelAdapter.WheelClickListener() {
                    @Override
                    public void onWheelValueChanged(MenuItemType leaf, MenuItemType parent, Object object) {
                        updateItems(leaf, parent, object);
                    }
                });
                break;

            /***********************************************
             * part three of menu items 3
             */
            case GRAND_ISO:
                // ISO also uses a wheel, delivering a double to selectIsoValue.
                adapter = new WheelAdapter();
                adapter.setListener(new WheelAdapter.WheelClickListener() {
                    @Override
                    public void onWheelValueChanged(MenuItemType leaf, MenuItemType parent, Object object) {
                        updateItems(leaf, parent, object);
                    }
                });
                break;
            case GRAND_WB:
                adapter = new RadioAdapter();
                adapter.setListener(new RadioAdapter.RadioClickListener() {
                    @Override
                    public void onRadioChecked(MenuItemType leaf, MenuItemType parent, Object object) {
                        updateItems(leaf, parent, object);
                    }
                });
                break;
        }
        return adapter;
    }

    @Override
    public void onEvent(ActionType action) {
        // Reacts to ActionType events. Types without a case are ignored.
        switch (action) {
            // Any capture start closes the menu so it does not cover the capture.
            case ACTION_RECORD_VIDEO_START:
            case ACTION_TAKE_PANO_PIC_START:
            case ACTION_TAKE_PIC_DELAY_START:
            case ACTION_TAKE_PIC_NOW:
                view.hideMenu();
                break;

            // Changing camera or mode closes the menu. A paused motion time-lapse is also
            // discarded, since its points belong to the previous setup.
            case ACTION_CHANGE_CAMERA_INDEX:
            case ACTION_CHANGE_CAMERA_MODE:
                view.hideMenu();

                if (CaptureState.getInstance().isPaused())
                    stopTimelapse();
                break;

            // A connection error or the end of a motion time-lapse cleans up a paused session
            // without hiding the menu.
            case ACTION_CONNECT_ERROR:
            case ACTION_MOTION_TIMELAPSE_END:
                if (CaptureState.getInstance().isPaused())
                    stopTimelapse();
                break;

            // Completes the add-point flow started by addMotionPoint by redrawing the point list.
            case ACTION_CHANGE_MOTION_POINT:
                view.showTopSubMenu();
                break;
        }
    }

    @Override
    public void onItemSelected(MenuItemType menuItemType) {
        // Any held action lock, such as the one pushed before opening the settings activity,
        // blocks opening a menu.
        if (ActionLockManager.getInstance().hasLock())
            return;

        // A paused motion time-lapse is dropped whenever a top-level menu is opened.
        if (CaptureState.getInstance().isPaused())
            stopTimelapse();

        // The stack is cleared before the push, so it holds only the chosen root; without the
        // clear, older sub-menus would stay beneath it.
        view.clearSubMenu();
        view.addSubMenu(menuItemType);
        view.showMenu();
    }


    /**
     * Leaves motion mode and then removes all stored points. It is public and also called from
     * onEvent and onItemSelected, each only while CaptureState is paused.
     */
    public void stopTimelapse() {
        model.disableMotionMode();
        model.clearMotionPoints();
    }


    @Override
    public void onItemClicked(MenuItemType leaf) {
        // Always pops the top sub-menu; the leaf argument is not used.
        view.removeTopSubMenu();
    }

    @Override
    public boolean isItemSelected(MenuItemType leaf) {
        // Returns true only for the second-level types listed and the two extension entries.
        // Top-level menus and GRAND_ADD_MOTION_POINT, for example, return false.
        switch (leaf) {
            case GRAND_PANO_MODE:
            case GRAND_PANO_QUALITY:
            case GRAND_DELAY_TIME:
            case GRAND_VIDEO_QUALITY:
            case GRAND_TIME_LAPSE:
            case GRAND_MOTION_TIME_LAPSE:
            case GRAND_EDIT_MOTION_TIME:
            case GRAND_ISO:
            case GRAND_WB:
            case GRAND_TO_CLOUD_TERRACE:
            case GRAND_SHOW_APP_INFO:
                return true;
        }
        return false;
    }

    @Override
    public String getItemTitle(MenuItemType leaf) {
        // Titles come from string resources through context. MENU_SETTINGS follows the capture
        // mode, for example MODE_VIDEO gives R.string.s4.
        switch (leaf) {
            case MENU_EXTENSION:
                return context.getString(R.string.s1);

            /***********************************************
             * part one of menu items
             */
            case MENU_GRID:
                return context.getString(R.string.grid);

            case MENU_SETTINGS:
                switch (CaptureState.getInstance().getMode()) {
                    case MODE_PANO:
                        return context.getString(R.string.s2);
                    case MODE_PICTURE:
                        return context.getString(R.string.s3);
                    case MODE_VIDEO:
                        return context.getString(R.string.s4);
                    case MODE_TIMELAPSE:
                        return context.getString(R.string.s5);
                    case MODE_MOTION_TIMELAPSE:
                        return context.getString(R.string.s6);
                }
                // An unlisted mode falls back to R.string.s21, the same resource GRAND_PANO_MODE
                // uses.
                return context.getString(R.string.s21);

            case MENU_CAMERA_SETTINGS:
                return context.getString(R.string.s7);

            /***********************************************
             * part two of menu items 2
             */
            case GRAND_PANO_MODE:
                return context.getString(R.string.s21);
            case GRAND_PANO_QUALITY:
                return context.getString(R.string.s22);

            case GRAND_DELAY_TIME:
                return context.getString(R.string.s31);

            case GRAND_VIDEO_QUALITY:
                return context.getString(R.string.s41);

            case GRAND_TIME_LAPSE:
                return context.getString(R.string.s51);
            case GRAND_MOTION_TIME_LAPSE:
                return context.getString(R.string.s61);
        }
        // Types without a title case, such as GRAND_EDIT_MOTION_TIME, GRAND_ISO and GRAND_WB, get
        // an empty string instead of null.
        return "";
    }

}
