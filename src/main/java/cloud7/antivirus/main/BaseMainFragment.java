/*
 * Gives each tab fragment in the main pager a do-nothing version of every MainView callback, so a
 * subclass overrides only the callbacks it reacts to. It also holds the presenter that tab
 * fragments call for actions such as selectTab, updateEngine and toggleProtection.
 */
package cloud7.antivirus.main;

import android.os.Bundle;

import cloud7.antivirus.BaseFragment;
import cloud7.antivirus.model.AlarmDataModel;
import cloud7.antivirus.model.ScanState;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.model.ProtectionState;

import java.util.List;

public class BaseMainFragment extends BaseFragment implements MainContracts.MainView {

    private static final String TAG = BaseMainFragment.class.getSimpleName();

    private MainContracts.Presenter presenter;

    /**
     * Nothing in this class sets the presenter, so getPresenter returns null until a caller does.
     */
    public void setPresenter(MainContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    public MainContracts.Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance, and with it the presenter field, across configuration
        // changes.
        this.setRetainInstance(true);
    }

    @Override
    public void onProtectionStateChanged(ProtectionState state) {
    }

    @Override
    public boolean handlesBackPress() {
        //To be overridden in child classes
        return false;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showUpdateProgress() {

    }

    @Override
    public void hideUpdateProgress() {

    }

    @Override
    public void onScheduleSaved(int dayCount) {

    }

    @Override
    public void onScheduleLoaded(AlarmDataModel schedule) {

    }

    @Override
    public void onFolderListed(List<FileItem> children) {

    }

    @Override
    public void onScanStateSaved(int count) {

    }

    @Override
    public void onScanStateLoaded(ScanState state) {
    }
}
