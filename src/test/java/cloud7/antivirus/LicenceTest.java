/*
 * Exercises licensing against the LicenseServer stub and a billing stub: a status check, the
 * five-field activation-code dialog, a purchase, an owned subscription, a launch without billing,
 * and the first-launch dialog of a trial. Each test builds a fresh AppDriver and clears the stub's
 * recorded request, so checks on lastRequest see only that test's calls. Stored state is read back
 * from the "state_shared_preferences" store, where "current_active_option" holds the activation
 * option.
 */
package cloud7.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import cloud7.antivirus.control.LicenseRepository;
import cloud7.antivirus.model.ActivationState;
import cloud7.antivirus.navigation.action.ActivationCodeAction;
import cloud7.antivirus.navigation.action.BuyNowAction;
import cloud7.stubs.LicenseServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        LicenseServer.lastRequest = null;
    }

    /**
     * Falls back to STATE_NONE when the key was never written, so an absent option and an explicit
     * STATE_NONE read the same.
     */
    private int storedOption() {
        return driver.application.getSharedPreferences("state_shared_preferences", 0).getInt("current_active_option", ActivationState.STATE_NONE);
    }

    @Test
    public void theRefusedLicenceCheckReportsTheStoredState() {
        LicenseRepository licence = new LicenseRepository(driver.application);
        // Await.value adapts checkStatus's callback into a return value; with nothing stored, the
        // refused verify request leaves the option at STATE_NONE and the licence invalid.
        ActivationState fresh = Await.value(driver, callback -> licence.checkStatus(callback::accept));
        assertEquals(ActivationState.STATE_NONE, fresh.getOption());
        assertTrue(LicenseServer.lastRequest.startsWith("/activation/verify?code=0000"));
        assertFalse(AVApplication.isLicenseValid());

        // After AppDriver.trial(5), the same refused check reports what was stored instead of the
        // server's answer: option STATE_EXPIRED with level 5.
        AppDriver.trial(5);
        ActivationState stored = Await.value(driver, callback -> licence.checkStatus(callback::accept));
        assertEquals(ActivationState.STATE_EXPIRED, stored.getOption());
        assertEquals(5, stored.getLevel());
    }

    @Test
    public void anActivationCodeIsSentOnlyWhenCompleteAndTheRefusalActivatesNothing() {
        // A fixed ANDROID_ID makes the android_id parameter of the register request predictable.
        Settings.Secure.putString(driver.application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        MainActivity activity = driver.launch();
        new ActivationCodeAction().execute(activity);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView activate = dialog.findViewById(R.id.button_activate);
        int[] fields = {R.id.code_edit_text_1, R.id.code_edit_text_2, R.id.code_edit_text_3, R.id.code_edit_text_4, R.id.code_edit_text_5};
        // Four filled fields must leave the activate button disabled; filling the fifth enables
        // it.
        for (int i = 0; i < 4; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText("abcd" + i);
        }
        assertFalse(activate.isEnabled());
        ((EditText) dialog.findViewById(fields[4])).setText("abcd4");
        assertTrue(activate.isEnabled());

        // Cleared again so that the wait below ends only on the request sent by this click, not on
        // one made during launch.
        LicenseServer.lastRequest = null;
        activate.performClick();
        driver.waitFor(() -> LicenseServer.lastRequest != null);
        // The five fields are joined with hyphens and upper-cased, so "abcd0" is sent as "ABCD0".
        assertEquals("/activation/register?code=ABCD0-ABCD1-ABCD2-ABCD3-ABCD4&android_id=a1b2c3d4", LicenseServer.lastRequest);
        // Idling lets the refused registration finish; afterwards no option and no active_code may
        // be stored.
        driver.idle();
        assertEquals(ActivationState.STATE_NONE, storedOption());
        assertNull(driver.application.getSharedPreferences("state_shared_preferences", 0).getString("active_code", null));
    }

    @Test
    public void aPurchaseThroughBuyNowEndsUnpaid() {
        driver.withBilling();
        MainActivity activity = driver.launch();
        new BuyNowAction().execute(activity);
        // Picks the month plan in the buy dialog. The purchase does not complete, so the
        // subscription flag, the stored option and the full-version status all stay off.
        ShadowDialog.getLatestDialog().findViewById(R.id.month).performClick();
        driver.idle();
        assertFalse(MainActivity.hasActiveSubscription);
        assertEquals(ActivationState.STATE_NONE, storedOption());
        assertFalse(AVApplication.isFullVersion());
    }

    @Test
    public void aSubscriptionTheStoreReportsMakesTheAppFull() {
        // Because monthly_subscription is owned before launch, startup sets the subscription
        // fields, stores STATE_SUBSCRIBED and removes the buy-now menu entry.
        driver.withBilling().billing.own("monthly_subscription");
        MainActivity activity = driver.launch();
        assertTrue(MainActivity.hasActiveSubscription);
        assertEquals("monthly_subscription", MainActivity.subscriptionSku);
        assertEquals(ActivationState.STATE_SUBSCRIBED, storedOption());
        assertTrue(AVApplication.isFullVersion());
        assertFalse(AppDriver.texts(activity.findViewById(R.id.lst_menu_items)).contains(activity.getString(R.string.buy_now)));
    }

    @Test
    public void withoutABillingServiceTheAppStillStarts() {
        MainActivity activity = driver.launch();
        assertTrue(activity.getCurrentFragment() instanceof cloud7.antivirus.main.MainPagerFragment);
        // Without withBilling the iabHelper reports no subscription support, yet launch still
        // reaches the main pager.
        assertFalse(MainActivity.iabHelper.subscriptionsSupported());
    }

    @Test
    public void aFirstLaunchInATrialOffersTheCodeDialog() {
        AppDriver.trial(14);
        driver.launch();
        android.app.Dialog started = ShadowDialog.getLatestDialog();
        started.findViewById(R.id.i_have_a_code).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.button_activate) != null);
    }
}
