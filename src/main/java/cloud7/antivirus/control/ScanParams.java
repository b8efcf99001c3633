package cloud7.antivirus.control;

/**
 * Holds a scanned package's label, package name, risk score and whether it has no recorded
 * installer. Only the score can be read back, and it starts at 0.
 */
public class ScanParams {
    private String label;
    private String packageName;
    private int score = 0;
    private boolean noInstaller;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setNoInstaller(boolean noInstaller) {
        this.noInstaller = noInstaller;
    }
}
