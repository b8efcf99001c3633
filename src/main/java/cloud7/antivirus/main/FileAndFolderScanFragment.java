/*
 * Lets the user browse folders, pick files and folders to scan, and start a scan. The browse
 * position and the selection live together in one ScanState: the top of its folder stack is the
 * folder on screen, and the selected files are beside it. onResume asks the presenter for the
 * saved state, onScanStateLoaded lists the top folder, and onFolderListed fills the adapter,
 * reapplies the saved selection and saves it again. Opening a folder pushes onto the stack and
 * back press pops it, and every selection change is saved through the presenter. The interactive
 * flag blocks navigation and scan start while a listing is loading.
 */
package cloud7.antivirus.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.adapters.FileAdapter;
import cloud7.antivirus.model.ScanState;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.scanprogress.ScanProgressFragment;
import cloud7.antivirus.views.DividerDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileAndFolderScanFragment extends BaseMainFragment {

    private static final String logTag = FileAndFolderScanFragment.class.getSimpleName();


    @BindView(R.id.check_box_select_all) CheckBox checkBoxSelectAll;
    @BindView(R.id.file_list) RecyclerView fileList;
    @BindView(R.id.scan_button) TextView scanButton;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    private FileAdapter adapter;
    private Unbinder unbinder;
    /**
     * True only after the select-all box was checked. setSelectAll(false) clears the items only
     * while this is true, so callers that uncheck the box without wanting a mass deselect must
     * clear this first.
     */
    private boolean allSelected;
    /**
     * The top of the folder stack is the folder being listed. onScanStateLoaded replaces this
     * whole object, so don't hold on to its stack or list across that call.
     */
    private volatile ScanState browseState = new ScanState(new Stack<FileItem>(), new ArrayList<>());
    private Handler handler;
    /**
     * Set false by showLoading and true again by hideLoading or onFolderListed. While false,
     * folder taps, back navigation and the scan button do nothing.
     */
    private boolean interactive = true;
    private final int delayMs = 500;

    public FileAndFolderScanFragment() {
    }

    public static FileAndFolderScanFragment newInstance() {
        return new FileAndFolderScanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_file_and_folder_scan, container, false);
        // The returned Unbinder is kept for onDestroyView, which clears every bound view field.
        unbinder = ButterKnife.bind(this, v);
        handler = new Handler();
        fileList.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemDecoration itemDecoration = new DividerDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable));
        fileList.addItemDecoration(itemDecoration);
        // The adapter starts empty. The listener below receives its folder-open and selection
        // callbacks.
        adapter = new FileAdapter(new ArrayList<>(0), listener, getActivity());
        fileList.setAdapter(adapter);
        // This fires for user taps and also for the setChecked calls made elsewhere in this class,
        // so those calls go through setSelectAll too.
        checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setSelectAll(isChecked);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from the presenter is only printed, and the list stays as it was.
            getPresenter().loadScanState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        if (fileList != null) {
            // The adapter is detached before unbind, because unbind sets fileList to null.
            fileList.setAdapter(null);
        }
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onFolderListed(List<FileItem> fileItems) {
        adapter.setFiles(fileItems);
        // The saved selection is reapplied to the newly listed items. persistState then writes the
        // adapter's selection back into browseState and saves it.
        adapter.updateSelection(browseState.getSelectedFiles());
        persistState();
        interactive = true;
        // The null check covers a listing that arrives after the view is unbound. Select-all is
        // disabled for an empty folder.
        if (checkBoxSelectAll != null)
            if (fileItems.size() == 0) {
                checkBoxSelectAll.setEnabled(false);
            } else {
                checkBoxSelectAll.setEnabled(true);
            }
    }

    @Override
    public void onScanStateLoaded(ScanState state) {
        browseState = state;
        // Stack.peek throws EmptyStackException on an empty stack, so a loaded state must hold at
        // least the root folder.
        getPresenter().listFolder(browseState.getFolderStack().peek());
    }

    FileSelectionListener listener = new FileSelectionListener() {
        @Override
        public void onFolderOpened(FileItem file) {
            // Taps on plain files are ignored here; only directories are entered.
            if (file.isDirectory()) {
                // dive in
                if (interactive) {
                    browseState.getFolderStack().push(file);
                    browseState.getSelectedFiles().clear();
                    // allSelected is cleared before setChecked(false), so the listener's
                    // setSelectAll(false) does not also clear the items. deselectAll then clears
                    // them explicitly before the new folder is listed.
                    allSelected = false;
                    checkBoxSelectAll.setChecked(false);
                    deselectAll();
                    getPresenter().listFolder(file);
                }
            }
        }

        @Override
        public void onFileSelected(FileItem file) {
            persistState();
        }

        @Override
        public void onFileDeselected(FileItem file) {
            // Example: select-all is on with five items and the user unticks one. The flag goes
            // false first, so unchecking the box runs setSelectAll(false) with allSelected false,
            // and the other four stay selected.
            if (allSelected) {
                allSelected = false;
                checkBoxSelectAll.setChecked(false);
            }
            persistState();
        }
    };


    /**
     * true marks every listed item as selected. false clears them only if everything was selected
     * before. Either way the flag is updated, the list is redrawn and the state is saved.
     */
    public void setSelectAll(boolean isAll) {
        if (adapter != null) {
            List<FileItem> files = adapter.getFiles();
            if (isAll) {
                for (int i = 0; i < files.size(); i++) {
                    files.get(i).setSelected(true);
                }
            } else {
                if (allSelected) {
                    for (int i = 0; i < files.size(); i++) {
                        files.get(i).setSelected(false);
                    }
                }
            }
            allSelected = isAll;
            adapter.notifyDataSetChanged();
            persistState();
        }
    }

    /**
     * Clears the selected flag on every item in the adapter's current list and redraws it.
     */
    private void deselectAll() {
        if (adapter != null) {
            List<FileItem> files = adapter.getFiles();
            for (int i = 0; i < files.size(); i++) {
                files.get(i).setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void saveState() {
        try {
            // The adapter's selection is copied into browseState before saving, so the saved state
            // matches the screen. Any failure is printed and the save is dropped.
            browseState.setSelectedFiles(adapter.getSelectedFiles());
            getPresenter().saveScanState(browseState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handlesBackPress() {
        if (interactive) {
            if (browseState.getFolderStack().size() > 1) {
                browseState.getFolderStack().pop();
                // refresh the list view
                getPresenter().listFolder(browseState.getFolderStack().peek());
                // The select-all box is reset for the parent folder. Clearing allSelected first
                // keeps setSelectAll(false) from unselecting the items.
                allSelected = false;
                checkBoxSelectAll.setChecked(false);
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    @OnClick(R.id.scan_button)
    public void startScan() {
        if (interactive) {
            if (AVApplication.isScanAllowed()) {
                // The static flag is set before the progress screen is shown.
                ScanProgressFragment.pendingScanStart = true;
                ((MainActivity) getActivity()).getNavigator().showAnimated(ScanProgressFragment.newInstance(3));
            } else {
                // When scanning is not allowed, only a toast is shown and no navigation happens.
                Toast.makeText(getActivity(), R.string.trial_expired, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void showLoading() {
        // Browsing stays locked until hideLoading or the next onFolderListed sets
        // interactive back to true.
        interactive = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        interactive = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void persistState() {
        saveState();
    }

    /**
     * Implemented by the listener field and handed to FileAdapter, which reports folder taps and
     * selection changes through these three calls.
     */
    public interface FileSelectionListener {

        void onFolderOpened(FileItem file);

        void onFileSelected(FileItem file);

        void onFileDeselected(FileItem file);
    }
}
