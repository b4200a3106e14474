/*
 * Shows a MenuBuilder's visible items inside a MenuView by acting as its MenuPresenter.
 * initForMenu stores the menu, then getMenuView inflates the row layout once and fills it through
 * updateMenuView. That pass walks the visible items, reuses the child at each position when it is
 * already an item view, and has subclasses bind data through bindItemView. Close and submenu
 * events go to the Callback set with setCallback.
 */
package app.ble.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

import java.util.ArrayList;

public abstract class BaseItemAdapter implements MenuPresenter {
    /**
     * Context given at construction. contextInflater, built from it, inflates both the row and
     * item layouts, while context and inflater are set later by initForMenu.
     */
    protected Context appContext;
    private int itemLayoutId;
    public MenuView menuView;
    private int rowLayoutId;
    protected LayoutInflater contextInflater;
    public MenuBuilder menu;
    protected Context context;
    protected LayoutInflater inflater;
    private MenuPresenter.Callback callback;
    /**
     * Returned by getId as the presenter id; it is 0 until setItemType runs.
     */
    private int itemType;

    public BaseItemAdapter(Context appContext, int menuLayoutId, int menuItemLayoutId) {
        this.appContext = appContext;
        this.contextInflater = LayoutInflater.from(appContext);
        this.rowLayoutId = menuLayoutId;
        this.itemLayoutId = menuItemLayoutId;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.menu = menu;
    }

    /**
     * Inflates the row layout only on the first call, so later calls return the same view even for
     * another parent. initialize receives whatever menu initForMenu stored, which is null if it
     * has not run.
     */
    public MenuView getMenuView(ViewGroup parent) {
        if (this.menuView == null) {
            this.menuView = (MenuView) this.contextInflater.inflate(rowLayoutId, parent, false);
            this.menuView.initialize(this.menu);
            this.updateMenuView(true);
        }
        return menuView;
    }

    @Override
    public void updateMenuView(boolean cleared) {
        ViewGroup parent = (ViewGroup) this.menuView;

        // Nothing to update until getMenuView has run.
        if (parent == null) {
            return;
        }

        int childIndex = 0;

        if (menu != null) {
            menu.flagActionItems();
            ArrayList<MenuItemImpl> visibleItems = menu.getVisibleItems();

            int itemCount = visibleItems.size();
            for (int i = 0; i < itemCount; i++) {
                MenuItemImpl item = visibleItems.get(i);

                // childIndex counts only shown items, so it is the position in the row, not in
                // visibleItems. An item rejected by shouldShowItem leaves the child at that
                // position for the next shown item.
                if(shouldShowItem(childIndex, item)) {
                    View convertView = parent.getChildAt(childIndex);
                    MenuItemImpl oldItem = (convertView instanceof MenuView.ItemView) ? ((MenuView.ItemView) convertView).getItemData() : null;
                    View itemView = getItemView(item, convertView, parent);
                    if (item != oldItem) {
                        // Don't let old states linger with new data.
                        itemView.setPressed(false);
                        itemView.jumpDrawablesToCurrentState();
                    }
                    // A reused child is already in place. Only a newly created view is inserted at
                    // childIndex, pushing the displaced child one position later.
                    if (itemView != convertView) {
                        addItemView(itemView, childIndex);
                    }
                    childIndex++;
                }
            }
        }

        // Remove various extra views that we don't need anymore
        while (childIndex < parent.getChildCount()) {
            if (!removeItemView(parent, childIndex)) {
                childIndex++;
            }
        }
    }

    protected void addItemView(View itemView, int index) {
        // An Android View can have only one parent, so it is detached before addView.
        final ViewGroup currentParent = (ViewGroup) itemView.getParent();
        if (currentParent != null) {
            currentParent.removeView(itemView);
        }
        ((ViewGroup) menuView).addView(itemView, index);
    }

    protected boolean removeItemView(ViewGroup parent, int index) {
        parent.removeViewAt(index);
        return true;
    }

    @Override
    public void setCallback(MenuPresenter.Callback cb) {
        this.callback = cb;
    }


    public MenuPresenter.Callback getCallback() {
        return callback;
    }

    /**
     * Inflated with attachToRoot false, so the caller adds the view itself, as addItemView does.
     */
    public MenuView.ItemView createItemView(ViewGroup parent) {
        return (MenuView.ItemView) contextInflater.inflate(itemLayoutId, parent, false);
    }

    public View getItemView(MenuItemImpl menuItem2, View view, ViewGroup viewGroup) {
        MenuView.ItemView itemView;

        if (view instanceof MenuView.ItemView) {
            itemView = (MenuView.ItemView) view;
        } else {
            itemView = createItemView(viewGroup);
        }
        bindItemView(menuItem2, itemView);
        return (View) itemView;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if(callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        if(callback != null) {
            // Without a callback, submenu selection reports false, meaning not handled.
            return callback.onOpenSubMenu(subMenu);
        }
        return false;
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl itemData) {
        return false;
    }

    @Override
    public int getId() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public abstract void bindItemView(MenuItemImpl menuItem2, MenuView.ItemView itemView);

    /**
     * Hook for subclasses to hide items; index is the row position the item would take.
     */
    public boolean shouldShowItem(int index, MenuItemImpl menuItem2) {
        return true;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu2, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean flagActionItems() {
        return false;
    }

}
