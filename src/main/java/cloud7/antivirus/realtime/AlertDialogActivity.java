package cloud7.antivirus.realtime;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import cloud7.antivirus.control.ThreatRepository;
import cloud7.antivirus.dialogs.ActiveProtectionDialog;
import cloud7.antivirus.model.ThreatInfo;

import java.util.List;

/**
 * Expects a "report_id" extra. It loads that report's threat and shows the dialog. On dismiss it
 * saves the chosen action and finishes.
 */
public class AlertDialogActivity extends Activity implements ActiveProtectionDialog.ThreatActionListener, AlertContract.AlertView {
    private boolean dialogShown = false;

    private ThreatInfo threat;

    private long reportId;

    private AlertPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AlertPresenter(this, new ThreatRepository(this));
        // -1 is used when the extra is absent, and it is still passed to load.
        reportId = getIntent().getLongExtra("report_id", -1);
        presenter.load(reportId);
    }

    public void showDialog() {
        ActiveProtectionDialog dialog = new ActiveProtectionDialog(this, this, getIntent().getStringExtra("threat_data"), threat);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Saves the action set by onThreatAction. If no action was chosen, the threat
                // keeps its loaded action.
                presenter.updateThreat(threat);
                dialog.cancel();
                finish();
            }
        });
        dialog.show();

    }

    @Override
    public void onThreatAction(int action) {
        // Action 2 becomes 1 for categories 1 and 2 and 2 for any other category. Every other
        // action becomes 0.
        if (action == 2) {
            if (threat.getCategory() == 1 || threat.getCategory() == 2)
                threat.setAction(1);
            else
                threat.setAction(2);

        } else
            threat.setAction(0);

    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadComplete() {

    }

    @Override
    public void onThreatsLoaded(List<ThreatInfo> threats) {
        // Only the first entry is used. An empty list throws IndexOutOfBoundsException.
        threat = threats.get(0);
        showDialog();
    }
}
