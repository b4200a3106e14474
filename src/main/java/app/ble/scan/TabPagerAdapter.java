/*
 * Feeds a fragment pager from a list of title, icon and fragment entries. addTab appends to the
 * list, and getItem, getCount and getPageTitle all read it by position, so page order follows
 * insertion order. createTabView inflates a custom tab layout for one position and fills its title
 * and icon from the matching entry.
 */
package app.ble.scan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanlero.hp.R;
import com.lanlero.shared.customviews.textview.ConsensusTextView;
import com.lanlero.shared.reusable.components.GTImageView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Starts empty in the constructor and only grows through addTab, so a position stays valid
     * once its tab is added.
     */
    private final List<TabItem> tabs;

    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException for a position at or beyond the number of added tabs.
        return (this.tabs.get(position)).getFragment();
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    /**
     * The list does not check equals, so adding the same entry twice makes two pages.
     */
    public final void addTab(String title, int icon, Fragment fragment) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.tabs.add(new TabItem(title, icon, fragment));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((TabItem)this.tabs.get(position)).getTitle();
    }

    public final View createTabView(int position, ViewGroup parentView) {
        Intrinsics.checkParameterIsNotNull(parentView, "parentView");
        // attachToRoot is false, so the view comes back unattached; parentView only supplies the
        // context and layout params.
        View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.custom_tab_exercise, parentView, false);
        TabItem tabItem = this.tabs.get(position);
        View foundView = itemView.findViewById(R.id.tabItemTitle);
        // These checks throw IllegalStateException if the layout lacks either id, before the casts
        // run.
        Intrinsics.checkExpressionValueIsNotNull(foundView, "itemView.findViewById(R.id.tabItemTitle)");
        ConsensusTextView tabItemTitleTextView = (ConsensusTextView)foundView;
        foundView = itemView.findViewById(R.id.tabItemIcon);
        Intrinsics.checkExpressionValueIsNotNull(foundView, "itemView.findViewById(R.id.tabItemIcon)");
        GTImageView tabItemIcon = (GTImageView)foundView;
        tabItemTitleTextView.setText(tabItem.getTitle());
        tabItemIcon.setImageResource(tabItem.getIcon());
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        return itemView;
    }

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.tabs = (List)(new ArrayList());
    }

    /**
     * Holds one tab; equals and hashCode compare all three fields.
     */
    public static final class TabItem {
        private final String title;
        private final int icon;
        private final Fragment fragment;

        public final String getTitle() {
            return this.title;
        }

        public final int getIcon() {
            return this.icon;
        }

        public final Fragment getFragment() {
            return this.fragment;
        }

        public TabItem(String title, int icon, Fragment fragment) {
            Intrinsics.checkParameterIsNotNull(title, "title");
            Intrinsics.checkParameterIsNotNull(fragment, "fragment");
            this.title = title;
            this.icon = icon;
            this.fragment = fragment;
        }

        @Override
        public boolean equals(Object other) {
            // The same instance returns true at once; otherwise only another TabItem with an equal
            // title, icon and fragment matches.
            if(this != other) {
                if(other instanceof TabItem) {
                    TabItem otherItem = (TabItem)other;
                    return Intrinsics.areEqual(this.title, otherItem.title) && this.icon == otherItem.icon && Intrinsics.areEqual(this.fragment, otherItem.fragment);
                }

                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // The hash is (titleHash*31 + icon)*31 + fragmentHash; for example, title hash 0, icon
            // 5 and fragment hash 2 give (0+5)*31+2 = 157.
            int result = this.title != null ? this.title.hashCode() : 0;
            result = (result * 31 + this.icon) * 31;
            Fragment currentFragment = this.fragment;
            result += currentFragment != null ? currentFragment.hashCode() : 0;
            return result;
        }

        @Override
        public String toString() {
            return "TabItem(title=" + this.title + ", icon=" + this.icon + ", fragment=" + this.fragment + ")";
        }
    }
}
