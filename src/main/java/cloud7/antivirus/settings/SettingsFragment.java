/*
 * Shows and edits app settings: active protection, auto-update interval and interface language,
 * plus a confirmed reset of ignored threats. On each resume the presenter loads AppSettings and
 * calls showSettings. That method writes the values into the widgets and, on a later main-loop
 * pass, attaches the listeners that forward user changes to the presenter. Language is kept apart
 * from AppSettings under the key saved_locale in a private SharedPreferences file. It is restored
 * into the spinner when the view is built, and a changed choice stores the code and recreates the
 * activity.
 */
package cloud7.antivirus.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.BaseFragment;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.control.SettingsRepositoryImpl;
import cloud7.antivirus.model.AppSettings;

public class SettingsFragment extends BaseFragment implements SettingsContract.SettingsView {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    @BindView(R.id.ap_switch) SwitchCompat apSwitch;
    @BindView(R.id.au_dropdown) Spinner auSpinner;
    @BindView(R.id.languages_dropdown) Spinner languagesSpinner;
    @BindView(R.id.reset_ignored) TextView resetIgnoredButton;

    private SharedPreferences preferences;
    private Unbinder unbinder;
    private SettingsPresenter presenter;

    /**
     * True only while showSettings writes loaded values into the widgets.
     */
    private boolean applyingSettings;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, with its presenter and preferences fields, when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A fresh presenter is made for every new view, with this fragment as its view.
        presenter = new SettingsPresenter(SettingsRepositoryImpl.getInstance(), this);
        preferences = getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // Runs after binding because it sets languagesSpinner; the selection event it causes can
        // reach the language listener later, which is why that listener skips an unchanged code.
        restoreLocaleSelection();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(7);
        // Settings are reloaded on every resume, so showSettings and bindListeners run again each
        // time.
        presenter.loadSettings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind ButterKnife listeners
        unbinder.unbind();
    }

    /**
     * Left empty, so the presenter's loading calls have no visible effect on this screen.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showSettings(AppSettings settings) {
        applyingSettings = true;
        // Without platform support the switch is forced off and disabled, whatever the stored
        // setting says.
        if (!AVApplication.isProtectionSupported()) {
            apSwitch.setChecked(false);
            apSwitch.setEnabled(false);

        } else {
            apSwitch.setChecked(settings.isActiveProtection());
        }
        // The stored interval is used directly as the spinner position, so it must be a valid
        // index into the dropdown's entries.
        auSpinner.setSelection(settings.getAutoUpdateInterval());
        applyingSettings = false;

        // Listeners are attached on a later pass of the main looper, after the values above are
        // written, rather than inside this call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                bindListeners();
            }
        });
    }

    /**
     * Opens a confirmation dialog that a back press or an outside tap cannot dismiss; only Yes
     * asks the presenter to reset the ignored list, and both buttons close the dialog.
     */
    @OnClick(R.id.reset_ignored)
    public void resetIgnored(View button) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.reset_ignore_list))
                .setMessage(R.string.are_you_sure)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        presenter.resetIgnoredList();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Each call replaces the listeners set by an earlier call, since each widget holds a single
     * listener of each kind.
     */
    private void bindListeners() {
        apSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setApEnabled(isChecked);
            }
        });

        auSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position itself is passed as the auto-update mode, matching how
                // showSettings selects it.
                presenter.setUpdateMode(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        languagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedLocale;

                // Positions 1 to 8 map to language codes, and any other position, including 0,
                // falls back to "en"; for example, position 3 gives "de". The order must mirror
                // restoreLocaleSelection.
                switch (position) {
                    case 1:
                        selectedLocale = "ru";
                        break;
                    case 2:
                        selectedLocale = "da";
                        break;
                    case 3:
                        selectedLocale = "de";
                        break;
                    case 4:
                        selectedLocale = "es";
                        break;
                    case 5:
                        selectedLocale = "fr";
                        break;
                    case 6:
                        selectedLocale = "ja";
                        break;
                    case 7:
                        selectedLocale = "nl";
                        break;
                    case 8:
                        selectedLocale = "pt";
                        break;
                    default:
                        selectedLocale = "en"; // English
                }

                Log.e(TAG, "onItemSelected: locale selected : " + selectedLocale);
                // The restored selection is reported too; only a new language is stored.
                if (selectedLocale.equals(preferences.getString("saved_locale", "en"))) {
                    return;
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the recreated activity can read the new code.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("saved_locale", selectedLocale);
                editor.apply();

                // Picking another language stores it and rebuilds the activity.
                getActivity().recreate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Inverse of the language listener's switch: a saved code maps to its spinner position, and a
     * missing or unknown code maps to 0; for example, "nl" selects position 7.
     */
    private void restoreLocaleSelection() {
        int selectedItemPosition;
        String savedLocale = preferences.getString("saved_locale", "en");

        switch (savedLocale) {
            case "ru":
                selectedItemPosition = 1;
                break;
            case "da":
                selectedItemPosition = 2;
                break;
            case "de":
                selectedItemPosition = 3;
                break;
            case "es":
                selectedItemPosition = 4;
                break;
            case "fr":
                selectedItemPosition = 5;
                break;
            case "ja":
                selectedItemPosition = 6;
                break;
            case "nl":
                selectedItemPosition = 7;
                break;
            case "pt":
                selectedItemPosition = 8;
                break;
            default:
                selectedItemPosition = 0; // English
        }

        languagesSpinner.setSelection(selectedItemPosition);
    }
}
