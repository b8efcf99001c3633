/*
 * Shows one installed app: its icon, label, risk score, an unknown-source warning and its
 * permission list, plus buttons to go back and to uninstall. newInstance stores the package name
 * in the arguments, and onCreate reads it back. onCreateView binds the views, builds a presenter
 * on the CachedAppRepository singleton and attaches an empty PermissionAdapter. On every resume
 * the presenter loads the app, and the result arrives in showDetails, which fills the views and
 * keeps the AppInfo. uninstall reads that stored AppInfo to choose which system screen to launch,
 * then marks the repository cache dirty and navigates back.
 */
package cloud7.antivirus.privacydetailslist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.BaseFragment;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.adapters.PermissionAdapter;
import cloud7.antivirus.control.CachedAppRepository;
import cloud7.antivirus.model.AppInfo;
import cloud7.antivirus.privacylist.PrivacyListFragment;
import cloud7.antivirus.views.DividerDecoration;

import java.util.ArrayList;

public class PrivacyDetailsListFragment extends BaseFragment implements PrivacyDetailsContract.View {
    /**
     * This is the argument key that newInstance writes and onCreate reads for the package name.
     */
    private static final String ARG_TEXT = "app";
    /**
     * The generated binding class assigns these view fields in onCreateView and sets them to null
     * in its unbind.
     */
    @BindView(R.id.details_app_icon)
    ImageView icon;

    @BindView(R.id.go_back_button)
    ImageView goBack;
    @BindView(R.id.details_app_name)
    TextView title;
    @BindView(R.id.no_permissions_warning)
    TextView noPermissionsWarning;
    @BindView(R.id.details_app_description)
    TextView description;
    @BindView(R.id.app_details_list)
    RecyclerView permissionsList;
    @BindView(R.id.uninstall_app)
    TextView uninstallButton;




    /**
     * This stays null when the fragment has no arguments, and onCreateView calls equalsIgnoreCase
     * on it, so the fragment must come from newInstance.
     */
    private String packageName;
    private PrivacyDetailsPresenter presenter;
    private Unbinder unbinder;
    private PrivacyListFragment.OnListFragmentListener listener;
    private PermissionAdapter permissionAdapter;
    /**
     * This is null until the first showDetails, and uninstall takes the ACTION_DELETE branch while
     * it is null.
     */
    private AppInfo appDetails;

    public PrivacyDetailsListFragment() {
    }

    /**
     * The argument is read back as the package name.
     */
    public static PrivacyDetailsListFragment newInstance(String app) {
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, app);

        PrivacyDetailsListFragment fragment = new PrivacyDetailsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            packageName = getArguments().getString(ARG_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_details_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        // A new presenter is built each time the view is created, and it is bound to this fragment
        // as the view.
        presenter = new PrivacyDetailsPresenter(this, CachedAppRepository.getInstance());
        permissionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        DividerDecoration divider = new DividerDecoration(d);
        permissionsList.addItemDecoration(divider);
        // The adapter starts with an empty list, and showDetails later replaces its content.
        permissionAdapter = new PermissionAdapter(getContext(), new ArrayList<>());
        permissionsList.setAdapter(permissionAdapter);
        // The uninstall button is hidden when the screen shows this application itself, with case
        // ignored in the comparison.
        if (packageName.equalsIgnoreCase(getContext().getPackageName())) {
            uninstallButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Details are reloaded on every resume, not just once when the view is first created.
        presenter.loadAppDetails(packageName);
    }

    @OnClick(R.id.uninstall_app)
    public void uninstall(View view) {
        String action;
        // A weight of exactly 0 opens the system app-details screen. For example, weight 0 leads
        // to the settings screen, while weight 3, or details not yet loaded, leads to
        // ACTION_DELETE for the package.
        if (appDetails != null && appDetails.getWeight() == 0) {
            action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS; //"android.settings.APPLICATION_DETAILS_SETTINGS"
        } else {
            action = Intent.ACTION_DELETE;
        }

        Intent intent = new Intent(action);
        // The activity is started from the application context rather than an Activity, so the
        // NEW_TASK flag is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package this screen was opened for, the label that the list screen passes in, so it
        // is known before the details arrive.
        intent.setData(Uri.parse("package:" + packageName));
        action = intent.getAction();
        AVApplication.getContext().startActivity(intent);
        // The static dirty flag is set as soon as the intent is launched, without waiting for the
        // outcome on the system screen.
        CachedAppRepository.dirty = true;
        ((MainActivity) getActivity()).getNavigator().goBack();
    }

    @OnClick(R.id.go_back_button)
    public void goBack(View view) {
        // This delegates to onBackPressed, so the button and the system back key take the same
        // path.
        onBackPressed();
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

    /**
     * Both progress callbacks are empty, so the presenter's show and hide calls have no visible
     * effect on this screen.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }


    @Override
    public void showDetails(AppInfo appDetails) {
        // The AppInfo is stored first, so uninstall can see it even if a later view update throws.
        this.appDetails = appDetails;
        try {
            icon.setImageDrawable(appDetails.getIcon());
            title.setText(appDetails.getLabel());
            // The text is the score label string followed directly by the rank value.
            String descriptionText = getContext().getString(R.string.score)
                    + appDetails.getRank();

            // The unknown-source warning is added only when there is no category and the weight is
            // non-zero. A weight of 0 never shows it.
            if (appDetails.getCategory() == null && appDetails.getWeight() != 0) {
                descriptionText = descriptionText + getString(R.string.app_from_unknown_source_warning);
            }

            description.setText(descriptionText);

            // Both branches pass the list to the adapter, and only the warning's visibility
            // differs. The warning appears when the presenter's sectioned list came out empty.
            if (appDetails.getEntries().size() > 0) {
                noPermissionsWarning.setVisibility(View.GONE);
                permissionAdapter.setPermissions(appDetails.getEntries());
            } else {
                noPermissionsWarning.setVisibility(View.VISIBLE);
                permissionAdapter.setPermissions(appDetails.getEntries());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        ((MainActivity) getActivity()).getNavigator().goBack();
        // Returning true reports that the back press was handled.
        return true;
    }
}
