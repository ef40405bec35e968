/*
 * The splash screen activity, acting as the View for SplashPresenter. On create it builds the
 * presenter with a NetworkDelegate, binds the widgets, and lets the presenter start the animation,
 * config fetch, service and version label. It reads user state from UserSharedPreferences and the
 * config, and carries out navigation. The base-class error hooks forward to the presenter, and a
 * network reconnect dismisses the bad-connection dialog and reloads the config. When the config is
 * ready it starts routing and installs a purchase helper that syncs purchases once its service is
 * initialized.
 */
package com.mivenix.android.ui.splash;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.mivenix.android.DeviceController;
import com.mivenix.android.OnClearFromRecentService;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.delegate.NetworkDelegate;
import com.mivenix.android.in_app_purchase.IabResult;
import com.mivenix.android.in_app_purchase.Purchase;
import com.mivenix.android.in_app_purchase.PurchaseHelper;
import com.mivenix.android.network.ApiHelper;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.storage.database.DatabaseUtil;
import com.mivenix.android.ui.controls.text.FontTextView;
import com.mivenix.android.ui.login.LoginActivity;

public class SplashScreenActivity extends BaseActivity implements NetworkDelegate.NetworkActivity, SplashContract.View {

    @BindView(R.id.logo_image)
    AppCompatImageView logoImage;

    @BindView(R.id.man_image)
    AppCompatImageView manImage;

    @BindView(R.id.version_text_view)
    FontTextView versionTextView;

    private AlertDialog alertDialog;
    private SplashPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Binding must come before `onViewBound`, because `startAnimation` and `showVersionNumber`
        // use the bound views; in the other order they would be null.
        presenter = new SplashPresenter(this,
                new NetworkDelegate(this,
                        GcmNetworkManager.getInstance(this),
                        LocalBroadcastManager.getInstance(this)));
        ButterKnife.bind(this);
        presenter.onViewBound(savedInstanceState);
    }

    @Override
    public void startAnimation() {
        // The logo and figure animations start together.
        final Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.explode_logo_800);
        logoImage.startAnimation(myFadeInAnimation);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_enter);
        manImage.startAnimation(animation);
    }

    @Override
    public void startClearFromRecentService() {
        startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
    }

    @Override
    public String readLearningLanguageCode() {
        return UserSharedPreferences.readLearningLanguageCode(this);
    }

    @Override
    public String readNativeLanguageCode() {
        return UserSharedPreferences.readNativeLanguageCode(this);
    }

    @Override
    public boolean readTermsAgreed() {
        return UserSharedPreferences.readTermsAgreed(this);
    }

    @Override
    public int getTermsAndConditionsVersion() {
        // Valid only after the config is fetched; the presenter reads it only in the delayed
        // routing after `onFetchReady`.
        return config.getTermsAndConditionsVersion();
    }

    @Override
    public int readLastTermsVersion() {
        return UserSharedPreferences.readLastTermsVersion(this);
    }

    @Override
    public boolean readWalkThroughSeen() {
        return UserSharedPreferences.readWalkThroughSeen(this);
    }

    @Override
    public String readUserName() {
        return UserSharedPreferences.readUserName(this);
    }

    @Override
    public boolean isDeviceOnline() {
        return DeviceController.isOnline(this);
    }

    @Override
    public void openActivity(Class activity) {
        // The splash finishes before the next screen starts, so Back from that screen does not
        // return here.
        finish();
        startActivity(new Intent(this, activity));
        overridePendingTransition(R.anim.fade_in, R.anim.nothing);
    }

    @Override
    public void showVersionNumber() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionNumberNameProvider = getString(R.string.version_caps);
            // With a versionName of 1.4.0, the label is the version_caps string, a space, then
            // 1.4.0.
            versionTextView.setText(versionNumberNameProvider.concat(" ").concat(pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the label keeps its layout text.
            e.printStackTrace();
        }
    }

    @Override
    public void openMainActivity() {
        // This can be reached from the library-fetch callback; when the activity is already
        // destroyed, navigation is skipped.
        if (!isDestroyed()) {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            startActivity(mainActivityIntent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.nothing);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onFetchConfigReady() {
        // Routing is scheduled first; the helper is set right after, so `onDestroy` can release it
        // from then on.
        presenter.onFetchReady();
        presenter.setupPurchaseHelper(new PurchaseHelper() {
            @Override
            public void onPurchaseSkuSuccess(String receipt, Purchase purchase) {

            }

            @Override
            public void onPurchaseFailure(IabResult result) {

            }

            @Override
            protected void onPurchaseSetupDone() {

            }

            @Override
            public void onServiceInitialized() {
                // Purchases are synced using this activity and the helper itself once the billing
                // service is ready.
                DatabaseUtil.syncPurchases(SplashScreenActivity.this, this);
            }

            @Override
            protected BaseActivity getActivity() {
                return SplashScreenActivity.this;
            }
        });
    }

    @Override
    protected void showApiErrorToast(int statusCode) {
        presenter.onFetchFailedApi();
    }

    @Override
    protected void showServerErrorToast(int statusCode) {
        presenter.onFetchFailedServer(statusCode);
    }

    @Override
    protected void showConnectionErrorToast(Throwable throwable) {
        presenter.onFetchFailed(throwable);
    }

    @Override
    public void onNetworkConnected() {
        // The dialog is closed before the reload, so a new timeout can show a fresh one.
        dismissAlertDialog();
        loadConfig();
    }

    protected void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void handleApiError(int statusCode, Handler.Callback callback) {
        // An incorrect-login code logs out locally and opens login, which on tablets is told
        // fullscreen is disabled; all other codes go to the base dialog.
        if (statusCode == ApiHelper.CODE_INCORRECT_LOGIN_INFO) {
            onLogoutSuccess();
            Intent loginIntent = new Intent(this, LoginActivity.class);
            if (DeviceController.isTablet(this)) {
                loginIntent.putExtra("isFullscreenEnabled", false);
            }
            startActivity(loginIntent);
            overridePendingTransition(R.anim.fade_in, R.anim.nothing);
            finish();
        } else {
            handleApiErrorShowDialog(statusCode, callback);
        }
    }

    /**
     * Removes local user state in order: device deauthorization, cleared preferences, cleared
     * cached library pages if present, deleted user files.
     */
    public void onLogoutSuccess() {
        deauthorizeDevice();
        UserSharedPreferences.clearSharedPreferences(this);
        if (libraryPages != null) {
            libraryPages.clear();
        }
        IOUtils.deleteUserData(this);
    }

    @Override
    public void showBadConnectionAsk() {
        // At most one bad-connection dialog shows at a time, so repeated timeouts don't stack
        // dialogs.
        if (alertDialog == null || !alertDialog.isShowing()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SplashScreenActivity.this);
            alertBuilder.setTitle(R.string.bad_internet_connection);
            // The dialog can't be cancelled by Back or an outside tap. Settings opens system
            // settings and leaves the dialog open until Cancel or a reconnect closes it.
            alertBuilder.setMessage(R.string.internet_settings_detailed)
                    .setCancelable(false)
                    .setPositiveButton(R.string.settings, (dialog, which) -> {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            alertDialog = alertBuilder.create();
            alertDialog.show();
        }
    }
}
