/*
 * Keeps a stack of SubMenuView children in a FrameLayout, where the last child is the top menu.
 * addSubMenu hides the existing children and adds the new one stretched to fill the container with
 * an in-animation. removeTopSubMenu gives the top an out-animation, removes it, and makes the new
 * top visible and refreshed. showTopSubMenu refreshes the top. Every child must be a SubMenuView,
 * because getTopSubMenu casts to that type.
 */
package cc.dornelia.cloudterrace.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * 次级菜单容器
 */
public class SubMenuContainer extends FrameLayout {
    public SubMenuContainer(@NonNull Context context) {
        super(context);
    }

    public SubMenuContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SubMenuContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubMenuContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 添加次级菜单，从子view的列表看，新加的view是列表末尾的
     * @param v 添加的次级菜单
     */
    public void addSubMenu(SubMenuView v){
        // Hides every current child so only the new one shows.
        if(getChildCount()>0){
            for (int i = 0; i < getChildCount(); i++){
                getChildAt(i).setVisibility(GONE);
            }
            v.setVisibility(VISIBLE);
        }
        addView(v);
        // setAnimation attaches the animation to run when the view is next drawn.
        v.setAnimation(AnimationFactory.createInAnimation());
        // After addView the container has given the child FrameLayout params, which the cast
        // relies on.
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        lp.width=LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        v.setLayoutParams(lp);
    }

    /**
     * 刷新顶上的次级菜单，子view list的最后一个
     */
    public void showTopSubMenu(){

        // getTopSubMenu returns null when the container is empty, so this needs at least one
        // submenu.
        SubMenuView subMenu = getTopSubMenu();
        subMenu.refresh();
    }

    /**
     * 移除顶上的次级菜单
     * 移除之后新的顶上菜单view的可见性被设为VISIBLE并刷新
     */
    public void removeTopSubMenu(){
        SubMenuView subMenu = getTopSubMenu();
        Animation animation = AnimationFactory.createOutAnimation();
        subMenu.setAnimation(animation);
        removeView(subMenu);
        // After the removal a submenu must remain, so the call needs at least two submenus
        // beforehand.
        SubMenuView topSubMenu = getTopSubMenu();
        if(getChildCount()==1){
            topSubMenu.setVisibility(INVISIBLE);
        }else{
            topSubMenu.setVisibility(VISIBLE);
        }
        topSubMenu.setVisibility(VISIBLE);
        topSubMenu.refresh();
    }

    /**
     * 获取顶上的次级菜单
     * @return 最上面的SubMenuView
     */
    public SubMenuView getTopSubMenu(){
        if(getChildCount()>0){
            //从子view的列表看，总是最尾部的view在最上面
            SubMenuView subMenuView = (SubMenuView) getChildAt(getChildCount()-1);
            return subMenuView;
        }
        return null;
    }
}
