package cloud7.antivirus.info;

/**
 * Carries no data beyond ItemRecord; only the type differs.
 */
public class PrimaryRecord extends ItemRecord{
    public PrimaryRecord(int id, float weight, String label, int count) {
        super(id, weight, label, count);
    }
}
