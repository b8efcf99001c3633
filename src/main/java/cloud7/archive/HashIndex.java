/*
 * A chained hash table of Keys with a bucket array whose size is fixed at construction and never
 * grows, so chains lengthen as the count rises. Chains are linked through each Key's own next
 * field, so a Key can belong to only one index at a time. The sizes set lets a caller skip hashing
 * a file whose length matches no signature.
 */
package cloud7.archive;

import java.util.HashSet;
import java.util.Set;

/**
 * The loaded signatures, chained in a fixed number of buckets like StringHashSet, with the set
 * of their sizes as a quick first test.
 */
class HashIndex implements SignatureStore {
    private final Key[] buckets;
    private final Set<Integer> sizes = new HashSet<>();
    private int count;

    HashIndex(int bucketCount) {
        this.buckets = new Key[bucketCount];
    }

    @Override
    public int getCount() {
        return count;
    }

    /** Adds a signature from a definition list once. */
    @Override
    public void add(Key key) {
        // Size -1 marks a line that failed to parse; such keys are dropped, as are repeats of a
        // signature already present.
        if (key.size >= 0 && find(key) == null) {
            addDirect(key);
        }
    }

    /** Adds a signature without looking for an earlier copy. */
    @Override
    public void addDirect(Key key) {
        int index = bucket(key);
        // New keys are linked in at the head of their bucket's chain.
        key.next = buckets[index];
        buckets[index] = key;
        // Sizes are only ever added, never removed, matching the fact that nothing is ever removed
        // from the index.
        sizes.add(key.size);
        count++;
    }

    @Override
    public boolean accepts(int size) {
        return sizes.contains(size);
    }

    @Override
    public Key find(Key key) {
        for (Key node = buckets[bucket(key)]; node != null; node = node.next) {
            if (node.equals(key)) {
                return node;
            }
        }

        return null;
    }

    private int bucket(Key key) {
        // Masking the sign bit keeps the index non-negative; a hashCode of -7 becomes 2147483641,
        // which lands in bucket 1 of 10.
        return (key.hashCode() & 0x7fffffff) % buckets.length;
    }
}
