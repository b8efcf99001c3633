/*
 * Drives the home tab of the main pager. It shows the chosen scan type, starts an on-demand scan,
 * opens the last report, triggers engine updates and toggles real-time protection, all through the
 * presenter held by BaseMainFragment. On the first view creation recorded in shared preferences,
 * it also checks the activation state, which may record a trial start, open the activation dialogs
 * or show a trial banner. The protection icon and text come from the license check and the
 * presenter's protection state, and are redrawn whenever the pager dispatches a new state.
 */
package cloud7.antivirus.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.dialogs.ActivationCodeDialog;
import cloud7.antivirus.dialogs.ScanTypeDialog;
import cloud7.antivirus.dialogs.TrialStartedDialog;
import cloud7.antivirus.model.ActivationState;
import cloud7.antivirus.model.ProtectionState;
import cloud7.antivirus.retrofit.ActivationClient;
import cloud7.antivirus.scanprogress.ScanProgressFragment;
import cloud7.antivirus.scanreport.ScanReportFragment;

public class StartFragment extends BaseMainFragment {

    private static final String TAG = StartFragment.class.getSimpleName();

    public static StartFragment newInstance() {
        StartFragment startFragment = new StartFragment();
        return startFragment;
    }


    /**
     * The fields below are filled when onCreateView binds the view and set back to null by unbind
     * in onDestroyView, so they are usable only while the view exists.
     */
    @BindView(R.id.select_scan_type)
    LinearLayout selectScanType;
    @BindView(R.id.current_scan_type_view)
    TextView currentScanTypeView;
    @BindView(R.id.start_scan_button)
    TextView startScanButton;
    @BindView(R.id.update_button)
    LinearLayout updateButton;
    @BindView(R.id.scan_report_button)
    LinearLayout scanReportButton;

    @BindView(R.id.app_enabled_button)
    LinearLayout appEnabledButton;

    @BindView(R.id.update_image)
    ImageView updateImage;

    @BindView(R.id.update_progressbar)
    ProgressBar updateProgress;

    @BindView(R.id.app_enabled_state_icon)
    ImageView serviceStatusImage;

    @BindView(R.id.app_enabled_state_text)
    TextView serviceStatusText;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        // The binder is kept so that onDestroyView can release the views and their click
        // listeners.
        unbinder = ButterKnife.bind(this, view);

        // The label always starts at the on-demand text, code 1, whatever was picked before.
        updateScanTypeLabel(1);
        SharedPreferences prefs = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // issued_warning is written right after the activation check, so the check runs only on
        // the first view creation while that preference is absent or false.
        if (!prefs.getBoolean("issued_warning", false)) {

            startTrialIfNeeded();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("issued_warning", true);
            editor.commit();
        }

        // If the presenter has not been set yet, only the license part of the status is applied
        // and the icon keeps its layout default.
        updateServiceStatus();

        return view;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Codes: 1 is on demand, 0 is automatic period, and any other value, 2 included, is file and
     * folder scan.
     */
    private void updateScanTypeLabel(int scanType) {
        if (scanType == 1) { //on demand
            currentScanTypeView.setText(getActivity().getResources().getString(R.string.scan_on_demand));

        } else if (scanType == 0) { //Automatic period
            currentScanTypeView.setText(getActivity().getResources().getString(R.string.automatic_period_scan));
        } else { //file and folder scan
            currentScanTypeView.setText(getActivity().getResources().getString(R.string.file_and_folder_scan));
        }
    }

    @OnClick(R.id.select_scan_type)
    public void openSelectDialog() {
        int coordinates[] = new int[2];
        currentScanTypeView.getLocationInWindow(coordinates);
        // The dialog is placed at the label's vertical position in the window, shifted down by 3
        // pixels.
        int y = coordinates[1] + 3;
        final ScanTypeDialog dialog = new ScanTypeDialog(getActivity(), y);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                ScanTypeDialog d = (ScanTypeDialog) dialogInterface;
                // -1 means the dialog closed without a choice. A chosen type is also used as the
                // pager index to open, and the label is then set back to on demand right away. An
                // exception, such as one from a presenter that was never set, is printed and the
                // dialog closes with no further effect.
                if (d.getScanType() != -1) {
                    try {
                        updateScanTypeLabel(d.getScanType());
                        getPresenter().selectTab(d.getScanType());
                        updateScanTypeLabel(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();
    }

    @OnClick(R.id.start_scan_button)
    public void startScanning() {
        if (AVApplication.isLicenseValid()) {
            // The static pendingScanStart flag is set before the progress screen is shown with
            // argument 1. Without a valid license, only a short toast appears.
            ScanProgressFragment.pendingScanStart = true;
            ((MainActivity) getActivity()).getNavigator().showAnimated(ScanProgressFragment.newInstance(1));
        } else {
            Toast.makeText(getActivity(), R.string.trial_expired, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.scan_report_button)
    public void goToLastReport() {
        ((MainActivity) getActivity()).getNavigator().showAnimated(ScanReportFragment.newInstance());
    }

    @OnClick(R.id.update_button)
    public void updateAvEngine() {
        // The update image is hidden while showUpdateProgress is in effect, so a click during an
        // update does not start another one.
        if (updateImage.getVisibility() == View.VISIBLE) {
            getPresenter().updateEngine();
        }
    }

    @OnClick(R.id.app_enabled_button)
    public void toggleRealTimeService() {
        // The presenter stores the new flag and then dispatches it back to
        // onProtectionStateChanged here, which redraws the status.
        getPresenter().toggleProtection();
    }

    @Override
    public void showUpdateProgress() {
        // The views are null after unbind, so a progress callback that arrives once the view is
        // gone does nothing.
        if (updateImage != null && updateProgress != null) {
            updateImage.setVisibility(View.INVISIBLE);
            updateProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideUpdateProgress() {
        if (updateImage != null && updateProgress != null) {
            updateImage.setVisibility(View.VISIBLE);
            updateProgress.setVisibility(View.INVISIBLE);
        }
    }

    private void updateServiceStatus() {
        if (!AVApplication.isLicenseValid()) {
            serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R.drawable.icon_disabled));
            serviceStatusText.setText(R.string.ap_disabled);
            appEnabledButton.setEnabled(false);
        } else {
            appEnabledButton.setEnabled(true);
            // The presenter's state is used only when both the presenter and its state are
            // non-null.
            if (getPresenter() != null && getPresenter().getProtectionState() != null) {
                if (!getPresenter().getProtectionState().isEnabled()) {
                    serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R.drawable.icon_disabled));
                    serviceStatusText.setText(R.string.ap_disabled);
                } else {
                    //state on
                    serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R.drawable.icon_apenabled));
                    serviceStatusText.setText(R.string.ap_enabled_button);
                }

            }
        }
    }

    @Override
    public void onProtectionStateChanged(ProtectionState state) {
        // Follows the same drawing rules as updateServiceStatus but uses the passed state. Any
        // exception, such as a NullPointerException from views cleared by unbind, is swallowed, so
        // a late dispatch does nothing.
        try {
            if (!AVApplication.isLicenseValid()) {
                serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R.drawable.icon_disabled));
                serviceStatusText.setText(R.string.ap_disabled);
                appEnabledButton.setEnabled(false);
            } else {
                appEnabledButton.setEnabled(true);
                if (state.isEnabled()) {
                    serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R.drawable.icon_apenabled));
                    serviceStatusText.setText(R.string.ap_enabled_button);
                } else {
                    serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R.drawable.icon_disabled));
                    serviceStatusText.setText(R.string.ap_disabled);
                }
            }
        } catch (Exception ex) {
        }
    }

    private void startTrialIfNeeded() {

        ActivationState activationState = AVApplication.getActivationState();

        // Only a first launch with an expired state at level 14 starts a trial. It sets
        // first_time_in to false so isFirstLaunch is false from then on, stores the current time
        // as trial_start and shows the trial dialog. Other expired states show the trial banner
        // for their level, subscribed and code-activated states only clear the not-activated flag,
        // STATE_NONE shows the banner with -1 and sets the flag, and any other option changes
        // nothing.
        if (isFirstLaunch() &&
                activationState.getOption() == ActivationState.STATE_EXPIRED &&
                activationState.getLevel() == 14) {
            SharedPreferences prefs = AVApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_time_in", false);
            editor.putLong("trial_start", System.currentTimeMillis());
            editor.commit();
            showActivationDialog();
            AVApplication.setNotActivated(false);
        } else if (activationState.getOption() == ActivationState.STATE_EXPIRED) {
            AVApplication.setNotActivated(false);
            selectMainTab(activationState.getLevel());
        } else if (activationState.getOption() == ActivationState.STATE_SUBSCRIBED) {
            AVApplication.setNotActivated(false);
        } else if (activationState.getOption() == ActivationState.STATE_CODE_ACTIVATED) {
            AVApplication.setNotActivated(false);
        } else if (activationState.getOption() == ActivationState.STATE_NONE) {
            selectMainTab(-1);
            AVApplication.setNotActivated(true);
        }

    }


    private void showActivationDialog() {
        try {
            // Choosing to enter a code opens the code dialog, and a submitted code is sent to
            // ActivationClient.registerCode together with the device's ANDROID_ID. A failure while
            // building or showing the trial dialog is printed and skipped.
            TrialStartedDialog dialog = new TrialStartedDialog(getActivity(), new TrialStartedDialog.CodeRequestListener() {
                @Override
                public void onCodeRequested() {
                    new ActivationCodeDialog(getActivity(), new ActivationCodeDialog.ActivationListener() {
                        @Override
                        public void onCodeSubmitted(String code) {
                            String androidId = Settings.Secure.getString(getActivity().getContentResolver(),  Settings.Secure.ANDROID_ID);
                            new ActivationClient(getActivity()).registerCode(code, androidId);
                        }
                    }).show();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectMainTab(int tabNumber) {
        // The cast fails unless the activity is a MainActivity; that exception, like one from a
        // null activity, is only printed.
        try {
            ((MainActivity) getActivity()).showTrialBanner(tabNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean isFirstLaunch() {
        SharedPreferences prefs = AVApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        // Defaults to true until startTrialIfNeeded writes false.
        return prefs.getBoolean("first_time_in", true);
    }
}
