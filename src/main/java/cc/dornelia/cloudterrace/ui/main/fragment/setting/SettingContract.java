/*
 * Defines the two sides of the settings menu. The view side shows, hides and rotates a menu,
 * stacks sub-menus and sets their titles. The presenter side supplies each menu type's items,
 * adapter, title and selected state, and it reacts to selections, clicks and action events.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting;

import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.BaseSettingAdapter;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.MenuItemType;

import java.util.List;

public interface SettingContract {

    interface SettingView {
        void clearSubMenu();

        void showMenu();

        void hideMenu();

        void showAppInfo();

        void openSettingActivity();

        void showTopSubMenu();

        void removeTopSubMenu();

        void addSubMenu(MenuItemType type);

        void setSubMenuTitle(String title);

        void setMenuClickable(boolean enable);

        /**
         * In the settings fragment, rotate is a target angle in degrees, either 0 or 90.
         */
        void rotateMenu(int rotate);

    }

    interface MenuPresenter {

        List getItems(MenuItemType type);

        void updateItems(MenuItemType type, MenuItemType child, Object selected);

        BaseSettingAdapter getAdapter(MenuItemType type);

        void onEvent(ActionType event);

        void onItemSelected(MenuItemType type);

        void onItemClicked(MenuItemType type);

        boolean isItemSelected(MenuItemType type);

        String getItemTitle(MenuItemType type);


    }
}
