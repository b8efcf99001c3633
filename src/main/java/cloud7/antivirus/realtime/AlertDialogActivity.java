/*
 * Shows a protection alert dialog for one threat of a report. onCreate reads the report id from
 * the intent and has an AlertPresenter load that report's threats. The first threat loaded is
 * shown in an ActiveProtectionDialog, whose chosen action is stored on the threat. When the dialog
 * is dismissed, the threat is handed back to the presenter and the activity finishes.
 */
package cloud7.antivirus.realtime;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import cloud7.antivirus.control.ThreatRepository;
import cloud7.antivirus.dialogs.ActiveProtectionDialog;
import cloud7.antivirus.model.ThreatInfo;

import java.util.List;

public class AlertDialogActivity extends Activity implements ActiveProtectionDialog.ThreatActionListener, AlertContract.AlertView {
    private boolean dialogShown = false;

    private ThreatInfo threat;

    private long reportId;

    private AlertPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AlertPresenter(this, new ThreatRepository(this));
        // A missing report_id extra yields -1, which is passed to the presenter unchanged.
        reportId = getIntent().getLongExtra("report_id", -1);
        presenter.load(reportId);
    }

    public void showDialog() {
        // The dialog also receives the raw threat_data extra from the launching intent.
        ActiveProtectionDialog dialog = new ActiveProtectionDialog(this, this, getIntent().getStringExtra("threat_data"), threat);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The action set by onThreatAction is saved before finishing; with no choice made,
                // the threat keeps the action it was loaded with.
                presenter.updateThreat(threat);
                dialog.cancel();
                finish();
            }
        });
        dialog.show();

    }

    @Override
    public void onThreatAction(int action) {
        // Action 2 becomes ACT_DELETE for infected files and archives and ACT_UNINSTALL for any
        // other category. Every other action becomes ACT_IGNORED.
        if (action == 2) {
            if (threat.getCategory() == ThreatInfo.CAT_INFECTED_FILE || threat.getCategory() == ThreatInfo.CAT_INFECTED_ARCHIVE)
                threat.setAction(ThreatInfo.ACT_DELETE);
            else
                threat.setAction(ThreatInfo.ACT_UNINSTALL);

        } else
            threat.setAction(ThreatInfo.ACT_IGNORED);

    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadComplete() {

    }

    @Override
    public void onThreatsLoaded(List<ThreatInfo> threats) {
        // Only the first threat is shown; an empty list throws IndexOutOfBoundsException here.
        threat = threats.get(0);
        showDialog();
    }
}
