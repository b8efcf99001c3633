/*
 * Shows one stored scan report in the history section: its date and time, files scanned, a
 * scan-type label with the issue count, an icon for issues or none, and the list of its threats.
 * onCreateView always asks the presenter for a report, by the id newInstance put in the arguments
 * or the latest one when no id is present. Unlike ScanReportFragment, it reloads even when saved
 * state exists. onReportLoaded fills the header and then requests the threats, which
 * onThreatsLoaded passes to the adapter.
 */
package cloud7.antivirus.scanreport;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import butterknife.Unbinder;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.BaseFragment;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.control.ThreatRepository;
import cloud7.antivirus.adapters.ReportHistoryAdapter;
import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.model.ThreatInfo;
import cloud7.antivirus.utilities.AppUtils;
import cloud7.antivirus.views.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class ScanReportHistoryFragment extends BaseFragment
        implements ScanReportContract.ScanReportView {


    private static final String logTag = ScanReportFragment.class.getSimpleName();


    @BindView(R.id.report_icon)
    ImageView reportIcon;
    @BindView(R.id.report_first_line)
    TextView reportFirstLine;
    @BindView(R.id.report_second_line)
    TextView reportSecondLine;
    @BindView(R.id.report_third_line)
    TextView reportThirdLine;
    @BindView(R.id.threats_list)
    RecyclerView threatsList;

    private Unbinder unbinder;
    private ScanReportPresenter presenter;
    private ReportHistoryAdapter adapter;


    /**
     * Requires a non-null report; only its id is kept, so onCreateView loads the full report
     * again.
     */
    public static ScanReportHistoryFragment newInstance(ScanReport report) {

        Bundle args = new Bundle();
        args.putLong("report_id", report.getId());
        ScanReportHistoryFragment fragment = new ScanReportHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ScanReportHistoryFragment() {
        //Required empty public constructor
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
                R.layout.fragment_scan_history_report, container, false);

        unbinder = ButterKnife.bind(this, view);


        // The repository gets the application instance rather than the activity as its context.
        presenter = new ScanReportPresenter(
                new ThreatRepository(AVApplication.getInstance()),
                this);

        threatsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        DividerDecoration dividerDecoration = new DividerDecoration(divider);
        threatsList.addItemDecoration(dividerDecoration);

        // Starts empty; threats arrive later through onThreatsLoaded.
        adapter = new ReportHistoryAdapter(getActivity(), new ArrayList<>(0));
        threatsList.setAdapter(adapter);

        // The load runs on every view creation, with -1 as the default that means no id.
        if (getArguments() == null ||
                getArguments().getLong("report_id", -1) == -1) {
            presenter.loadLatestReport();
        } else {  //load the report with the given id
            presenter.loadReport(getArguments().getLong("report_id"));
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(4);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        unbinder.unbind();
        if (threatsList != null) {
            threatsList.setAdapter(null);
        }
        // The adapter is dropped here and rebuilt by the next onCreateView.
        adapter = null;
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onReportLoaded(ScanReport report) {
        try {

            // label for the scan type stored in the report
            String scanType = "";
            // Types 0 to 3 pick a label; any other value leaves scanType empty, so the issues line
            // starts with the count.
            switch (report.getScanType()) {
                case 0:
                    scanType = getString(R.string.history_scheduled_scan);
                    break;
                case 1:
                    scanType = getString(R.string.history_on_demand_scan);
                    break;
                case 2:
                    scanType = getString(R.string.history_real_time_scan);
                    break;

                case 3:
                    scanType = getString(R.string.history_custom_scan);
                    break;

            }

            // Date and time of the same timestamp, joined by a space.
            String title = AppUtils.formatDate(report.getScanDate()) + " " + AppUtils.formatTime(report.getScanDate());

            reportFirstLine.setText(title);
            String filesScannedText = report.getFilesScanned() + getString(R.string.files_scanned);
            reportSecondLine.setText(filesScannedText);
            // Example: type 1 with 4 issues gives the on-demand label, then 4, then the
            // issues_history text, with no separator added between them.
            String issuesText = scanType + report.getIssuesCount() + getString(R.string.issues_history);
            reportThirdLine.setText(issuesText);

            // Only a positive issue count shows the issues icon; zero falls through to the
            // no-issues icon.
            if (report.getIssuesCount() > 0) {
                reportIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_issues_found));
            } else {
                reportIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_issues_no));
            }

            // Threats are requested only after the header is filled, so a missing resource above
            // also skips this request.
            presenter.loadThreats(report.getId());

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onThreatsLoaded(List<ThreatInfo> threats) {
        adapter.setThreats(threats);
    }

    @Override
    public void onReportsChanged() {
        // Any change to stored reports switches this screen to the latest report, not the id it
        // was opened with.
        presenter.loadLatestReport();
    }

}
