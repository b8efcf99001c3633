/*
 * Wraps a Retrofit interface for three form-encoded POSTs to the server whose base URL comes from
 * the activation_server_url string resource. Every Retrofit callback goes through a custom
 * executor that posts it to AVApplication.getHandler(), so response handling never runs on
 * OkHttp's threads. verifyCode hands the parsed Activation or an error to the caller. registerCode
 * and reportInstallation record their outcome in the state_shared_preferences file and only log
 * failures. The three methods share nothing but the api and preferences fields, so they can be
 * called in any order.
 */
package cloud7.antivirus.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.R;
import cloud7.antivirus.model.Activation;
import cloud7.antivirus.model.ActivationState;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The activation server's client: checks and registers activation codes and reports the
 * installation. Answers arrive on the main thread.
 */
public class ActivationClient {
    private static final String TAG = ActivationClient.class.getSimpleName();

    interface ActivationApi {
        @FormUrlEncoded
        @POST("activation/verify")
        Call<Activation> verify(@Field("code") String code, @Field("android_id") String androidId);

        @FormUrlEncoded
        @POST("activation/register")
        Call<Activation> register(@Field("code") String code, @Field("android_id") String androidId);

        /**
         * The reply body is never read; only the HTTP status decides the outcome in
         * reportInstallation.
         */
        @FormUrlEncoded
        @POST("installation/report")
        Call<ResponseBody> report(@Field("device_name") String deviceName, @Field("os_version") String osVersion,
                                  @Field("app_version") String appVersion, @Field("organization_id") int organizationId,
                                  @Field("iso3_language") String iso3Language, @Field("display_language") String displayLanguage,
                                  @Field("android_id") String androidId, @Field("platform") int platform);
    }

    /**
     * Exactly one of the two methods is called for each verifyCode call, on the handler that the
     * callback executor posts to.
     */
    public interface VerifyCallback {
        void onVerified(Activation activation);

        void onError(Throwable t);
    }

    private final ActivationApi api;
    private final SharedPreferences preferences;

    public ActivationClient(Context context) {
        // Retrofit rejects a base URL whose path does not end in a slash, so the resource must end
        // with one for paths like activation/verify to resolve under it.
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.activation_server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        AVApplication.getHandler().post(command);
                    }
                })
                .build()
                .create(ActivationApi.class);
        // Holds the active_code and is_app_registered values written below; MODE_PRIVATE keeps the
        // file to this app.
        preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    public void verifyCode(String code, String androidId, final VerifyCallback callback) {
        api.verify(code, androidId).enqueue(new Callback<Activation>() {
            @Override
            public void onResponse(Call<Activation> call, Response<Activation> response) {
                // A 2xx reply with no body is also an error; for example HTTP 200 with an empty
                // body yields an IOException naming code 200.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onVerified(response.body());
                } else {
                    callback.onError(new IOException("Activation server refused: HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<Activation> call, Throwable t) {
                // Network errors and bodies Gson cannot parse arrive here and are passed on
                // unchanged.
                callback.onError(t);
            }
        });
    }

    /** A code the server accepts is stored as active_code and activates the app. */
    public void registerCode(final String code, String androidId) {
        api.register(code, androidId).enqueue(new Callback<Activation>() {
            @Override
            public void onResponse(Call<Activation> call, Response<Activation> response) {
                // Only a successful reply whose activation type is exactly "code" activates; any
                // other type, including null, takes the logging branch, so a 200 of another type
                // logs "refused, HTTP 200".
                if (response.isSuccessful() && response.body() != null && "code".equals(response.body().getActivationType())) {
                    // commit writes synchronously, so the code is on disk before the new
                    // activation state is published.
                    preferences.edit().putString("active_code", code).commit();
                    ActivationState state = new ActivationState();
                    state.setOption(ActivationState.STATE_CODE_ACTIVATED);
                    // The server's duration becomes the state's level.
                    state.setLevel(response.body().getDuration());
                    AVApplication.setActivationState(state);
                } else {
                    Log.e(TAG, "registerCode: refused, HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Activation> call, Throwable t) {
                Log.e(TAG, "registerCode: " + t);
            }
        });
    }

    public void reportInstallation(String deviceName, String osVersion, String appVersion, int organizationId,
                                   String iso3Language, String displayLanguage, String androidId, int platform) {
        api.report(deviceName, osVersion, appVersion, organizationId, iso3Language, displayLanguage, androidId, platform)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Any 2xx status sets the flag; a refusal or failure leaves it as it was.
                        if (response.isSuccessful()) {
                            preferences.edit().putBoolean("is_app_registered", true).commit();
                        } else {
                            Log.e(TAG, "reportInstallation: refused, HTTP " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "reportInstallation: " + t);
                    }
                });
    }
}
