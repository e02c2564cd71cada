/*
 * Builds a settings submenu in code: a title bar, a back button over the title's start edge, and a
 * vertical list below the title. All content comes from a SubMenuCallback, keyed by the view's
 * MenuItemType. refresh creates the adapter on first use, loads the items and type into it, and
 * sets the title and the back button's visibility from the callback. Until setSubImpl supplies a
 * callback, refresh, bindAdapter and back clicks do nothing. The fixed ids let the RelativeLayout
 * rules place the button and list relative to the title.
 */
package cc.dornelia.cloudterrace.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.BaseSettingAdapter;
import cc.dornelia.cloudterracelibary.data.model.MenuItemType;
import cc.dornelia.cloudterracelibary.util.ExifUtils;

import java.util.List;

public class SubMenuView extends RelativeLayout {

    private static final String TAG = "SubMenu";
    /**
     * Source of titles, items, adapters and back handling; null until setSubImpl is called.
     */
    private SubMenuCallback callback;

    private TextView titleView;
    private ImageView backButton;//Exit to the parent menu
    private RecyclerView subList;//Configuration option list
    /**
     * Configuration item type
     */
    private MenuItemType type;

    public SubMenuView(Context context, MenuItemType type) {
        super(context);
        initViews(context, type);
    }

    private void initViews(Context context, MenuItemType type) {
        this.type = type;
        titleView = new TextView(context);
        backButton = new ImageView(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        subList = new RecyclerView(context);
        subList.setLayoutManager(linearLayoutManager);
        addView(titleView);
        addView(backButton);
        addView(subList);
        // Ids are set so that the rules below can refer to the title by id.
        titleView.setId(TITLE_ID);
        backButton.setId(BACK_ID);
        subList.setId(LIST_ID);

        // The cast holds because addView has already given each child default RelativeLayout
        // parameters.
        LayoutParams param = (LayoutParams) titleView.getLayoutParams();
        param.height = ExifUtils.dp2px(context, 36.0F);
        param.width = LayoutParams.MATCH_PARENT;
        titleView.setLayoutParams(param);
        titleView.setBackgroundColor(0x6E0A0A11);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);

        param = (LayoutParams) backButton.getLayoutParams();
        backButton.setImageDrawable(context.getResources().getDrawable(R.drawable.back_selector));
        param.height = LayoutParams.WRAP_CONTENT;
        param.width = LayoutParams.WRAP_CONTENT;
        param.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Matching the button's top and bottom to the title keeps it within the 36dp bar, 10dp in
        // from the start edge.
        param.addRule(RelativeLayout.ALIGN_BOTTOM, titleView.getId());
        param.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
        param.leftMargin = ExifUtils.dp2px(context, 10.0F);
        backButton.setLayoutParams(param);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Reads the type at click time, so a later setType changes what the callback
                    // receives.
                    callback.onBackClicked(SubMenuView.this.type);
                }
            }
        });

        param = (LayoutParams) subList.getLayoutParams();
        param.height = LayoutParams.MATCH_PARENT;
        param.width = LayoutParams.MATCH_PARENT;
        // BELOW puts the list under the title, and MATCH_PARENT lets it fill the remaining height.
        param.addRule(RelativeLayout.BELOW, titleView.getId());
        subList.setLayoutParams(param);
    }

    public void refresh() {
        if (callback != null) {
            // The adapter is created on the first refresh. The second check covers createAdapter
            // returning null, which leaves the list without an adapter and skips loading the
            // items.
            if (subList.getAdapter() == null) {
                bindAdapter();
            }
            if (subList.getAdapter() != null) {
                BaseSettingAdapter adapter = (BaseSettingAdapter) subList.getAdapter();
                // Items are fetched from the callback again on each refresh, so the list reflects
                // the callback's current data.
                adapter.setItems(callback.getItems(type));
                adapter.setGrandType(type);
                adapter.notifyDataSetChanged();
            }
            titleView.setText(callback.getTitle(type));
            backButton.setVisibility(callback.isBackVisible(type) ? VISIBLE : GONE);
        }
    }

    public void bindAdapter() {
        if (callback != null) {
            // Replaces any adapter already on the list with one built for the current type.
            subList.setAdapter(callback.createAdapter(type));
        }
    }

    public ImageView getSubBackButton() {
        return backButton;
    }

    public RecyclerView getSubList() {
        return subList;
    }

    public TextView getSubMenuTitle() {
        return titleView;
    }

    public MenuItemType getType() {
        return type;
    }

    public void setSubImpl(SubMenuCallback subImpl) {
        this.callback = subImpl;
    }

    /**
     * Does not refresh the view. A later refresh keeps the adapter already bound and only reloads
     * its items, type and title for the new type.
     */
    public void setType(MenuItemType type) {
        this.type = type;
    }

    public interface SubMenuCallback {
        boolean isBackVisible(MenuItemType type);

        String getTitle(MenuItemType type);

        BaseSettingAdapter createAdapter(MenuItemType type);

        List getItems(MenuItemType type);

        void onBackClicked(MenuItemType type);
    }

    /**
     * Small fixed ids that the layout rules inside this view use to refer to its children.
     */
    public final static int TITLE_ID = 0x01;
    public final static int BACK_ID = 0x02;
    public final static int LIST_ID = 0x03;

}
