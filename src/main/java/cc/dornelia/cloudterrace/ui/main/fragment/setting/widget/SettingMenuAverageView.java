/*
 * Supplies the icon views for a settings menu bar built on BaseAverageView, and registers the
 * shared menu actions whenever those views are requested.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.SettingActions;
import cc.dornelia.cloudterrace.widget.BaseAverageView;

public class SettingMenuAverageView extends BaseAverageView {

    /**
     * Number of icons built by getViews; the loop reads iconIds at indices 0 to size-1, so iconIds
     * must hold at least this many entries.
     */
    public static final int size = 4;
    private int[] iconIds = new int[]{R.drawable.menu_extension_click, R.drawable.menu_setting_click, R.drawable.menu_grid_click,
            R.drawable.menu_camerasetting_click, R.drawable.menu_exit_selector};

    public SettingMenuAverageView(Context context) {
        super(context);
    }

    public SettingMenuAverageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingMenuAverageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingMenuAverageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View[] getViews() {
        // Each call sets SettingActions.menuActions again before building fresh views.
        setActions(SettingActions.menuActions);
        ImageView[] imageViews = new ImageView[size];
        Drawable drawable;
        ImageView imageView;
        // Each call creates new ImageView objects; icon i comes from iconIds[i] and is centered
        // without scaling.
        for (int i = 0; i < imageViews.length; i++) {
            imageView = new ImageView(getContext());
            drawable = getContext().getResources().getDrawable(iconIds[i]);
            imageView.setImageDrawable(drawable);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageViews[i] = imageView;
        }
        return imageViews;
    }
}
