/*
 * Holds an activation option, compared against the STATE_ constants, and a level that starts at
 * zero. STATE_NONE is -1, outside the 0 to 3 range of the other states, so the menu actions use it
 * as the default when no option is stored.
 */
package cloud7.antivirus.model;

public class ActivationState {
    public static int STATE_TRIAL = 0;
    public static int STATE_EXPIRED = 1;
    public static int STATE_CODE_ACTIVATED = 2;
    public static int STATE_SUBSCRIBED = 3;
    public static int STATE_NONE = -1;

    private int option;
    private int level = 0;

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
