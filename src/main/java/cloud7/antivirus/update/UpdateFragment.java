/*
 * Shows definition and app version details, lets the user update definitions or open the app's
 * store page, and toggles a progress bar per section. Values arrive from UpdatePresenter through
 * the show callbacks, are cached in fields and are redrawn by refreshVersionTexts. Because the
 * instance is retained, onResume loads only the values still missing. Section 1 is definitions,
 * and any other section number is the app.
 */
package cloud7.antivirus.update;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cloud7.antivirus.BaseFragment;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.control.SettingsRepositoryImpl;

import java.util.Date;

public class UpdateFragment extends BaseFragment implements UpdateContract.UpdateView {

    private static final String TAG = UpdateFragment.class.getSimpleName();

    @BindView(R.id.text_first_line_1) TextView currentDefinitionVersion;
    @BindView(R.id.text_second_line_1) TextView definitionUpdateStatus;
    @BindView(R.id.text_first_line_2) TextView currentAppVersion;
    @BindView(R.id.text_second_line_2) TextView appUpdateStatus;
    @BindView(R.id.button_update_definitions) TextView definitionsUpdateButton;
    @BindView(R.id.button_update_app) TextView appUpdateButton;

    @BindView(R.id.progress_bar_1) ProgressBar definitionsProgress;
    @BindView(R.id.progress_bar_2) ProgressBar appProgress;

    private Unbinder unbinder;

    private UpdatePresenter presenter;

    // For storing values across orientation changes for example
    private String latestAppVersion;
    private String installedAppVersion;
    private String definitionVersion;
    private Date definitionDate;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the cached version fields across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_update, container, false);
        unbinder = ButterKnife.bind(this, view);
        presenter = new UpdatePresenter(SettingsRepositoryImpl.getInstance(), this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(6);

        // Definition info is reloaded if either its version or its date is missing.
        if (definitionDate == null || definitionVersion == null) {
            presenter.loadDefinitionInfo();
        }

        if (installedAppVersion == null) {
            presenter.loadInstalledAppVersion();
        }

        if (latestAppVersion == null) {
            presenter.loadLatestAppVersion();
        }
        // refresh the text views with the stored values
        refreshVersionTexts();
    }

    @Override
    public void showProgress(int section) {

        if (section == 1) {
            definitionsProgress.setVisibility(View.VISIBLE);
        } else {
            appProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress(int section) {

        if (section == 1) {
            // INVISIBLE hides the bar but keeps its space in the layout.
            definitionsProgress.setVisibility(View.INVISIBLE);
        } else {
            appProgress.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.button_update_definitions)
    public void updateDefinitions(View button) {
        // Runs on every tap; the presenter shows definition progress, and the reload triggered by
        // onDefinitionsUpdated hides it.
        presenter.downloadDefinitions();
    }

    @OnClick(R.id.button_update_app)
    public void updateApp(View button) {
        // Does nothing until both versions are known. The check is an exact string match, so "1.2"
        // and "1.2.0" count as different and lead to the store page.
        if (installedAppVersion != null && latestAppVersion != null) {
            if (installedAppVersion.equals(latestAppVersion)) {
                Toast.makeText(getActivity(),
                        "Latest version already installed", Toast.LENGTH_SHORT).show();
            } else {
                presenter.installUpdate();
            }
        }
    }

    @Override
    public void showLatestAppVersion(String version) {
        this.latestAppVersion = version;

        refreshVersionTexts();
    }

    @Override
    public void showInstalledAppVersion(String version) {
        this.installedAppVersion = version;

        refreshVersionTexts();
    }

    @Override
    public void showDefinitionInfo(String version, Date date) {
        this.definitionVersion = version;
        this.definitionDate = date;

        refreshVersionTexts();
    }

    @Override
    public void onDefinitionsUpdated(boolean updated) {
        // The success flag is ignored; definition info is reloaded either way, and its arrival
        // also hides the definitions progress bar.
        presenter.loadDefinitionInfo();
    }

    private void refreshVersionTexts() {

        try {
            // Missing values are shown as empty text until the presenter delivers them.
            String shownAppVersion = installedAppVersion == null ? "" : installedAppVersion;
            String shownDefinitionVersion = definitionVersion == null ? "" : definitionVersion;

            currentDefinitionVersion.setText(getString(R.string.definition_version) + shownDefinitionVersion);
            definitionUpdateStatus.setText(getString(R.string.definition_last_update) + formatDefinitionAge());

            // use a different color for the version part of the text
            String versionText = getString(R.string.version_text) + shownAppVersion;
            Spannable spannable = new SpannableString(versionText);
            // The colour span runs from the first occurrence of the version to the end; with a
            // label of "Version " and version "2.1", it covers characters 8 to 11.
            spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorAccent)),
                    versionText.indexOf(shownAppVersion), versionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentAppVersion.setText(spannable);

            // Update status changes only once both versions are known; until then the text keeps
            // its previous value.
            if (latestAppVersion != null && installedAppVersion != null) {
                if (latestAppVersion.equals(installedAppVersion)) {
                    appUpdateStatus.setText(R.string.update_status_installed);

                } else {
                    appUpdateStatus.setText(R.string.update_status_not_installed);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Age in whole days, truncated: 36 hours gives 1 plus the days suffix, while 20 hours gives
     * the "today" text, as does a date in the future; without a date the unknown text is returned.
     */
    private String formatDefinitionAge() {
        Date today = new Date();
        String result = getString(R.string.update_unknown);

        if (definitionDate != null) {
            long defDifference = today.getTime() - definitionDate.getTime();
            long defDays = defDifference / 1000 / 60 / 60 / 24;

            result = defDays > 0 ? String.valueOf(defDays) + getString(R.string.days_suffix)
                    : getString(R.string.today);
        }

        return result;
    }
}
