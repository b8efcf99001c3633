/*
 * Lists installed apps for one risk category, or all of them, with a progress bar, a back button
 * and a button that opens the full list. newInstance stores the category in the arguments.
 * onCreateView reads it into currentCategory, builds a presenter on the CachedAppRepository
 * singleton and attaches an empty ApplicationAdapter that carries the selection listener. On each
 * resume the presenter loads apps for currentCategory and calls showProgress, hideProgress and
 * then showApps. showApps picks the title and description from currentCategory and hands the list
 * to the adapter. Tapping an app opens the details screen for its package.
 */
package cloud7.antivirus.privacylist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cloud7.antivirus.BaseFragment;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.adapters.ApplicationAdapter;
import cloud7.antivirus.control.CachedAppRepository;
import cloud7.antivirus.model.AppInfo;
import cloud7.antivirus.privacydetailslist.PrivacyDetailsListFragment;
import cloud7.antivirus.views.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class PrivacyListFragment extends BaseFragment implements PrivacyListContract.View {
    private static final String TAG = PrivacyListFragment.class.getSimpleName();
    /**
     * This is the argument key under which newInstance stores the category.
     */
    private static final String ARG_CATEGORY = "app_category";
    private int category;
    @BindView(R.id.page_title)
    TextView title;
    @BindView(R.id.page_description)
    TextView description;
    @BindView(R.id.go_back_button)
    ImageView goBack;
    @BindView(R.id.all_apps_button)
    TextView allAppsButton;
    @BindView(R.id.apps_list)
    RecyclerView appsList;
    @BindView(R.id.progress)
    ProgressBar progress;
    /**
     * The adapter is created empty in onCreateView, and showApps replaces its items.
     */
    ApplicationAdapter adapter;

    /**
     * The adapter calls this listener when an app is tapped, and it opens the details screen with
     * an animation, keyed by the app's package name.
     */
    OnAppSelectedListener appSelectedListener = new OnAppSelectedListener() {
        @Override
        public void onAppSelected(AppInfo appItem) {
            ((MainActivity) getActivity()).getNavigator().showAnimated(PrivacyDetailsListFragment.newInstance(appItem.getPackageName()));
        }
    };


    private Unbinder unbinder;
    private PrivacyListPresenter presenter;
    /**
     * This is read in onCreateView and drives both the presenter's filter and the choice of title
     * in showApps.
     */
    private int currentCategory;
    private OnListFragmentListener listener;

    public PrivacyListFragment() {
    }

    public static PrivacyListFragment newInstance(int category) {
        PrivacyListFragment fragment = new PrivacyListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getInt(ARG_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        presenter = new PrivacyListPresenter(this, CachedAppRepository.getInstance());
        // getArguments() is dereferenced without a null check, so the fragment must come from
        // newInstance. The default of -1 applies only when the key is absent, and it selects the
        // all-apps view.
        currentCategory = getArguments().getInt(ARG_CATEGORY, -1);
        appsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        DividerDecoration divider = new DividerDecoration(d);
        appsList.addItemDecoration(divider);
        adapter = new ApplicationAdapter(getContext(), new ArrayList<>(), appSelectedListener);
        appsList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This clears the bound view fields and click listeners set up in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, not just once when the view is first created.
        presenter.loadApps(currentCategory);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void showProgress() {
        // The progress bar is shown before the repository is queried and hidden just before
        // showApps.
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showApps(List<AppInfo> appList) {
        try {
            // Categories 0 to 3 map to the safe, low, medium and high risk texts. Any other value,
            // including -1, falls to the all-apps texts. For example, 2 shows the medium-risk
            // title.
            switch (currentCategory) {
                case 0:
                    title.setText(getActivity().getResources().getString(R.string.safe_apps_title));
                    description.setText(getActivity().getResources().getString(R.string.safe_apps_description));
                    break;
                case 1:
                    title.setText(getActivity().getResources().getString(R.string.low_risk_title));
                    description.setText(getActivity().getResources().getString(R.string.low_risk_description));
                    break;
                case 2:
                    title.setText(getActivity().getResources().getString(R.string.medium_risk_title));
                    description.setText(getActivity().getResources().getString(R.string.medium_risk_description));
                    break;
                case 3:
                    title.setText(getActivity().getResources().getString(R.string.high_risk_title));
                    description.setText(getActivity().getResources().getString(R.string.high_risk_description));
                    break;
                default:
                    title.setText(getActivity().getResources().getString(R.string.all_apps_title));
                    // Only the all-apps branch hides this button, so it stays visible for
                    // categories 0 to 3.
                    allAppsButton.setVisibility(View.GONE);
                    description.setText(getActivity().getResources().getString(R.string.all_apps_description));
            }
            Log.e(TAG, "setAppList: " + appList.size());
            adapter.setItems(appList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.all_apps_button)
    public void goToAllApps(View view) {
        // The value -1 reaches the default branch in showApps, and the presenter keeps every app
        // for it.
        PrivacyListFragment fragment = PrivacyListFragment.newInstance(-1);
        ((MainActivity) getActivity()).getNavigator().replace(fragment, true);

    }

    @OnClick(R.id.go_back_button)
    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        ((MainActivity) getActivity()).getNavigator().goBack();
        return true;
    }

    public interface OnListFragmentListener {
    }

    /**
     * The adapter uses this callback to report which app was tapped.
     */
    public interface OnAppSelectedListener {
        void onAppSelected(AppInfo appItem);
    }

}
