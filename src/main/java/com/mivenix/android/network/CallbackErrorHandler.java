/*
 * Retrofit callback base that turns a response into one of four hooks that subclasses implement. A
 * non-200 HTTP status goes to onServerError. Otherwise the call result's error code picks the
 * path: 0 delivers the data to onSuccess, an expired token triggers a silent re-login followed by
 * a retry of the same call, an invalid token or a removed device clears the user session, and any
 * other code goes to onApiError. The token and device paths cast the context to BaseActivity or
 * Activity, so this handler needs an activity context.
 */
package com.mivenix.android.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.mivenix.android.DeviceController;
import com.mivenix.android.DeviceIdGenerator;
import com.mivenix.android.MiveNixApp;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.DeviceAuthorization;
import com.mivenix.android.network.request.LoginDeviceRequest;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.login.LoginActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * T is the response wrapper and E is the data type it carries, which onSuccess receives.
 */
public abstract class CallbackErrorHandler<T extends CallResultWrapper<E>, E> implements Callback<T> {
    static final String logTag = CallbackErrorHandler.class.getSimpleName();
    Context context;

    protected CallbackErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        // This includes the bodiless 408 responses that CacheInterceptor makes up when offline or
        // uncached.
        if (response.code() != 200) {
            onServerError(response.code());
        } else {
            int errorCode = response.body().getCallResult().getErrorCode();
            switch (errorCode) {
                case 0:
                    //success
                    onSuccess(response.body().getCallResult().getData());
                    break;
                case ApiHelper.CODE_EXPIRED_LOGIN_TOKEN:
                    // A Retrofit call can run only once, so a clone is queued. Passing this keeps
                    // the same handler, so the retried result reaches the same hooks.
                    autoLogin(message -> {
                        //retry event
                        call.clone().enqueue(this);
                        return false;
                    });
                    break;
                case ApiHelper.CODE_INVALID_LOGIN_TOKEN:
                    onInvalidLoginToken(errorCode);
                    break;
                case ApiHelper.CODE_DEVICE_REMOVED:
                    onDeviceRemoved();
                    break;
                default:
                    onApiError(errorCode);
                    break;
            }

        }
    }

    /**
     * When no user is logged in, nothing happens and none of the subclass hooks is called.
     */
    private void onDeviceRemoved() {
        boolean isLogged = UserSharedPreferences.readIsLogged(context);
        if (isLogged) {
            UserSharedPreferences.clearSharedPreferences(context);
            IOUtils.deleteUserData(context);

            BaseActivity activity = (BaseActivity) context;
            activity.showToast(R.string.device_removed);

            Intent intent = new Intent(activity, MainActivity.class);
            // Starting MainActivity with these flags clears the activities above it. The extra
            // lets it know why it was opened.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("device_removed", true);
            activity.startActivity(intent);
        }
    }

    private void onInvalidLoginToken(int errorCode) {
        //do not show session expired when in login screen
        if (context instanceof LoginActivity) {
            onApiError(errorCode);
            return;
        }

        boolean isLogged = UserSharedPreferences.readIsLogged(context);
        if (isLogged) {
            // The session is cleared before this activity finishes and the login screen starts, so
            // the new screen finds no stored user.
            clearUserSession();
            ((BaseActivity) context).showToast(R.string.invalid_token_exception);
            ((Activity) context).finish();
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Transport failures, such as an exception thrown from the interceptor chain, arrive here
        // and go to the subclass's hook.
        onFailure(t);
    }

    public abstract void onSuccess(E data);

    public abstract void onApiError(int errorCode);

    public abstract void onServerError(int errorCode);

    public abstract void onFailure(Throwable t);

    /**
     * Rebuilds the device login request from the stored user name, password and device details,
     * with an empty push token.
     */
    private void autoLogin(Handler.Callback callback) {
        String userName = UserSharedPreferences.readUserName(context);
        String password = UserSharedPreferences.readPassword(context);
        String deviceType= DeviceController.getAndroidPlatform(context);
        String deviceId = DeviceIdGenerator.readDeviceId(context);
        String deviceInfo = DeviceController.getDeviceName();
        String pushToken = "";

        Call<CallResultWrapper<DeviceAuthorization>> loginCall = RetrofitManager.getInstance(context).buildLoginCall(
                context,
                new LoginDeviceRequest(userName, password, deviceType, deviceId, deviceInfo, pushToken, MiveNixApp.APP_NUMBER));

        // The inner handler forwards its errors to the outer handler's hooks, so a failed re-login
        // looks to the caller like a failure of its own call.
        loginCall.enqueue(new CallbackErrorHandler<CallResultWrapper<DeviceAuthorization>, DeviceAuthorization>(context) {

            @Override
            public void onSuccess(DeviceAuthorization deviceAuthorization) {
                //login device
                boolean deviceAuthorized = deviceAuthorization.isDeviceAuthorized();
                if (deviceAuthorized) {
                    String authToken = deviceAuthorization.getAuthToken();
                    // Saving the new token before the callback runs means the retried clone goes
                    // out with the fresh "tkn" header added by CacheInterceptor.
                    UserSharedPreferences.saveAuthToken(context, authToken);
                    UserSharedPreferences.saveUserName(context, userName);
                    UserSharedPreferences.savePassword(context, password);

                    callback.handleMessage(new Message());
                } else {
                    // If the device is no longer authorised, the session is wiped and the app
                    // returns to MainActivity. The original call is not retried.
                    clearUserSession();

                    BaseActivity activity = (BaseActivity) context;
                    activity.showToast(R.string.device_removed);
                    activity.finish();
                    activity.startActivity(new Intent(activity, MainActivity.class));

                }
            }

            @Override
            public void onApiError(int errorCode) {
                CallbackErrorHandler.this.onApiError(errorCode);
            }

            @Override
            public void onServerError(int errorCode) {
                CallbackErrorHandler.this.onServerError(errorCode);
            }

            @Override
            public void onFailure(Throwable t) {
                CallbackErrorHandler.this.onFailure(t);
            }
        });
    }

    void clearUserSession() {
        UserSharedPreferences.clearSharedPreferences(context);
        IOUtils.deleteUserData(context);

        //send it to any activity that is visible
        Intent logOutSuccessIntent = new Intent("login_logout_event")
                .putExtra("broadcast_message", "logout_success");
        // A local broadcast reaches only receivers in this app's process that are registered for
        // "login_logout_event".
        LocalBroadcastManager.getInstance(context).sendBroadcast(logOutSuccessIntent);
    }
}
