/*
 * Launches the main activity through AppDriver with billing enabled and collects the texts shown
 * in the window's decor view. It prints those texts, then draws the view into a bitmap saved as a
 * PNG. Finally it checks that the main pager fragment is current and that the trial view shows the
 * expired-trial message.
 */
package cloud7.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app as a new user would (see README), prints what the screen shows and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver().withBilling();
        MainActivity activity = driver.launch();

        View root = activity.getWindow().getDecorView();
        List<String> texts = AppDriver.texts(root);
        System.out.println("Screen: " + texts);
        // The bitmap takes the decor view's laid-out size, so the image covers the whole window;
        // PNG is lossless and ignores the quality value of 100.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertTrue(activity.getCurrentFragment() instanceof cloud7.antivirus.main.MainPagerFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trial_view).getVisibility());
        // The message must appear wrapped in parentheses as one whole text element, or the check
        // fails.
        assertTrue(texts.contains("(" + activity.getString(R.string.your_free_trial_has_expired) + ")"));
    }
}
