/*
 * Describes one app for display and ranking: its label, package, icon, entries, category, rank,
 * risk level and weight. Its natural order puts higher ranks first, so sorting a list of these
 * gives the highest-ranked app first.
 */
package cloud7.antivirus.model;

import android.graphics.drawable.Drawable;

import java.util.List;

public class AppInfo implements Comparable{
    private String label;
    private String packageName;
    private String sourcePath;
    private Drawable icon;
    private List<AppEntry> entries;
    private String category;
    private int rank;
    private int riskLevel;
    private int weight;

    public AppInfo(){}

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSourcePath(String sourcePath){ this.sourcePath = sourcePath; }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public List<AppEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<AppEntry> entries) {
        this.entries = entries;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank){ this.rank = rank; }

    public int getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int compareTo(Object another) {
        // The other's rank minus this rank reverses the usual order: this rank 3 against rank 5
        // gives 2, so the rank-3 app sorts after the rank-5 one.
        return ((AppInfo)another).getRank() - this.rank;
    }
}
