/*
 * Singly linked chain node holding one string for StringHashSet's buckets.
 */
package cloud7.archive;

class HashNode {
    String value;
    HashNode next;

    HashNode(String value) {
        this.value = value;
    }
}
