/*
 * Presents an appcompat MenuBuilder's non-action items as a list. initForMenu binds the menu and
 * context, getMenuView lazily inflates an ExpandedMenuView wired to the inner MenuAdapter, and
 * clicks go back into the menu through performItemAction. The adapter reads items live from the
 * menu and hides the item currently expanded as an action view, so each notifyDataSetChanged
 * recomputes that position. initForMenu must run before the adapter is built or queried, because
 * the adapter dereferences menu. List view state is saved and restored as a Bundle under one key,
 * and submenus open in a popup anchored on the list.
 */
package app.ble.scan;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.view.menu.ExpandedMenuView;
import androidx.appcompat.R;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

import java.util.ArrayList;

public class ListMenuPresenter implements AdapterView.OnItemClickListener, MenuPresenter {
    /**
     * Nothing in this class assigns it, so getId returns 0.
     */
    private int presenterId;
    Context context;
    MenuBuilder menu;
    ExpandedMenuView listView;
    LayoutInflater inflater;
    MenuAdapter adapter;
    private MenuPresenter.Callback callback;
    int itemLayout;
    int themeRes;
    /**
     * Count of leading non-action items the adapter skips; it is added to each position before
     * lookup.
     */
    int itemOffset;

    /**
     * Delegates with themeRes 0 and then sets the context and inflater itself. initForMenu later
     * swaps only the context and keeps this inflater.
     */
    public ListMenuPresenter(Context context, int itemLayoutRes) {
        this(itemLayoutRes, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public ListMenuPresenter(int itemLayoutRes, int themeRes) {
        this.itemLayout = itemLayoutRes;
        this.themeRes = themeRes;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        // A non-zero theme wraps the given context and always makes a fresh inflater. Otherwise
        // the context is replaced only if one already exists. After the two-argument constructor
        // with themeRes 0, both the context and the inflater stay unset.
        if (this.themeRes != 0) {
            this.context = new ContextThemeWrapper(context, this.themeRes);
            this.inflater = LayoutInflater.from(this.context);
        } else if (this.context != null) {
            this.context = context;
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(this.context);
            }
        }

        this.menu = menu;
        // Refreshing recomputes the expanded index against the newly bound menu.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    public MenuView getMenuView(ViewGroup root) {
        // The list is built once and later calls return the same view. Its adapter is shared with
        // getAdapter, so both see the same data.
        if (this.listView == null) {
            this.listView = (ExpandedMenuView)this.inflater.inflate(R.layout.abc_expanded_menu_layout, root, false);
            if (this.adapter == null) {
                this.adapter = this.new MenuAdapter();
            }

            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(this);
        }

        return this.listView;
    }

    public ListAdapter getAdapter() {
        if (this.adapter == null) {
            this.adapter = this.new MenuAdapter();
        }

        return this.adapter;
    }

    @Override
    public void updateMenuView(boolean cleared) {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void setCallback(MenuPresenter.Callback cb) {
        this.callback = cb;
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // Returning false leaves an empty submenu for the menu to handle. Otherwise the popup is
        // anchored on the list view, and the callback is told after the popup shows.
        if (!subMenu.hasVisibleItems()) {
            return false;
        } else {
            (new MenuPopupHelper(this.context, subMenu, this.listView)).show();
            if (this.callback != null) {
                this.callback.onOpenSubMenu(subMenu);
            }

            return true;
        }
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (this.callback != null) {
            this.callback.onCloseMenu(menu, allMenusAreClosing);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter maps the list position to the menu item, skipping the offset and the
        // expanded item; the action is performed with flags 0.
        this.menu.performItemAction(this.adapter.getItemAt(position), this, 0);
    }

    public void saveInstanceState(Bundle outState) {
        SparseArray<Parcelable> viewStates = new SparseArray();
        if (this.listView != null) {
            this.listView.saveHierarchyState(viewStates);
        }

        // An empty array is stored when no list exists yet, so restoring finds a present but empty
        // state.
        outState.putSparseParcelableArray("android:menu:list", viewStates);
    }

    public void restoreInstanceState(Bundle state) {
        SparseArray<Parcelable> viewStates = state.getSparseParcelableArray("android:menu:list");
        // Only the array is null-checked. A saved array is applied straight to listView, so
        // getMenuView must have run first.
        if (viewStates != null) {
            this.listView.restoreHierarchyState(viewStates);
        }

    }

    @Override
    public int getId() {
        return this.presenterId;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Returns null until getMenuView has built the list, so nothing is saved before then.
        if (this.listView == null) {
            return null;
        } else {
            Bundle state = new Bundle();
            this.saveInstanceState(state);
            return state;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the Bundle produced by onSaveInstanceState.
        this.restoreInstanceState((Bundle)state);
    }

    @Override
    public boolean flagActionItems() {
        // This presenter never promotes an item to an action item, and the two methods below
        // decline to expand or collapse action views.
        return false;
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    /**
     * Adapter over the menu's non-action items, minus itemOffset leading items and minus the
     * expanded item. Every call reads the live list, so notifyDataSetChanged must be called after
     * the menu changes.
     */
    class MenuAdapter extends BaseAdapter {
        /**
         * Index of the expanded item in the full non-action list, or -1 when no item is expanded.
         */
        private int expandedIndex = -1;

        @Override
        public Object getItem(int position) {
            return this.getItemAt(position);
        }

        public MenuAdapter() {
            this.updateExpandedIndex();
        }

        @Override
        public int getCount() {
            ArrayList<MenuItemImpl> items = ListMenuPresenter.this.menu.getNonActionItems();
            int count = items.size() - ListMenuPresenter.this.itemOffset;
            // Example: 6 items, an offset of 1 and one expanded item give 6 - 1 - 1 = 4 rows.
            return this.expandedIndex < 0 ? count : count - 1;
        }

        public MenuItemImpl getItemAt(int position) {
            ArrayList<MenuItemImpl> items = ListMenuPresenter.this.menu.getNonActionItems();
            position += ListMenuPresenter.this.itemOffset;
            // expandedIndex counts from the full list, so it is compared after the offset is
            // added. With offset 0 and expandedIndex 2, positions 0 and 1 map unchanged and
            // position 2 maps to item 3.
            if (this.expandedIndex >= 0 && position >= this.expandedIndex) {
                ++position;
            }

            return (MenuItemImpl)items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever the menu's items shift.
            return (long)position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates itemLayout only for new rows.
            if (convertView == null) {
                convertView = ListMenuPresenter.this.inflater.inflate(ListMenuPresenter.this.itemLayout, parent, false);
            }

            // itemLayout must inflate a view that implements MenuView.ItemView, or this cast
            // throws.
            MenuView.ItemView itemView = (MenuView.ItemView)convertView;
            // Each row is rebound to its current item with menu type 0.
            itemView.initialize(this.getItemAt(position), 0);
            return convertView;
        }

        void updateExpandedIndex() {
            // Items are matched by identity and the first match wins. With no expanded item, or
            // none found in the list, the index resets to -1.
            MenuItemImpl expandedItem = ListMenuPresenter.this.menu.getExpandedItem();
            if (expandedItem != null) {
                ArrayList<MenuItemImpl> items = ListMenuPresenter.this.menu.getNonActionItems();
                int count = items.size();

                for(int i = 0; i < count; ++i) {
                    MenuItemImpl item = (MenuItemImpl)items.get(i);
                    if (item == expandedItem) {
                        this.expandedIndex = i;
                        return;
                    }
                }
            }

            this.expandedIndex = -1;
        }

        @Override
        public void notifyDataSetChanged() {
            // The index is recomputed before observers are notified, so getCount and getItemAt
            // agree with the rows they redraw.
            this.updateExpandedIndex();
            super.notifyDataSetChanged();
        }
    }
}
