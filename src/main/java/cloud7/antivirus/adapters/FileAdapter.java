/*
 * Lists files and folders with an icon, a name and a checkbox, and keeps each item's selection as
 * a flag on the FileItem itself. A tap on the checkbox flips that flag and reports it to the
 * listener as a selection or a deselection. A tap on the rest of the row reports a folder open.
 * getSelectedFiles reads the flags back, and updateSelection rewrites them by matching paths
 * against another list.
 */
package cloud7.antivirus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cloud7.antivirus.R;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.main.FileAndFolderScanFragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileItemHolder>
{
    /**
     * getFiles returns this same list, and both selection methods scan it, so all of them see the
     * flags that checkbox taps set.
     */
    private List<FileItem> files;
    private final FileAndFolderScanFragment.FileSelectionListener listener;
    private Context context;
    private static final String logTag=FileAdapter.class.getSimpleName();

    public FileAdapter(List<FileItem> files, FileAndFolderScanFragment.FileSelectionListener listener, Context context)
    {
        this.files = files;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public FileItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.file_and_folder_single_row, parent, false);
        return new FileItemHolder(view);
    }

    @Override
    public void onBindViewHolder(FileItemHolder holder, int position)
    {
        final FileItem fileItem = files.get(position);
        holder.name.setText(fileItem.getName());
        // Any value other than 1 is taken as a drawable resource id and drawn straight from
        // resources.
        if(fileItem.getIconResource() != 1)
        {
            holder.icon.setImageDrawable(context.getResources().getDrawable(fileItem.getIconResource()));
        }
        else
            {
            //An icon value of 1 means a thumbnail is loaded from the file itself
                Picasso.with(context).load("file://" + fileItem.getPath()).resize(30, 30).centerCrop().into(holder.icon);
        }

        // The checked state is set from the item on every bind, since a recycled checkbox would
        // otherwise keep the state of the row it last showed.
        holder.checkBox.setChecked(fileItem.isSelected());
        holder.checkBox.setTag(files.get(position));

        holder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The flag is flipped before the listener is called, so the listener sees the new
                // state. Selecting reports through onFileSelected, deselecting through
                // onFileDeselected.
                if(!fileItem.isSelected())
                {
                    fileItem.setSelected(true);
                    listener.onFileSelected(fileItem);
                }
                else
                {
                   fileItem.setSelected(false);
                    listener.onFileDeselected(fileItem);
                }
            }
        });

        // The row container opens the item. The checkbox has its own click listener, which handles
        // its taps, so ticking it does not also open the folder.
        holder.data.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onFolderOpened(fileItem);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return files.size();
    }

    public List<FileItem> getFiles()
    {
        return files;
    }

    /**
     * Builds a new list on each call, in display order; it is empty when nothing is ticked.
     */
    public List<FileItem> getSelectedFiles()
    {
        List<FileItem> selectedFiles = new ArrayList<>();
        for(FileItem file : files)
            if(file.isSelected())
                selectedFiles.add(file);
        return selectedFiles;
    }

    /**
     * Swaps the reference without copying; whatever selection flags the new items carry are shown
     * as they are.
     */
    public void setFiles(List<FileItem> files)
    {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * Clears every flag, then sets it again for each item whose path equals some path in
     * selectedFiles, so object identity does not matter. Example: with files A, B and C, B ticked,
     * and selectedFiles holding a different object with C's path, only C ends up selected. The
     * cost is files times selectedFiles comparisons.
     */
    public void updateSelection(List<FileItem> selectedFiles)
    {
        for(FileItem currentFile : files)
        {
            currentFile.setSelected(false);
            for(FileItem selectedFile : selectedFiles)
                if(currentFile.getPath().equals(selectedFile.getPath()))
                    currentFile.setSelected(true);
        }
        notifyDataSetChanged();
    }

    static class FileItemHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.file_data)

        LinearLayout data;
        @BindView(R.id.file_icon)
        ImageView icon;
        @BindView(R.id.file_name)
        TextView name;
        @BindView(R.id.check_box_select)
        CheckBox checkBox;

        public FileItemHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
