package cloud7.antivirus.info;

/**
 * Only the no-argument form exists, so id 0, weight 0, count 0, label null.
 */
public class DefaultRecord extends ItemRecord{}
