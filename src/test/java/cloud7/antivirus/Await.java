/*
 * Turns a callback-style call into a blocking one. The caller's lambda receives a consumer that
 * stores the value and sets a done flag, and driver.waitFor polls that flag before the stored
 * value is returned.
 */
package cloud7.antivirus;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Runs an asynchronous call of the app's and waits, through the driver, for the value its callback gets. */
public class Await {
    public static <T> T value(AppDriver driver, Consumer<Consumer<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        boolean[] done = {false};
        call.accept(value -> {
            result.set(value);
            done[0] = true;
        });
        driver.waitFor(() -> done[0]);
        return result.get();
    }
}
