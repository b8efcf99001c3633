package cloud7.antivirus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cloud7.antivirus.R;
import cloud7.antivirus.model.ThreatInfo;
import cloud7.antivirus.scanreport.ScanReportFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Threats found by a scan. Only rows with ACT_NO_ACTION get a checkbox; every other row shows its
 * status text instead.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.MyViewHolder>
{
    public List<ThreatInfo> threats;
    private Context context;

    private final ScanReportFragment.ReportListener listener;
    private static final String logTag=ReportAdapter.class.getSimpleName();

    public ReportAdapter(Context context, List<ThreatInfo> threats, ScanReportFragment.ReportListener listener)
    {
        this.threats = threats;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        final ThreatInfo threatInfo = threats.get(position);
        // Holders are never reused here, so each row keeps its own views and its own checkbox
        // listener.
        holder.setIsRecyclable(false);
        holder.title.setText(threatInfo.getDisplayPath());
        holder.description.setText(threatInfo.getDescription());
        // ACT_NO_ACTION rows can be selected; the selection is kept on the ThreatInfo.
        if(threatInfo.getAction() == ThreatInfo.ACT_NO_ACTION)
        {
            holder.resolvedLabel.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(threatInfo.isSelected());
            holder.checkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Only flips the flag and notifies no one; getSelectedThreats reads it later.
                    if (!threatInfo.isSelected())
                    {
                        threatInfo.setSelected(true);

                    }
                    else
                    {
                        threatInfo.setSelected(false);
                    }
                }
            });
        }
        else
        {
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.resolvedLabel.setVisibility(View.VISIBLE);
            holder.resolvedLabel.setText(threatInfo.getStatusText());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.report_single_row_layout,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return threats.size();
    }

    /**
     * Copies into the existing list instead of replacing it, so outside references to threats see
     * the new content. Passing that same list in would clear it first and leave it empty.
     */
    public void replaceThreats(List<ThreatInfo> threats) {
        this.threats.clear();
        this.threats.addAll(threats);

        notifyDataSetChanged();
    }

    /**
     * Builds a new list in display order; it is empty when nothing is selected.
     */
    public List<ThreatInfo> getSelectedThreats()
    {
        List<ThreatInfo> selectedThreatInfos = new ArrayList<>();

        for(ThreatInfo threatInfo : threats)
        {
            if(threatInfo.isSelected())
            {
                selectedThreatInfos.add(threatInfo);
            }
        }


        return selectedThreatInfos;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.resolved_label)
        TextView resolvedLabel;
        @BindView(R.id.check_box_resolve)
        CheckBox checkBox;
        @BindView(R.id.threat_title)
        TextView title;
        @BindView(R.id.threat_description)
        TextView description;
        View itemView;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;

            //Inject the layout
            ButterKnife.bind(this, itemView);
        }
    }


}
