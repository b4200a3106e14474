/*
 * Serves pager pages from a list of fragments filled through addFragment, in the order added; the
 * page count is the list size.
 */
package app.ble.scan;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
public final class DashboardPagerAdapter extends FragmentPagerAdapter {

    /**
     * Each fragment's position is its index in this list.
     */
    private final List<BaseFragment> fragments = new ArrayList<>();

    public DashboardPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        Intrinsics.checkParameterIsNotNull(supportFragmentManager, "fragmentManager");
    }

    @Override
    public Fragment getItem(int position) {
        // A position at or past the list size throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public final void addFragment(BaseFragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.fragments.add(fragment);
    }

}
