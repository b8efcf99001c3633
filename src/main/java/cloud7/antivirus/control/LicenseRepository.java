/*
 * Works out the activation state. checkStatus posts to AppUtils.uiLooperThread, and
 * fetchRemoteStatus sends the stored code and the device's ANDROID_ID to ActivationClient for
 * verification. The returned activation is mapped to an ActivationState option. A non-zero option
 * is stored through AVApplication and returned. Otherwise, or when verification fails and yields
 * null, the previously stored state is returned instead.
 */
package cloud7.antivirus.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.model.Activation;
import cloud7.antivirus.model.ActivationState;
import cloud7.antivirus.retrofit.ActivationClient;
import cloud7.antivirus.utilities.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LicenseRepository implements StatusCallback {
    private static final String TAG = LicenseRepository.class.getSimpleName();

    private final Context context;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public LicenseRepository(Context context) {
        this.context = context;
    }

    @Override
    public void checkStatus(final StatusListener callback) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                fetchRemoteStatus(new RemoteStatusCallback() {
                    @Override
                    public void onResult(Activation activation) {
                        ActivationState activationState = new ActivationState();

                        // The order decides the result. A code activation wins even when a
                        // subscription is stored, and a stored subscription comes next. A trial
                        // then maps to expired with its duration as level, and any other type maps
                        // to none with its duration.
                        if (activation != null) {
                            if (activation.getActivationType().equals("code")) {
                                activationState.setOption(ActivationState.STATE_CODE_ACTIVATED);
                            } else if (hasActiveOption()) {
                                activationState.setOption(ActivationState.STATE_SUBSCRIBED);
                            } else if (activation.getActivationType().equals("trial")) {
                                activationState.setOption(ActivationState.STATE_EXPIRED);
                                activationState.setLevel(activation.getDuration());
                            } else {
                                activationState.setOption(ActivationState.STATE_NONE);
                                activationState.setLevel(activation.getDuration());
                            }
                        }

                        // an unset option falls back to the stored activation
                        if (activationState.getOption() != 0) {
                            AVApplication.setActivationState(activationState);
                        } else {
                            activationState = AVApplication.getActivationState();
                        }

                        callback.onStatus(activationState);
                    }
                });
            }
        });
    }

    /**
     * Reads the same preferences file as fetchRemoteStatus; a missing key defaults to STATE_NONE,
     * which counts as not subscribed.
     */
    private boolean hasActiveOption() {
        SharedPreferences prefs = context.getSharedPreferences("state_shared_preferences", 0);
        int activeOption = prefs.getInt("current_active_option", ActivationState.STATE_NONE);
        return activeOption == ActivationState.STATE_SUBSCRIBED;
    }

    private void fetchRemoteStatus(final RemoteStatusCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("state_shared_preferences", 0);
        String remoteCode = prefs.getString("active_code", null);
        // Without a stored code a fixed default code is sent, so verification still runs.
        if (remoteCode == null) {
            remoteCode = "0000";
        }
        // The device's ANDROID_ID is sent along with the code.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new ActivationClient(context).verifyCode(remoteCode, androidId, new ActivationClient.VerifyCallback() {
            @Override
            public void onVerified(Activation result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable t) {
                // Errors are only printed and then reported as a null activation, which makes
                // checkStatus fall back to the stored state.
                t.printStackTrace();
                callback.onResult(null);
            }
        });
    }

    /**
     * Receives the verified Activation, or null when verification failed.
     */
    public interface RemoteStatusCallback {
        void onResult(Activation result);
    }
}
