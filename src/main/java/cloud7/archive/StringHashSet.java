/*
 * Fixed-size chained hash set of strings: hash picks a bucket, add appends a node to that bucket's
 * chain, and contains walks the chain comparing with equals.
 */
package cloud7.archive;

class StringHashSet {
    private HashNode[] buckets;
    private int bucketCount;

    StringHashSet(int bucketCount) {
        this.bucketCount = bucketCount;
        this.buckets = new HashNode[bucketCount];
    }

    /**
     * Duplicates are not checked, so adding the same string twice stores two nodes.
     */
    void add(String value) {
        int hashKey = this.hash(value);

        if (this.buckets[hashKey] == null) {
            this.buckets[hashKey] = new HashNode(value);
        } else {
            HashNode currentNode = this.buckets[hashKey];

            while (currentNode.next != null) {
                currentNode = currentNode.next;
            }

            currentNode.next = new HashNode(value);
        }
    }

    boolean contains(String value) {
        int bucketIndex = hash(value);
        HashNode currentNode = this.buckets[bucketIndex];
        boolean result = false;

        while (currentNode != null) {
            if (currentNode.value.equals(value)) {
                result = true;
                break;
            }

            currentNode = currentNode.next;
        }

        return result;
    }

    /**
     * A bucketCount of zero would make the modulo throw; applyPatch always passes at least 3.
     */
    private int hash(String string) {
        char[] array = string.toCharArray();
        int result = 0;
        int arrayLength = array.length;

        for (int i = 0; i < arrayLength; i++) {
            // Masking with a char keeps result within 0..0xFFFF, so the modulo always gives a
            // valid non-negative index.
            result = result * 31 + 0xFFFF & array[i];
        }

        return result % this.bucketCount;
    }
}
