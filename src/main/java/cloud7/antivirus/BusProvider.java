/*
 * Holds one shared Otto event bus that accepts posts from any thread; post forwards events to it.
 */
package cloud7.antivirus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {
    public final static Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static void post(Object event) {
        BUS.post(event);
    }
}
