/*
 * Single-method contract: implementers supply refresh, which takes no arguments.
 */
package cloud7.antivirus;

public interface Refreshable {
    void refresh();
}
