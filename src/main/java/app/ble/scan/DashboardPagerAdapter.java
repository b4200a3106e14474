package app.ble.scan;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.ble.scan.cpw;
import app.ble.scan.jk;
import app.ble.scan.jo;

/**
 * Serves fragments in the order addFragment added them.
 */
public final class DashboardPagerAdapter extends jo {

    private final List<BaseFragment> fragments = new ArrayList<>();

    public DashboardPagerAdapter(jk supportFragmentManager) {
        super(supportFragmentManager);
        cpw.b(supportFragmentManager, "fragmentManager");
    }

    @Override
    public Fragment a(int position) {
        // A position outside 0 to size-1 throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int b() {
        // The count follows the list, so fragments added later are counted too.
        return fragments.size();
    }

    public final void addFragment(BaseFragment fragment) {
        cpw.b(fragment, "fragment");
        this.fragments.add(fragment);
    }

}
