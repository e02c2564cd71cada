/*
 * Base model for a settings row: it tags the row with a MenuItemType, carries any payload object
 * and a resource id, and subclasses add typed fields.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.model;

import cc.dornelia.cloudterracelibary.data.model.MenuItemType;

public class SettingItem {
    private MenuItemType dataModel; //数据类型
    /**
     * Typed as Object, so callers must cast it back themselves.
     */
    private Object object;  //模型对象本身
    /**
     * Stays -1 until setResId is called.
     */
    private int resId = -1;

    public int getResId() {
        return resId;
    }
    public void setResId(int resId) {
        this.resId = resId;
    }

    public MenuItemType getDataModel() {
        return dataModel;
    }

    public void setDataModel(MenuItemType dataModel) {
        this.dataModel = dataModel;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
