/*
 * Shows threat reports in a RecyclerView. onCreateViewHolder inflates one row per holder, and
 * onBindViewHolder fills that row's texts from the list entry at the same position. getItemCount
 * and bindRow both read threats, so RecyclerView must be told of any change to that list, as
 * setThreats does.
 */
package cloud7.antivirus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cloud7.antivirus.R;
import cloud7.antivirus.model.ThreatInfo;

import java.util.List;

/**
 * Adapter for the report history list. Every row is a MyViewHolder bound from the ThreatInfo at
 * the same position in threats.
 */
public class ReportHistoryAdapter extends RecyclerView.Adapter {

    private static final String logTag = ReportHistoryAdapter.class.getSimpleName();
    private Context context;
    /**
     * Public and held by reference, not copied. Edits made through this field are not shown until
     * something calls a notify method.
     */
    public List<ThreatInfo> threats;


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns MyViewHolder.
        bindRow((MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ReportHistoryAdapter(Context context, List<ThreatInfo> threats) {
        this.threats = threats;
        this.context = context;
    }

    public MyViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. parent is
        // still passed so the row's layout params are built for it.
        View view = LayoutInflater.from(context).inflate(R.layout.report_history_single_row_layout, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    public void bindRow(MyViewHolder holder, int position) {
        ThreatInfo threat = threats.get(position);

        // Only the three texts are set here; icon is not touched.
        holder.title.setText(threat.getDisplayPath());
        holder.description.setText(threat.getDescription());
        holder.resolvedLabel.setText(threat.getStatusText());
    }

    @Override
    public int getItemCount() {
        return threats.size();
    }

    public void setThreats(List<ThreatInfo> threats) {
        this.threats = threats;
        // Redraws every row, since no change range is given.
        notifyDataSetChanged();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        @BindView(R.id.file_icon)
        ImageView icon;
        @BindView(R.id.threat_title)
        TextView title;
        @BindView(R.id.threat_description)
        TextView description;
        @BindView(R.id.resolved_label)
        TextView resolvedLabel;


        public MyViewHolder(View view) {
            super(view);
            rootView = view;
            // Fills the @BindView fields through the generated
            // ReportHistoryAdapter$MyViewHolder_ViewBinding.
            ButterKnife.bind(this, view);
        }
    }
}
