/*
 * Contract for a Key collection: counting, adding, size acceptance, lookup and direct insertion.
 */
package cloud7.archive;

public interface SignatureStore {
    int getCount();
    void add(Key key);
    boolean accepts(int size);
    Key find(Key key);
    void addDirect(Key key);
}
