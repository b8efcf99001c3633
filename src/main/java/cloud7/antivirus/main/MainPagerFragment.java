/*
 * Hosts the three-tab ViewPager of the main screen and acts as the presenter its tab fragments
 * talk to, since the pager adapter is built with this fragment. Data requests go to a
 * MainPresenter, which is given this fragment as its listener, and each result callback that comes
 * back is passed on to the tab fragment stored under a fixed index in ScanPagerAdapter's static
 * fragment cache. The real-time protection flag lives in shared preferences and is mirrored in
 * protectionStatus. Each change starts or stops AppInstalledService and then pushes the state to
 * all three tabs.
 */
package cloud7.antivirus.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.BaseFragment;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.adapters.ScanPagerAdapter;
import cloud7.antivirus.control.SettingsRepositoryImpl;
import cloud7.antivirus.model.AlarmDataModel;
import cloud7.antivirus.model.ScanState;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.model.ProtectionState;
import cloud7.antivirus.realtime.AppInstalledService;

import java.util.List;

public class MainPagerFragment extends BaseFragment implements MainContracts.Presenter, ScanCallbacks.ScanListener {

    private static final String TAG = MainPagerFragment.class.getSimpleName();

    /**
     * Built in onCreateView, so the delegating Presenter methods below need a view to have been
     * created first.
     */
    private MainPresenter presenter;

    public static MainPagerFragment newInstance() {
        MainPagerFragment pagerFragment = new MainPagerFragment();
        return pagerFragment;
    }

    private ViewPager viewPager;
    /**
     * Index of the page shown, or -1 before any page has been selected; onResume treats -1 the
     * same as tab 1.
     */
    private int currentTab = -1;
    /**
     * Starts from a default ProtectionState and takes the stored flag in onCreateView only when
     * the license is valid. This same object is handed to every tab by dispatchProtectionState.
     */
    private ProtectionState protectionStatus = new ProtectionState();

    private ScanPagerAdapter pagerAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Because the instance is retained, currentTab and protectionStatus survive a
        // configuration change while the view is rebuilt.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // With a valid license, the stored flag (true when never written) decides on each view
        // creation whether AppInstalledService is started or stopped. Without a valid license
        // neither call is made and protectionStatus keeps its default.
        if (AVApplication.isLicenseValid()) {
            SharedPreferences prefs = AVApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
            boolean activeProtection = prefs.getBoolean("active_protection", true);
            protectionStatus.setEnabled(activeProtection);
            if (!activeProtection) {
                Intent mServiceIntent = new Intent(getActivity(), AppInstalledService.class);
                getActivity().stopService(mServiceIntent);
            } else {
                Intent mServiceIntent = new Intent(getActivity(), AppInstalledService.class);
                getActivity().startService(mServiceIntent);
            }
        }

        // Passing this fragment as the second argument lets the presenter's results come back
        // through the ScanListener methods below.
        presenter = new MainPresenter(SettingsRepositoryImpl.getInstance(), this);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter is given this fragment as presenter, which is how the tab fragments reach
        // the request methods below.
        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //not used
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the tab index, then the bottom navigation, then every tab's
                // protection display, so the newly shown tab reflects the current state.
                currentTab = position;
                syncActivityTab(position);
                dispatchProtectionState();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


        // A tag argument other than -1 is a one-time request to open a given tab. It is reset to
        // -1 at the end so later resumes fall back to restoring currentTab.
        if (getArguments() == null || (int) getArguments().get("tag") == -1) {
            //Normal start
            if (currentTab == -1) {
                syncActivityTab(1);
                selectTab(1);
            } else if (currentTab == 1) {
                syncActivityTab(1);
                selectTab(1);
            } else if (currentTab == 0) {
                syncActivityTab(0);
                selectTab(0);
            } else if (currentTab == 2) {
                syncActivityTab(2);
                selectTab(2);
            }
        } else {
            int mode = (int) getArguments().get("tag");
            // Tag numbering differs from page numbering: tag 0 opens page 1, tag 1 opens page 0,
            // and any other tag opens page 2.
            if (mode == 0) {
                syncActivityTab(1);
                selectTab(1);
            } else if (mode == 1) {
                syncActivityTab(0);
                selectTab(0);

            } else {
                syncActivityTab(2);
                selectTab(2);
            }
            getArguments().putInt("tag", -1);
        }

    }

    /**
     * Pages and navigation items are ordered differently: page 0 selects item 1, page 1 selects
     * item 0, and any other page selects item 2. The cast requires the host activity to be a
     * MainActivity.
     */
    public void syncActivityTab(int position) {
        if (position == 0) {
            ((MainActivity) getActivity()).setNavigationSelectedItem(1);
        } else if (position == 1) {
            ((MainActivity) getActivity()).setNavigationSelectedItem(0);

        } else {
            ((MainActivity) getActivity()).setNavigationSelectedItem(2);
        }
    }

    @Override
    public void selectTab(int number) {
        // Assigning currentTab here, as well as in onPageSelected, keeps the index right even when
        // no page-change event follows, for example when the page was already current.
        viewPager.setCurrentItem(number);
        currentTab = number;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private ScanPagerAdapter createPagerAdapter() {
        return new ScanPagerAdapter(this.getActivity(), this.getChildFragmentManager(), this);
    }

    /**
     * The schedule, engine, folder and scan-state requests are passed straight to the
     * MainPresenter, and their results return through the callbacks further down.
     */
    @Override
    public void saveSchedule(AlarmDataModel schedule) {
        presenter.saveSchedule(schedule);
    }

    @Override
    public void loadSchedule() {
        presenter.loadSchedule();
    }

    @Override
    public void updateEngine() {
        presenter.updateEngine();
    }

    @Override
    public void listFolder(FileItem folder) {
        presenter.listFolder(folder);
    }

    @Override
    public void saveScanState(ScanState state) {
        presenter.saveScanState(state);
    }

    @Override
    public void loadScanState() {
        presenter.loadScanState();
    }

    @Override
    public void toggleProtection() {
        // Example: with the stored flag true or never written, this writes false, marks
        // protectionStatus disabled and stops AppInstalledService; the next call writes true and
        // starts the service again. commit writes synchronously, so the flag is stored before the
        // service changes.
        SharedPreferences prefs = AVApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean activeProtection = prefs.getBoolean("active_protection", true);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("active_protection", !activeProtection);
        editor.commit();
        protectionStatus.setEnabled(!activeProtection);

        if (activeProtection) {
            Intent mServiceIntent = new Intent(getActivity(), AppInstalledService.class);
            getActivity().stopService(mServiceIntent);
        } else {
            Intent mServiceIntent = new Intent(getActivity(), AppInstalledService.class);
            getActivity().startService(mServiceIntent);
        }

        // Every tab then redraws its protection display from the updated protectionStatus.
        dispatchProtectionState();
    }

    @Override
    public ProtectionState getProtectionState() {
        // Returns the object this fragment mutates rather than a snapshot, so a holder of the
        // reference sees later toggles.
        return protectionStatus;
    }

    @Override
    public void showLoading() {
        // A callback is dropped unless the cache has the key and its entry still refers to an
        // object. Loading, folder and scan-state callbacks go to tab 2. Schedule callbacks go to
        // tab 0. Update progress goes to tabs 1 and 0.
        if (ScanPagerAdapter.getFragmentCache().containsKey(2))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(2).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(2)
                        .get()).showLoading();
    }

    @Override
    public void hideLoading() {
        if (ScanPagerAdapter.getFragmentCache().containsKey(2))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(2).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(2)
                        .get()).hideLoading();
    }

    /**
     * Tab 1 and tab 0 are each checked on their own, so a tab missing from the cache does not stop
     * the other from being told.
     */
    @Override
    public void showUpdateProgress() {
        if (ScanPagerAdapter.getFragmentCache().containsKey(1))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(1).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(1)
                        .get()).showUpdateProgress();

        if (ScanPagerAdapter.getFragmentCache().containsKey(0))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(0).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(0)
                        .get()).showUpdateProgress();
    }

    @Override
    public void hideUpdateProgress() {
        if (ScanPagerAdapter.getFragmentCache().containsKey(1))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(1).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(1)
                        .get()).hideUpdateProgress();

        if (ScanPagerAdapter.getFragmentCache().containsKey(0))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(0).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(0)
                        .get()).hideUpdateProgress();
    }

    @Override
    public void onScheduleSaved(int dayCount) {
        if (ScanPagerAdapter.getFragmentCache().containsKey(0))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(0).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(0)
                        .get()).onScheduleSaved(dayCount);
    }

    @Override
    public void onScheduleLoaded(AlarmDataModel schedule) {
        if (ScanPagerAdapter.getFragmentCache().containsKey(0))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(0).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(0)
                        .get()).onScheduleLoaded(schedule);
    }

    @Override
    public void onFolderListed(List<FileItem> children) {
        if (ScanPagerAdapter.getFragmentCache().containsKey(2))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(2).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(2)
                        .get()).onFolderListed(children);
    }

    @Override
    public void onScanStateSaved(int count) {
        if (ScanPagerAdapter.getFragmentCache().containsKey(2))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(2).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(2)
                        .get()).onScanStateSaved(count);
    }

    @Override
    public void onScanStateLoaded(ScanState state) {
        if (ScanPagerAdapter.getFragmentCache().containsKey(2))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(2).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(2)
                        .get()).onScanStateLoaded(state);
    }

    /**
     * Returns true when the press is consumed here. Example: on tab 0 a press selects tab 1 and
     * returns true, and a second press, now on tab 1, goes to the default handling. On tab 2 with
     * no live cached fragment, the second branch applies and tab 1 is selected.
     */
    @Override
    public boolean onBackPressed() {
        //if on tab 2, let its fragment handle its own sub pages first
        if (currentTab == 2 &&
                ScanPagerAdapter.getFragmentCache().containsKey(2) &&
                ScanPagerAdapter.getFragmentCache().get(2).get() != null) {

            // The press counts as consumed whether or not the tab 2 fragment handled it.
            boolean isSubPage = ((MainContracts.MainView) ScanPagerAdapter.getFragmentCache().get(2).get()).handlesBackPress();

            //otherwise go back to home tab
            if (!isSubPage) {
                selectTab(1);
            }

            return true;

        } else if (currentTab != 1) {
            selectTab(1);
            return true;
        } else {
            //otherwise fall back to the default handling
            return super.onBackPressed();
        }
    }


    /**
     * Sends the same protectionStatus object to tabs 1, 0 and 2 in that order, skipping any index
     * that is absent from the cache or whose reference has been cleared.
     */
    private void dispatchProtectionState() {
        if (ScanPagerAdapter.getFragmentCache().containsKey(1))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(1).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(1)
                        .get()).onProtectionStateChanged(protectionStatus);

        if (ScanPagerAdapter.getFragmentCache().containsKey(0))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(0).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(0)
                        .get()).onProtectionStateChanged(protectionStatus);

        if (ScanPagerAdapter.getFragmentCache().containsKey(2))
            if (ScanPagerAdapter
                    .getFragmentCache()
                    .get(2).get() != null)
                ((MainContracts.MainView) ScanPagerAdapter
                        .getFragmentCache()
                        .get(2)
                        .get()).onProtectionStateChanged(protectionStatus);
    }
}
