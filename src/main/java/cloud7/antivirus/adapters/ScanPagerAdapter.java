/*
 * Supplies the three pages of the main scan pager. It builds a new fragment for each requested
 * position, gives it the shared presenter and records it in a static cache keyed by position. The
 * cache holds weak references, so code reading getFragmentCache may find an entry whose fragment
 * is gone and must check get() for null.
 */
package cloud7.antivirus.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cloud7.antivirus.main.BaseMainFragment;
import cloud7.antivirus.main.FileAndFolderScanFragment;
import cloud7.antivirus.main.MainContracts;
import cloud7.antivirus.main.ScheduledScanFragment;
import cloud7.antivirus.main.StartFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ScanPagerAdapter extends FragmentPagerAdapter {

    private static final String logTag = ScanPagerAdapter.class.getSimpleName();
    /**
     * Static, so it is shared by every adapter instance and outlives them. Each createFragment for
     * a position replaces that position's entry.
     */
    private static HashMap<Integer, WeakReference<MainContracts.MainView>> fragmentCache = new HashMap<>();
    private final MainContracts.Presenter listener;
    private Context context = null;

    public ScanPagerAdapter(Context context, FragmentManager fm, MainContracts.Presenter listener) {
        super(fm);
        this.context = context;
        this.listener = listener;
    }

    public static HashMap<Integer, WeakReference<MainContracts.MainView>> getFragmentCache() {
        return fragmentCache;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        // Matches createFragment, which builds fragments only for positions 0 to 2.
        return 3;
    }


    // page 0: scheduled scan, page 1: start, page 2: file and folder scan
    public BaseMainFragment createFragment(int position) {
        BaseMainFragment fragment = null;
        if (position == 1) {
            fragment = StartFragment.newInstance();
            fragmentCache.put(1, new WeakReference<MainContracts.MainView>(fragment));
        }
        if (position == 0) {
            fragment = ScheduledScanFragment.newInstance();
            fragmentCache.put(0, new WeakReference<MainContracts.MainView>(fragment));
        }
        if (position == 2) {
            fragment = FileAndFolderScanFragment.newInstance();
            fragmentCache.put(2, new WeakReference<MainContracts.MainView>(fragment));
        }
        // Every page gets the same presenter that was passed to the constructor.
        fragment.setPresenter(listener);
        return fragment;
    }

}
