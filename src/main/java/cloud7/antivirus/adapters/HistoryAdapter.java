/*
 * Displays past scan reports one per row, with date, time, duration and issue count, and leaves
 * out any report marked deleted. The constructor and setHistories each build a fresh list of the
 * non-deleted reports, so the caller's list is not changed and positions refer to the filtered
 * list. A checkbox tap flips the report's selection flag and tells the listener. A tap on the row
 * area asks the listener to open the report.
 */
package cloud7.antivirus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cloud7.antivirus.R;
import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.history.HistoryFragment;
import cloud7.antivirus.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryItemHolder>
{
    /**
     * Holds only non-deleted reports, in the caller's order; getHistories returns this filtered
     * list, not the one passed in.
     */
    private List<ScanReport> histories;

    private final HistoryFragment.ReportListener listener;

    private Context context;
    private static final String logTag=HistoryAdapter.class.getSimpleName();

    public HistoryAdapter(Context context,List<ScanReport> histories, HistoryFragment.ReportListener listener)
    {
        this.listener = listener;
        this.context=context;
        // An empty input gives an empty list, while a null list throws here.
        int size=histories.size();
        List<ScanReport> visibleReports = new ArrayList<>();
        //Hidden reports are left out of the list
        for (int counter = 0 ; counter < size ; counter++)
        {
            if(!histories.get(counter).isDeleted())
                visibleReports.add(histories.get(counter));
        }
        this.histories = visibleReports;
    }

    @Override
    public HistoryItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.history_single_row_layout,parent,false);
        return new HistoryItemHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryItemHolder holder, int position)
    {
        Log.i(logTag, "onBindViewHolder: ");
        // Positions index the filtered list. For example, with report R1 deleted and R2 kept,
        // position 0 is R2.
        final ScanReport scanReport = histories.get(position);

        holder.date.setText(AppUtils.formatDate(scanReport.getScanDate()));
        holder.time.setText(AppUtils.formatTime(scanReport.getScanDate()));
        holder.duration.setText(AppUtils.formatDuration(scanReport.getScanDuration()));
        // Appending a space makes the count a String; passing the bare int would make setText
        // treat it as a resource id.
        holder.issues.setText(scanReport.getIssuesCount()+" ");

        // The checked state is taken from the report on each bind, since a recycled checkbox keeps
        // its old state otherwise.
        holder.checkBox.setChecked(histories.get(position).isSelected());
        holder.checkBox.setTag(histories.get(position));

        holder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The new value is stored on the report first, then announced through
                // onReportSelected or onReportDeselected.
                if(!scanReport.isSelected())
                {
                    scanReport.setSelected(true);
                    listener.onReportSelected(scanReport);
                }
                else
                    {
                    scanReport.setSelected(false);
                    listener.onReportDeselected(scanReport);
                }
            }
        });

        holder.clickArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onOpenReport(scanReport);
            }
        });
    }

    @Override
    public int getItemCount()
    {

        return histories.size();
    }

    public List<ScanReport> getHistories()
    {
        return histories;
    }

    /**
     * Filters exactly as the constructor does, replaces the list and redraws every row, so reports
     * marked deleted since the last call disappear.
     */
    public void setHistories(List<ScanReport> histories)
    {
        int size=histories.size();
        List<ScanReport> visibleReports = new ArrayList<>();
        for (int counter = 0 ; counter < size ; counter++)
        {
            if (!histories.get(counter).isDeleted())
            {
                visibleReports.add(histories.get(counter));
            }
        }
        this.histories=visibleReports;
        notifyDataSetChanged();
    }

    /**
     * Returns the report's own id for a position instead of the position itself; RecyclerView
     * relies on this when stable ids are enabled.
     */
    @Override
    public long getItemId(int position) {
        return histories.get(position).getId();
    }

    static class HistoryItemHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.scan_date)
        TextView date;
        @BindView(R.id.scan_time)
        TextView time;
        @BindView(R.id.issues)
        TextView issues;
        @BindView(R.id.scan_duration)
        TextView duration;
        @BindView(R.id.check_box_delete)
        CheckBox checkBox;
        @BindView(R.id.clickableArea)
        LinearLayout clickArea;

        public HistoryItemHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
