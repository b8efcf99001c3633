/*
 * Shows a running scan's progress and switches to the scan report screen when the scan ends. A
 * scan starts through ScanProgressPresenter only when the static pendingScanStart flag is set. Bus
 * events from the scanner then fill plain fields with the issue count, percent, current path and
 * files scanned. A Runnable re-posted on a Handler every 100 ms copies those fields into the
 * views. The fragment is registered on the bus only between onResume and onPause, so onResume
 * compares its scanInProgress flag with ScanningService.isScanning to catch a scan that ended
 * while it was paused. Completion and interruption both stop the polling, draw once more and open
 * ScanReportFragment.
 */
package cloud7.antivirus.scanprogress;

import android.os.Bundle;
import android.os.Handler;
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
import cloud7.antivirus.BusProvider;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.control.ScanControllerImpl;
import cloud7.antivirus.info.ScanStartedRecord;
import cloud7.antivirus.info.ScanCompletedRecord;
import cloud7.antivirus.info.ScanInterruptedRecord;
import cloud7.antivirus.info.ScanProgressRecord;
import cloud7.antivirus.scanner.ScanningService;
import cloud7.antivirus.scanreport.ScanReportFragment;
import cloud7.antivirus.utilities.AppUtils;
import cloud7.antivirus.views.CircularProgressBar;

import com.squareup.otto.Subscribe;

public class ScanProgressFragment extends BaseFragment implements ScanProgressContract.ScanProgressView {

    private final String className = this.getClass().getSimpleName();


    @BindView(R.id.scan_progress_bar)
    ProgressBar indeterminateProgressBar;
    @BindView(R.id.custom_progressBar)
    CircularProgressBar progressBarView;
    @BindView(R.id.number_of_issues_found)
    TextView issuesView;
    @BindView(R.id.current_file)
    TextView currentFileView;
    @BindView(R.id.files_scanned)
    TextView filesScanned;
    @BindView(R.id.scan_status)
    TextView scanStatus;
    @BindView(R.id.stop_scan)
    ImageView stopScan;

    /**
     * Created only when a scan is started in onCreateView; while it is null, progressUpdater runs
     * once without re-posting and stopProgressUpdates does nothing.
     */
    private Handler handler;
    /**
     * Latest values from the most recent scan record; the bus handlers write them and updateViews
     * reads them, so the views change only on the next updateViews call.
     */
    private int issuesCount;
    private float progress;
    private String currentFile;
    private int filesScannedCount;

    private Unbinder unbinder;
    private ScanProgressPresenter presenter;
    /**
     * Set by onScanStart and cleared by completion or interruption; because the instance is
     * retained, it survives view recreation and lets onResume detect a scan that ended while the
     * bus was unregistered.
     */
    private boolean scanInProgress = false;
    /**
     * Static, so it is set before this fragment exists (see ScanReportFragment.goBackToMain).
     * onCreateView starts a scan only when it is true, then clears it so a recreated view does not
     * start a second scan.
     */
    public static boolean pendingScanStart = false;

    /**
     * Stores the scan type under "scan_type"; onCreateView reads it back and passes it to the
     * presenter when a scan is pending.
     */
    public static ScanProgressFragment newInstance(int scanType) {
        ScanProgressFragment fragment = new ScanProgressFragment();
        Bundle args = new Bundle();
        args.putInt("scan_type", scanType);
        fragment.setArguments(args);
        return fragment;
    }

    public ScanProgressFragment() {
        //Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps handler, the counters and scanInProgress across
        // configuration changes while only the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_scan_progress, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // A new presenter is made on every view creation, bound to the shared ScanControllerImpl
        // instance.
        presenter = new ScanProgressPresenter(
                ScanControllerImpl.getInstance(),
                this);

        //start a scan only when one has been requested
        if (pendingScanStart) {
            // The Handler is made on the thread running onCreateView, so the re-posts of
            // progressUpdater run there too.
            handler = new Handler();
            presenter.startScan(getArguments().getInt("scan_type"));
            pendingScanStart = false;
        }

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // The fragment was unregistered from the bus while paused, so a scan that finished
        // meanwhile sent it no completion event; this check catches that case and goes straight to
        // the report.
        if (scanInProgress && !ScanningService.isScanning()) { //scanning has completed
            stopProgressUpdates();
            updateViews();
            ((MainActivity) getActivity()).getNavigator().commit(ScanReportFragment.newInstance(),
                    "ScanReportFragment", true, 1, 1);
        } else {
            refresh();
        }
        // Registering after refresh means bus events arrive only from here until onPause.
        BusProvider.BUS.register(this);

    }

    @Override
    public void onPause() {

        // Unregistering first stops new records from arriving before the polling loop is
        // cancelled.
        BusProvider.BUS.unregister(this);
        stopProgressUpdates();
        super.onPause();

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.stop_scan)
    public void stopScanning() {
        // The status text changes at once; the screen leaves only when an interrupted or completed
        // event arrives.
        scanStatus.setText(R.string.interrupting);
        presenter.stopScan();
    }

    void refresh() {
        // Runs one update directly; when handler exists, this also starts the 100 ms repeat cycle.
        progressUpdater.run();
    }

    Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            // The finally block keeps the loop going even if updateViews throws; it reposts itself
            // every 100 ms until stopProgressUpdates removes it.
            try {
                updateViews();
            } finally {

                if (null != handler) {
                    handler.postDelayed(progressUpdater, 100);
                }
            }
        }
    };

    void stopProgressUpdates() {

        if (null != handler) {
            // Removing the pending callback ends the poll; a single last updateViews is then
            // handed to AppUtils.runOnUiThread so the final recorded values are shown.
            handler.removeCallbacks(progressUpdater);
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });

        }
    }

    @Subscribe
    public void onScanStart(ScanStartedRecord record) {

        //set flag to indicate scanning has started.
        // This flag is checked when view is resumed to populate views
        scanInProgress = true;

    }

    @Subscribe
    public void onProgressUpdate(ScanProgressRecord record) {

        // Only stores the values; the views pick them up on the next poll.
        issuesCount = record.getIssuesCount();
        progress = record.getPercent();
        currentFile = record.getCurrentPath();
        filesScannedCount = record.getFilesScanned();

    }

    @Subscribe
    public void onScanningCompleted(ScanCompletedRecord record) {

        //scan completed so set this flag to false
        //this flag is tested when fragment is displayed again
        scanInProgress = false;

        issuesCount = record.getIssuesCount();
        progress = record.getPercent();
        currentFile = record.getCurrentPath();
        filesScannedCount = record.getFilesScanned();

        // Polling stops before the last draw and the switch to ScanReportFragment, so no further
        // polled update is scheduled.
        stopProgressUpdates();
        updateViews();
        ((MainActivity) getActivity()).getNavigator().commit(ScanReportFragment.newInstance(),
                "ScanReportFragment", true, 1, 1);

    }


    @Subscribe
    public void onScanningInterrupted(ScanInterruptedRecord record) {

        //set flag to false to indicate scan has stopped
        //fragment will test against this when re-displayed
        scanInProgress = false;

        issuesCount = record.getIssuesCount();
        progress = record.getPercent();
        currentFile = record.getCurrentPath();
        filesScannedCount = record.getFilesScanned();

        stopProgressUpdates();
        updateViews();

        ((MainActivity) getActivity()).getNavigator().commit(ScanReportFragment.newInstance(),
                "ScanReportFragment", true, 1, 1);

    }

    public void updateViews() {
        // Any exception ends the pass silently and skips the remaining setters, for example when
        // currentFile is still null because no progress record has arrived.
        try {
            issuesView.setText("" + issuesCount);
            progressBarView.setProgress(progress);
            // Long paths keep their last 30 characters: a 45-character path goes through
            // substring(15), which leaves its final 30 characters.
            if (currentFile.length() > 30) currentFileView.setText(
                    currentFile.substring(currentFile.length() - 30));
            else currentFileView.setText(currentFile);
            filesScanned.setText(filesScannedCount + getString(R.string.progress_files_scanned));
        } catch (Exception e) {

        }
    }

}
