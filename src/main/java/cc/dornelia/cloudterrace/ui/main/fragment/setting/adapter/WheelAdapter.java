/*
 * Shows wheel-picker rows built from SettingArrayItem entries. Each row holds its own horizontal
 * RecyclerView driven by a new AgeAdapter with three visible cells. When a strip stops scrolling,
 * the centre index is worked out from the scroll offset and highlighted, and the strip snaps to
 * whole cells. The value at the centre index minus one then goes to a WheelClickListener. On bind,
 * the stored selection becomes the first visible cell, so the highlighted centre is the label one
 * place to its right.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder.RecycleWheelHolder;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.model.SettingArrayItem;
import cc.dornelia.cloudterracelibary.data.model.MenuItemType;

public class WheelAdapter extends BaseSettingAdapter {

    private int computeCenterPosition(RecyclerView recyclerView, AgeAdapter adapter) {
        // The centre is the first visible index plus half of visibleCount. With 3 cells, a first
        // visible index of 4 gives a centre of 5.
        int position = computeScrollIndex(recyclerView, adapter) + adapter.visibleCount / 2;
        return position;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest cell. Example: offset 95 px and width 40
     * px give 2.375 + 0.5 = 2.875, which becomes 2.
     */
    private int computeScrollIndex(RecyclerView recyclerView, AgeAdapter adapter) {
        // Index of the first visible item, rounded from the scroll offset
        int index = (int) ((double) recyclerView.computeHorizontalScrollOffset() /
                adapter.getItemWidth() + 0.5);
        return index;
    }

    public void bindWheelHolder(final RecycleWheelHolder hold, int position) {
        final SettingArrayItem arrayItem = (SettingArrayItem) getItems().get(position);
        Context context = hold.itemView.getContext();
        // A new layout manager and adapter on every bind mean a recycled row keeps no strip state
        // from its previous item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hold.recycler.setLayoutManager(layoutManager);

        // A title resource of 0 or less leaves the title as it was.
        if (arrayItem.getTitleRes() > 0) {
            hold.title.setText(arrayItem.getTitleRes());
        }
        if (!TextUtils.isEmpty(arrayItem.getText())) {
            hold.explainText.setText(arrayItem.getText());
            hold.explainText.setVisibility(View.VISIBLE);
        } else {
            hold.explainText.setVisibility(View.GONE);
        }

        //自定义的适配器
        final AgeAdapter ageAdapter = new AgeAdapter(hold.itemView.getContext(), arrayItem.getLabels(), 3);
        hold.recycler.setAdapter(ageAdapter);
        // A recycled holder still carries the listener of the item it showed before.
        hold.recycler.clearOnScrollListeners();
        hold.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acting only on idle reports one value per scroll gesture instead of one per
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = computeCenterPosition(hold.recycler, ageAdapter);
                    ageAdapter.setSelectedPosition(position);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) hold.recycler.getLayoutManager();
                    int index = computeScrollIndex(hold.recycler, ageAdapter);
                    // Puts the first visible cell flush with the left edge, which lines the strip
                    // up on whole cells around the centre.
                    layoutManager.scrollToPositionWithOffset(index, 0);

                    if (listener != null) {
                        ((WheelClickListener) listener).onWheelValueChanged(getGrandType(),
                                arrayItem.getDataModel(), arrayItem.getValues()[position - 1]);
                    }


                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


            }
        });
        // Scrolling to the selection makes it the first visible cell, so with three cells the
        // centre is selection + 1. Example: selection 2 highlights label 3, and the next idle
        // reports values[2].
        ageAdapter.setSelectedPosition(arrayItem.getSelection() + 1);
        hold.recycler.scrollToPosition(arrayItem.getSelection());
    }

    public RecycleWheelHolder createWheelHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_menu_recycle_wheel_layout, parent, false);
        return new RecycleWheelHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Each item becomes one wheel row.
        return getItems().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWheelHolder((RecycleWheelHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWheelHolder(parent, viewType);
    }

    public interface WheelClickListener extends ItemClickListener {
        void onWheelValueChanged(MenuItemType grandType, MenuItemType lastType, Object value);
    }
}
