/*
 * Shows the saved scan reports in a list and lets the user open, select, delete or age out
 * entries. The fragment builds a HistoryPresenter over a ThreatRepository and acts as its view:
 * requests go to the presenter, and results come back through showReports and onHistoryDeleted. On
 * each resume it reads the saved age option from shared preferences. If one is set, it prunes
 * older reports; otherwise it loads them all. A delete reports back through onHistoryDeleted,
 * which clears the select-all box and reloads, so every change ends with a fresh list.
 */
package cloud7.antivirus.history;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.BaseFragment;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.adapters.HistoryAdapter;
import cloud7.antivirus.control.ThreatRepository;
import cloud7.antivirus.dialogs.HistoryOptionsDialog;
import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.scanreport.ScanReportHistoryFragment;
import cloud7.antivirus.views.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the day count chosen in HistoryOptionsDialog and presenter results; all UI fields are
 * filled by the generated binding in onCreateView and cleared in onDestroyView.
 */
public class HistoryFragment extends BaseFragment implements HistoryOptionsDialog.HistoryOptionsListener, HistoryContract.HistoryView {

    @BindView(R.id.check_box_select_all)
    CheckBox checkBoxSelectAll;
    @BindView(R.id.reports_list)
    RecyclerView reportsList;
    @BindView(R.id.delete_history)
    LinearLayout deleteSelected;
    @BindView(R.id.change_history)
    LinearLayout changeHistoryOptions;

    private HistoryAdapter adapter;

    private Unbinder unbinder;
    private HistoryPresenter presenter;
    /**
     * Handed to HistoryAdapter, which calls it for taps on a report and for selection changes;
     * opening a report assumes the host activity is MainActivity.
     */
    ReportListener reportListener = new ReportListener() {
        @Override
        public void onOpenReport(ScanReport report) {
            ((MainActivity) getActivity()).getNavigator().showAnimated(ScanReportHistoryFragment.newInstance(report));
        }

        @Override
        public void onReportSelected(ScanReport report) {

        }

        @Override
        public void onReportDeselected(ScanReport report) {

            // When a single report is deselected after select-all, the flag is dropped before
            // unchecking the master box, so the resulting selectAll(false) call skips clearing the
            // other reports and only re-arms the flag. setChecked fires the listener only if the
            // box was actually checked.
            if (selectionActive) {

                selectionActive = false;
                checkBoxSelectAll.setChecked(false);

            }

        }

    };

    private static final String TAG = HistoryFragment.class.getSimpleName();
    /**
     * True once selectAll has run; it gates whether unchecking the master box clears every
     * report's selection.
     */
    private boolean selectionActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so fields such as
        // selectionActive survive; the view, adapter and presenter are still rebuilt in
        // onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);
        unbinder = ButterKnife.bind(this, v);


        // A new presenter is made each time the view is created, bound to this fragment as its
        // view.
        presenter = new HistoryPresenter(new ThreatRepository(AVApplication.getContext()), this);
        reportsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);

        DividerDecoration dividerItemDecoration = new DividerDecoration(dividerDrawable);
        reportsList.addItemDecoration(dividerItemDecoration);

        // The list starts empty and is filled when the presenter calls showReports.
        adapter = new HistoryAdapter(getActivity(), new ArrayList<ScanReport>(0), reportListener);

        reportsList.setAdapter(adapter);
        // Fires on both user taps and programmatic setChecked calls, such as those in
        // onHistoryDeleted and onReportDeselected.
        checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                selectAll(isChecked);

            }
        });
        return v;
    }

    public interface ReportListener {

        void onOpenReport(ScanReport report);

        void onReportSelected(ScanReport report);

        void onReportDeselected(ScanReport report);

    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setNavigationSelectedItem(4);

        // A saved option of -1 (also the default when nothing is stored) means no pruning, so the
        // full history is loaded; any other value prunes first and then reloads through
        // onHistoryDeleted.
        int option = getSavedOption();

        if (option > -1) {
            presenter.deleteOlderThan(option);
        } else {
            presenter.loadAll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter before unbinding drops the RecyclerView's hold on it.
        if (reportsList != null) {
            reportsList.setAdapter(null);
        }
        // Clears every @BindView field, so they are null until the next onCreateView.
        unbinder.unbind();
        // With the adapter null, later showReports calls and selectAll calls do nothing.
        adapter = null;

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showReports(List<ScanReport> reports) {


        if (adapter != null) {

            adapter.setHistories(reports);

        }

    }

    @Override
    public void onHistoryDeleted(int count) {
        // Unchecking fires selectAll(false), which clears leftover selection flags before the list
        // is reloaded.
        checkBoxSelectAll.setChecked(false);
        presenter.loadAll();
    }

    @OnClick(R.id.delete_history)
    public void deleteSelected(View view) {

        // The adapter's whole list is passed, selected or not; the repository receives it
        // unchanged.
        presenter.deleteItems(adapter.getHistories());

    }

    @OnClick(R.id.change_history)
    public void openSelectDialog() {

        HistoryOptionsDialog dialog = new HistoryOptionsDialog(getActivity(), this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();

    }

    @Override
    public void onDaysChosen(int days) {

        // Same preference file and key that getSavedOption reads on every resume, so the choice
        // persists across launches.
        SharedPreferences sp = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("current_history_option", days);
        editor.commit();

        // A negative choice is stored, which turns off pruning on later resumes, but nothing is
        // deleted or reloaded now.
        if (days > -1) {

            presenter.deleteOlderThan(days);

        }


    }

    @Override
    public int getSavedOption() {
        SharedPreferences sp = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        return sp.getInt("current_history_option", -1);

    }

    /**
     * Checking marks every report selected. Unchecking clears them only if selectionActive is set.
     * Either path then sets the flag and redraws the whole list.
     */
    public void selectAll(boolean select) {

        if (adapter != null) {

            List<ScanReport> reports = adapter.getHistories();

            if (select) {

                for (int i = 0; i < reports.size(); i++) {
                    reports.get(i).setSelected(true);

                }

            } else {

                if (selectionActive) {

                    for (int i = 0; i < reports.size(); i++) {

                        reports.get(i).setSelected(false);

                    }

                }

            }

            selectionActive = true;
            adapter.notifyDataSetChanged();

        }

    }
}
