/*
 * Shows installed-app entries as rows of icon and label, and reports a tap on a row to the
 * listener given at construction. Each row is inflated from one layout, and its views are bound
 * through ButterKnife in the holder. The row is then filled from the AppInfo at its position.
 * setItems swaps the whole list and redraws every row.
 */
package cloud7.antivirus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cloud7.antivirus.R;
import cloud7.antivirus.model.AppInfo;
import cloud7.antivirus.privacylist.PrivacyListFragment;

import java.util.List;

public class ApplicationAdapter extends RecyclerView.Adapter<ApplicationAdapter.ApplicationItemHolder>
{
    /**
     * Kept by reference and read by position on every bind, so its size must match what
     * RecyclerView was last told.
     */
    private List<AppInfo> items;
    private Context context;
    private PrivacyListFragment.OnAppSelectedListener listener;
    static class ApplicationItemHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.button_app)
        LinearLayout buttonListApp;
        @BindView(R.id.app_list_icon)
        ImageView appIcon;
        @BindView(R.id.app_list_name)
        TextView appListName;

        public ApplicationItemHolder(View itemView)
        {
            super(itemView);
            // Fills the three @BindView fields from itemView; without this call they stay null and
            // the first bind throws.
            ButterKnife.bind(this, itemView);
        }
    }

    public ApplicationAdapter(Context context, List<AppInfo> items, PrivacyListFragment.OnAppSelectedListener listener)
    {
        this.listener = listener;
        this.context=context;
        this.items=items;
    }
    @Override
    public void onBindViewHolder(ApplicationItemHolder holder, int position)
    {
       final AppInfo appInfo = items.get(position);
        holder.appIcon.setImageDrawable(appInfo.getIcon());
        holder.appListName.setText(appInfo.getLabel());

        // The listener is set again on every bind because a recycled holder still carries the
        // handler for the app it showed before. The captured appInfo ties the click to this
        // position's entry.
        holder.buttonListApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onAppSelected(appInfo);
            }
        });
    }

    @Override
    public ApplicationItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_privacy_list_item,parent,false);
        return new ApplicationItemHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Replaces the reference without copying and redraws all rows; an empty list simply shows no
     * rows.
     */
    public void setItems(List<AppInfo> items)
    {
        this.items=items;
        this.notifyDataSetChanged();
    }
}
