/*
 * An immutable snapshot built in one constructor call. Nothing checks that autoUpdateInterval lies
 * in 0..5, so callers must pass a valid mode.
 */
package cloud7.antivirus.model;

/** The settings screen's values: scan behaviour, active protection, and the auto-update mode 0..5. */
public class AppSettings {
    private final boolean scanBehavior;
    private final boolean activeProtection;
    private final int autoUpdateInterval;

    public AppSettings(boolean scanBehavior, boolean activeProtection, int autoUpdateInterval) {
        this.scanBehavior = scanBehavior;
        this.activeProtection = activeProtection;
        this.autoUpdateInterval = autoUpdateInterval;
    }

    public boolean isActiveProtection() {
        return activeProtection;
    }

    public int getAutoUpdateInterval() {
        return autoUpdateInterval;
    }
}
