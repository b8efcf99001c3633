/*
 * Mediates between an AlertView and a DataRepository. load signals the start, asks the repository
 * for a report's threats and, when they arrive, signals completion before delivering them.
 * updateThreat asks the repository to resolve a threat.
 */
package cloud7.antivirus.realtime;

import cloud7.antivirus.control.DataRepository;
import cloud7.antivirus.model.ThreatInfo;

import java.util.List;

public class AlertPresenter {

    public AlertContract.AlertView view;
    public DataRepository repository;

    public AlertPresenter(AlertContract.AlertView view, DataRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    public void load(long reportId) {
        view.onLoadStart();
        repository.loadThreats(reportId, new DataRepository.ThreatListListener() {
            @Override
            public void onThreats(List<ThreatInfo> threats) {
                view.onLoadComplete();
                view.onThreatsLoaded(threats);
            }
        });
    }

    public void updateThreat(ThreatInfo threat) {
        repository.resolveThreat(threat, new DataRepository.ValueListener() {
            @Override
            public void onValue(int value) {

            }
        });
    }
}
