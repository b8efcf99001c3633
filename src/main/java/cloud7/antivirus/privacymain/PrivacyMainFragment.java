/*
 * Shows a summary of installed apps by privacy risk: a circular diagram of the high-risk share,
 * counts for high, medium and low risk and safe apps, and a link to all apps. onCreateView binds
 * the views and creates a PrivacyMainPresenter over the cached app repository. onResume asks the
 * presenter to load, and it calls back showProgress, hideProgress and showSummary. Each button
 * opens a PrivacyListFragment through the main activity's navigator with its own integer code.
 * Views are unbound in onDestroyView, after which the progress callbacks do nothing.
 */
package cloud7.antivirus.privacymain;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.BaseFragment;
import cloud7.antivirus.control.CachedAppRepository;
import cloud7.antivirus.model.AppSummary;
import cloud7.antivirus.privacylist.PrivacyListFragment;
import cloud7.antivirus.views.CircularProgressBar;

public class PrivacyMainFragment extends BaseFragment implements PrivacyMainContract.PrivacyMainView {
    private static final String TAG = PrivacyMainFragment.class.getSimpleName();

    @BindView(R.id.custom_diagram)
    CircularProgressBar diagram;

    @BindView(R.id.high_risk_button)
    FrameLayout highRiskButton;

    @BindView(R.id.medium_risk_button)
    FrameLayout mediumRiskButton;

    @BindView(R.id.low_risk_button)
    FrameLayout lowRiskButton;

    @BindView(R.id.progress)
    ProgressBar progress;

    @BindView(R.id.high_risk_button_text)
    TextView highRiskButtonText;

    @BindView(R.id.medium_risk_button_text)
    TextView mediumRiskButtonText;

    @BindView(R.id.low_risk_button_text)
    TextView lowRiskButtonText;

    @BindView(R.id.safe_apps_button)
    TextView safeAppsButton;

    @BindView(R.id.all_apps_button)
    TextView allAppsButton;

    private String secondArgument;

    private PrivacyMainFragment.Host callbacks;

    /**
     * Last summary passed to showSummary; updateTexts reads every count from it.
     */
    private AppSummary summary;
    private PrivacyMainPresenter presenter;
    /**
     * Scale for the count and risk-level part of each risk button's text; 1.1 draws that part ten
     * percent larger than the rest.
     */
    private float sizeRatio = 1.1f;
    private String firstArgument;
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle, firstArgument and secondArgument stay null.
        if (this.getArguments() != null) {
            this.firstArgument = this.getArguments().getString("param1");
            this.secondArgument = this.getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy_main, container, false);
        // The Unbinder kept here is released in onDestroyView, which nulls every bound view field.
        this.unbinder = ButterKnife.bind(this, rootView);
        // A new presenter is made with each view; it holds this fragment as its view and is driven
        // from onResume.
        this.presenter = new PrivacyMainPresenter(this, CachedAppRepository.getInstance());
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen size is only logged, converted to density-independent units by dividing
        // pixels by density; for example 1080 px at density 3.0 logs 360.
        float density  = this.getResources().getDisplayMetrics().density;
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        Log.e(TAG, "onCreateView: width: " + width/density + ", height: " + height/density);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setNavigationSelectedItem(5);
        this.presenter.load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views so no references to the destroyed hierarchy remain; a
        // second unbind on the same binding throws IllegalStateException.
        this.unbinder.unbind();
    }

    @Override
    public void showProgress() {
        // The null check lets a load callback arriving after onDestroyView return without touching
        // a released view.
        if(this.progress != null)
            this.progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        if(this.progress != null)
            this.progress.setVisibility(View.GONE);
    }

    @Override
    public void showSummary(AppSummary summary) {
        // The summary must be stored before updateTexts runs, since updateTexts reads the field
        // rather than a parameter.
        this.summary = summary;
        this.updateTexts();
    }

    private void updateTexts() {
        // Any failure, such as null views after unbinding, is printed and swallowed, so views set
        // before the failure keep their new text and the rest keep their old text.
        try {
            // Integer percentage of high-risk apps: 3 of 40 gives 300 / 40 = 7. A total of zero
            // throws ArithmeticException before any view is changed.
            int progress = this.summary.getHighRiskCount() * 100 / this.summary.getTotalCount();
            this.diagram.setProgress(progress);
            // the count and risk level are drawn larger than the "risk apps" line
            String highRisk = this.summary.getHighRiskCount() + " " + this.getString(R.string.high) + "\n" + this.getString(R.string.risk_apps);
            Spannable highRiskSpan = new SpannableString(highRisk);
            // The span ends one character before the first occurrence of the risk-apps label's
            // first letter, which leaves out the newline. With labels "High" and "risk apps" and a
            // count of 3 the text is "3 High\nrisk apps", r is first at index 7, so the end is 6
            // and the span covers "3 High". If that letter also occurs earlier, the span ends
            // there instead.
            highRiskSpan.setSpan(new RelativeSizeSpan(this.sizeRatio), 0, highRisk.indexOf(this.getString(R.string.risk_apps).charAt(0)) - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.highRiskButtonText.setText(highRiskSpan);
            // The medium and low texts are built and spanned exactly like the high-risk text.
            String mediumRisk = this.summary.getMediumRiskCount() + " " + this.getString(R.string.medium) + "\n" + this.getString(R.string.risk_apps);
            Spannable mediumRiskSpan = new SpannableString(mediumRisk);
            mediumRiskSpan.setSpan(new RelativeSizeSpan(this.sizeRatio), 0, mediumRisk.indexOf(this.getString(R.string.risk_apps).charAt(0)) - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.mediumRiskButtonText.setText(mediumRiskSpan);
            String lowRisk = this.summary.getLowRiskCount() + " " + this.getString(R.string.low) + "\n" + this.getString(R.string.risk_apps);
            Spannable lowRiskSpan = new SpannableString(lowRisk);
            lowRiskSpan.setSpan(new RelativeSizeSpan(this.sizeRatio), 0, lowRisk.indexOf(this.getString(R.string.risk_apps).charAt(0)) - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.lowRiskButtonText.setText(lowRiskSpan);
            // The safe and all-apps texts carry no size span.
            String safeText = this.summary.getSafeCount() + " " + this.getString(R.string.safe_apps);
            this.safeAppsButton.setText(safeText);
            // Reads as the see-all label, the total count, then the installed-apps label.
            String allText = this.getString(R.string.see_all) + " " + this.summary.getTotalCount() + " " + this.getString(R.string.installed_apps);
            this.allAppsButton.setText(allText);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * The five buttons pass codes 3, 2, 1, 0 and -1 to PrivacyListFragment.newInstance for high,
     * medium, low, safe and all apps respectively.
     */
    @OnClick(R.id.high_risk_button)
    public void goToHighRisk(View view) {
        ((MainActivity)this.getActivity()).getNavigator().showAnimated(PrivacyListFragment.newInstance(3));
    }

    @OnClick(R.id.medium_risk_button)
    public void goToMediumRisk(View view) {
        ((MainActivity)this.getActivity()).getNavigator().showAnimated(PrivacyListFragment.newInstance(2));
    }

    @OnClick(R.id.low_risk_button)
    public void goToLowRisk(View view) {
        ((MainActivity)this.getActivity()).getNavigator().showAnimated(PrivacyListFragment.newInstance(1));
    }

    @OnClick(R.id.safe_apps_button)
    public void goToSafeApps(View view) {
        ((MainActivity)this.getActivity()).getNavigator().showAnimated(PrivacyListFragment.newInstance(0));
    }

    @OnClick(R.id.all_apps_button)
    public void goToAllApps(View view) {
        ((MainActivity)this.getActivity()).getNavigator().showAnimated(PrivacyListFragment.newInstance(-1));
    }

    /**
     * Callback type of the callbacks field, which onDetach resets to null.
     */
    public interface Host {
    }
}
