/*
 * A single mutable flag, false until setEnabled is called.
 */
package cloud7.antivirus.model;

/** Whether active protection is on, as the home tabs show it. */
public class ProtectionState {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
