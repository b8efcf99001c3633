/*
 * View callbacks for loading threats: load start, load completion, then the loaded threat list.
 */
package cloud7.antivirus.realtime;

import cloud7.antivirus.model.ThreatInfo;

import java.util.List;

public interface AlertContract {
    interface AlertView {

        void onThreatsLoaded(List<ThreatInfo> threats);

        void onLoadStart();

        void onLoadComplete();
    }
}
