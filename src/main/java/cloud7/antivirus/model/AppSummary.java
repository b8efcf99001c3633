/*
 * An immutable set of counts fixed at construction. Nothing checks that the safe, low, medium and
 * high counts add up to totalCount, so the code that builds it must keep them consistent.
 */
package cloud7.antivirus.model;

/** How many installed apps fall in each risk level: 0 safe, 1 low, 2 medium, 3 high. */
public class AppSummary {
    private final int totalCount;
    private final int safeCount;
    private final int lowRiskCount;
    private final int mediumRiskCount;
    private final int highRiskCount;

    public AppSummary(int totalCount, int safeCount, int lowRiskCount, int mediumRiskCount, int highRiskCount) {
        this.totalCount = totalCount;
        this.safeCount = safeCount;
        this.lowRiskCount = lowRiskCount;
        this.mediumRiskCount = mediumRiskCount;
        this.highRiskCount = highRiskCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getSafeCount() {
        return safeCount;
    }

    public int getLowRiskCount() {
        return lowRiskCount;
    }

    public int getMediumRiskCount() {
        return mediumRiskCount;
    }

    public int getHighRiskCount() {
        return highRiskCount;
    }
}
