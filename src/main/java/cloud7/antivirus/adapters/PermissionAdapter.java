/*
 * Lists an app's permissions, mixing two kinds of row in one view type. An entry with level -1 or
 * -2 is drawn as a centred section header for normal or dangerous permissions; any other level
 * gets an icon, a title and a description. Holders are recycled between both kinds. Each branch
 * therefore resets the text size, alignment, visibility and background that the other branch sets,
 * so a header's look does not leak into a permission row or back.
 */
package cloud7.antivirus.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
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
import cloud7.antivirus.model.AppEntry;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionItemHolder>
{
    /**
     * Kept by reference and read by position; header rows are ordinary AppEntry items marked only
     * by their level.
     */
    private List<AppEntry> permissions;
    private Context context;

    public PermissionAdapter(Context context, List<AppEntry> permissions)
    {
        this.context=context;
        this.permissions=permissions;
    }

    @Override
    public void onBindViewHolder(PermissionItemHolder holder, int position)
    {
        final AppEntry permissionItem = permissions.get(position);

        // Level -1 draws the normal-permissions header: no icon or description, a larger centred
        // title, and a coloured background.
        if (permissionItem.getLevel()==-1)
        {
            String normalPermissons= context.getResources().getString(R.string.normal_permissions);
            // The leading \r\n and trailing \n add blank lines around the header label.
            holder.permissionTitle.setText("\r\n" + normalPermissons + "\n");
            holder.permissionTitle.setTextSize(18);
            holder.permissionTitle.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            holder.permissionDescription.setVisibility(View.GONE);
            holder.permissionIcon.setVisibility(View.GONE);
            holder.permissionBackground.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPermissionsAdapter));
        }
        else if(permissionItem.getLevel()==-2)
        {
            String dangerousPermissons= context.getResources().getString(R.string.dangerous_permissions);
            holder.permissionTitle.setText("\r\n" + dangerousPermissons + "\n");
            holder.permissionTitle.setTextSize(18);
            holder.permissionTitle.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            holder.permissionDescription.setVisibility(View.GONE);
            holder.permissionIcon.setVisibility(View.GONE);
            holder.permissionBackground.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPermissionsAdapter));
        }
        else
            {
                // A null icon clears the image, so a recycled row does not keep the icon of the
                // permission it showed before.
                if (permissionItem.getIcon(context) != null)
                    holder.permissionIcon.setImageDrawable(permissionItem.getIcon(context));
                else
                    holder.permissionIcon.setImageDrawable(null);
                // Size and alignment are reset because this holder may last have drawn a header at
                // size 18, centred.
                holder.permissionTitle.setTextSize(14);
                holder.permissionTitle.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                holder.permissionDescription.setVisibility(View.VISIBLE);
                holder.permissionTitle.setText(permissionItem.getTitle(context));
                holder.permissionDescription.setText(permissionItem.getDescription());
                holder.permissionIcon.setVisibility(View.VISIBLE);
                // A transparent background undoes the colour a header row may have left.
                holder.permissionBackground.setBackgroundColor(Color.TRANSPARENT);
            }
    }

    @Override
    public PermissionItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_privacy_details_list_item, parent, false);
        return new PermissionItemHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return permissions.size();
    }

    /**
     * Replaces the reference without copying it.
     */
    public void setPermissions(List<AppEntry> permissions)
    {
        this.permissions=permissions;
    }

    static class PermissionItemHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.permission_icon)
        ImageView permissionIcon;
        @BindView(R.id.permission_title)
        TextView permissionTitle;
        @BindView(R.id.permission_description)
        TextView permissionDescription;
        @BindView(R.id.permission_background)
        LinearLayout permissionBackground;

        public PermissionItemHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
