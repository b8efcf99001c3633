package cloud7.antivirus.info;

/**
 * Package-private fields, no setters. The no-argument form leaves zeros and a null label.
 */
public class ItemRecord {
    int id;
    float weight;
    String label;
    int count;

    public ItemRecord(){}

    public ItemRecord(int id, float weight, String label, int count){
        this.id = id;
        this.weight = weight;
        this.label = label;
        this.count = count;
    }

    public int getId() { return id; }
    public float getWeight(){ return weight; }
    public String getLabel(){ return label; }
    public int getCount() { return count; }
}
