/*
 * Shows the outcome of the latest or a chosen scan report and lets the user delete or ignore its
 * selected threats. Loading is a two-step chain: onReportLoaded keeps the report in lastReport and
 * asks the presenter for its threats, then onThreatsLoaded fills the adapter and redraws.
 * updateReportView hides every status section, then shows only those that match whether a report
 * exists, was deleted, has no issues, or still has unhandled issues. Because the instance is
 * retained, a view recreated with saved state redraws from lastReport instead of loading again.
 * The back button sets ScanProgressFragment.pendingScanStart before committing MainPagerFragment.
 */
package cloud7.antivirus.scanreport;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cloud7.antivirus.BaseFragment;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.control.ThreatRepository;
import cloud7.antivirus.adapters.ReportAdapter;
import cloud7.antivirus.main.MainPagerFragment;
import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.model.ThreatInfo;
import cloud7.antivirus.scanprogress.ScanProgressFragment;
import cloud7.antivirus.views.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class ScanReportFragment extends BaseFragment implements ScanReportContract.ScanReportView {


    private static final String logTag = ScanReportFragment.class.getSimpleName();

    @BindView(R.id.last_present)
    LinearLayout lastPresent;
    @BindView(R.id.last_present_no_issues)
    LinearLayout lastPresentNoIssues;
    @BindView(R.id.error_message)
    TextView errorMsg;
    @BindView(R.id.report_icon)
    ImageView reportIcon;
    @BindView(R.id.report_first_line)
    TextView reportFirstLine;
    @BindView(R.id.report_second_line)
    TextView reportSecondLine;
    @BindView(R.id.report_second_line_no_issues)
    TextView secondLineNoIssues;
    @BindView(R.id.report_third_line)
    TextView reportThirdLine;
    @BindView(R.id.threats_list)
    RecyclerView threatsList;
    @BindView(R.id.ignore_delete_buttons)
    LinearLayout deleteIgnoreButtons;
    @BindView(R.id.back_to_main)
    TextView backToMain;


    private Unbinder unbinder;
    private ScanReportPresenter presenter;
    private ReportAdapter adapter;
    /**
     * Starts empty and is handed to the adapter; later lists arrive through
     * adapter.replaceThreats.
     */
    private List<ThreatInfo> threats = new ArrayList<>(0);
    /**
     * ReportListener declares no methods, so this instance only fills the adapter's constructor
     * argument.
     */
    ReportListener listener = new ReportListener() {
    };
    /**
     * Kept across view recreation by the retained instance; null means no report could be loaded.
     */
    private ScanReport lastReport;

    public ScanReportFragment() {
        //Required empty public constructor
    }

    public static ScanReportFragment newInstance() {
        return new ScanReportFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_scan_report, container, false);

        unbinder = ButterKnife.bind(this, view);


        presenter = new ScanReportPresenter(new ThreatRepository(getActivity()),
                this);

        threatsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        DividerDecoration dividerDecoration = new DividerDecoration(divider);
        threatsList.addItemDecoration(dividerDecoration);

        adapter = new ReportAdapter(getActivity(), threats, listener);
        threatsList.setAdapter(adapter);

        // With no saved state the report is loaded; with saved state the retained lastReport is
        // redrawn without a reload.
        if (null == savedInstanceState) {
            // A missing bundle and the -1 default both mean no id was given; newInstance supplies
            // no arguments, so a fragment made through it loads the latest report.
            if (getArguments() == null ||
                    getArguments().getLong("report_id", -1) == -1) {  //no report id given
                presenter.loadLatestReport();
            } else {  //load the report with the given id
                presenter.loadReport(getArguments().getLong("report_id"));
            }
        } else {
            updateReportView();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(3);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onReportLoaded(ScanReport report) {
        // A null report is still stored in lastReport; report.getId() then throws, the catch
        // redraws, and the no-data message appears.
        try {
            lastReport = report;
            presenter.loadThreats(report.getId());
        } catch (Exception e) {
            updateReportView();
        }

    }

    @Override
    public void onThreatsLoaded(List<ThreatInfo> reports) {

        try {
            // A failure here is printed, and the redraw still runs with the current lastReport.
            adapter.replaceThreats(reports);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateReportView();
    }

    private void updateReportView() {
        try {
            // Every section is hidden first so a redraw never leaves the previous state's section
            // visible.
            errorMsg.setVisibility(View.GONE);
            lastPresent.setVisibility(View.GONE);
            lastPresentNoIssues.setVisibility(View.GONE);
            deleteIgnoreButtons.setVisibility(View.GONE);
            backToMain.setVisibility(View.GONE);

            if (lastReport == null) {
                errorMsg.setVisibility(View.VISIBLE);
                errorMsg.setText(R.string.no_data_available);
            } else if (lastReport.isDeleted()) {
                errorMsg.setVisibility(View.VISIBLE);
                errorMsg.setText(R.string.last_report_deleted);
            } else if (lastReport.getIssuesCount() == 0) {
                lastPresentNoIssues.setVisibility(View.VISIBLE);
                String filesScannedText = lastReport.getFilesScanned() + getString(R.string.files_scanned);
                secondLineNoIssues.setText(filesScannedText);
                backToMain.setVisibility(View.VISIBLE);

            } else {
                lastPresent.setVisibility(View.VISIBLE);
                reportIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_issues_found));
                String title = lastReport.getIssuesCount() + getString(R.string.issues_found);
                String filesScannedText = lastReport.getFilesScanned() + getString(R.string.files_scanned);
                String dangerText = getString(R.string.you_are_in_danger);

                reportFirstLine.setText(title);
                reportSecondLine.setText(filesScannedText);
                reportThirdLine.setText(dangerText);

                // all issues already handled: only offer the way back
                if (lastReport.getIssuesCount() - (lastReport.getDeletedCount() + lastReport.getIgnoredCount()) == 0) {
                    backToMain.setVisibility(View.VISIBLE);
                } else deleteIgnoreButtons.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReportsChanged() {
        // Any change reloads through loadLatestReport, the same path used when no report id is
        // given.
        presenter.loadLatestReport();
    }


    public interface ReportListener {

    }

    @OnClick(R.id.delete_threats)
    public void deleteSelectedThreats(View view) {

        // An empty selection still reaches resolveThreats, as an empty list.
        List<ThreatInfo> selectedThreats = adapter.getSelectedThreats();
        for (ThreatInfo threat : selectedThreats) {
            // Each threat's options array needs at least two entries here; index 1 is the action
            // chosen for delete, while the ignore handler uses index 0.
            int options[] = threat.getActionOptions();
            threat.setAction(options[1]);
        }

        // Actions are set on the threat objects before the list is handed over, so resolveThreats
        // sees the chosen action on each one.
        presenter.resolveThreats(selectedThreats);

    }

    @OnClick(R.id.ignore_threats)
    public void ignoreSelectedThreats(View view) {

        List<ThreatInfo> selectedThreats = adapter.getSelectedThreats();
        for (ThreatInfo threat : selectedThreats) {
            int options[] = threat.getActionOptions();
            threat.setAction(options[0]);
        }

        // Both buttons go through resolveThreats; only the action set on each threat differs.
        presenter.resolveThreats(selectedThreats);

    }

    @OnClick(R.id.back_to_main)
    public void goBackToMain() {

        // The flag is set before navigation, so the next ScanProgressFragment view to be created
        // starts a scan, whatever route leads to it.
        ScanProgressFragment.pendingScanStart = true;
        ((MainActivity) getActivity()).getNavigator().commit(MainPagerFragment.newInstance(),
                "MainFragment", true, 1, 1);
    }

}
