/*
 * Handles a login that hit the device limit. It reads a DeviceAuthorization from the
 * "authorization" extra and, once the config has been fetched, lists the account's other devices.
 * "Refresh" repeats the login with the stored credentials and no device to remove, while removing
 * a device repeats the login passing that device's id. A fetched account clears demo content,
 * stores the debug flag and broadcasts success, then starts MainActivity and asks it to update
 * languages when the stored codes differ. Stored user name and password are wiped on destroy
 * unless the login succeeded or the activity is only being recreated.
 */
package com.mivenix.android.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.android.DeviceController;
import com.mivenix.android.DeviceIdGenerator;
import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.model.Account;
import com.mivenix.android.model.DeviceAuthorization;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.adapters.device_limit.DeviceLimitAdapter;
import com.mivenix.android.ui.controls.ExpandableHeightRecyclerView;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.util.FabricUtil;

public class DeviceLimitActivity extends BaseLoginActivity implements DeviceLimitView {

  @BindView(R.id.devices_recycler_view)
  ExpandableHeightRecyclerView devicesRecyclerView;
  @BindView(R.id.refresh_device_list_button)
  ColoredButton refreshDeviceListButton;

  private static final String TAG = DeviceLimitActivity.class.getSimpleName();
  private DeviceAuthorization deviceAuthorization;
  /**
   * Set only in onAccountFetched and read in onDestroy to decide whether to keep the stored
   * credentials.
   */
  private boolean loginSuccess;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_limit_layout);
    ButterKnife.bind(this);

    // The launching intent must carry extras with the "authorization" JSON string.
    deviceAuthorization = DeviceAuthorization.fromJson(
        getIntent().getExtras().getString("authorization"));
    // The device list is built later in onFetchConfigReady, because the adapter needs the platform
    // list from the fetched config.
    fetchConfig(savedInstanceState);
    setupRefreshDeviceListButton();
    changeToolbarTitle();
  }

  private void changeToolbarTitle() {
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
    }
  }

  @Override
  public void onFetchConfigReady() {
    setupRecyclerView();
  }

  @Override
  protected void onDestroy() {
    // stored credentials are kept only after a successful login, or while the screen is recreated
    if (!loginSuccess && !isChangingConfigurations()) {
      clearCredentials();
    }
    super.onDestroy();
  }

  private void clearCredentials() {
    UserSharedPreferences.saveUserName(this, "");
    UserSharedPreferences.savePassword(this, "");
  }

  private void setupRefreshDeviceListButton() {
    refreshDeviceListButton.setOnClickListener(view -> {
      String userName = UserSharedPreferences.readUserName(this);
      String password = UserSharedPreferences.readPassword(this);
      String appPlatform = DeviceController.getAndroidPlatform(this);
      String deviceId = DeviceIdGenerator.readDeviceId(this);
      showProgressDialog();
      // The empty last argument means that no device is to be removed on this retry.
      loginDelegate.login(this, userName, password, appPlatform, deviceId, "");
    });
  }

  private void setupRecyclerView() {
    final LinearLayoutManager layoutManager = new LinearLayoutManager(this,
        LinearLayoutManager.VERTICAL, false);
    devicesRecyclerView.setLayoutManager(layoutManager);
    // Reads the inherited config, which the fetch started in onCreate has filled in by the time
    // this runs.
    final DeviceLimitAdapter adapter = new DeviceLimitAdapter(this, config.getPlatforms());
    adapter.addDevices(deviceAuthorization.getOtherDevices());
    devicesRecyclerView.setAdapter(adapter);
    devicesRecyclerView.setNestedScrollingEnabled(false);
    devicesRecyclerView.enableExpand();
  }

  @Override
  public void onRemoveClicked(String deviceId) {
    // The credentials are read when removal is tapped, and the dialog's lambda captures these
    // values.
    String userName = UserSharedPreferences.readUserName(this);
    String password = UserSharedPreferences.readPassword(this);
    String appPlatform = DeviceController.getAndroidPlatform(this);
    String uiDeviceId = DeviceIdGenerator.readDeviceId(this);
    showAskDialog(
        R.string.remove_device,
        R.string.device_limit_dialog_message,
        R.string.remove,
        R.string.dismiss,
        (dialog, which) -> {
          showProgressDialog();
          // Unlike refresh, this passes the chosen device's id as the last argument so the login
          // also removes it.
          loginDelegate.login(this, userName, password, appPlatform, uiDeviceId, deviceId);
        }
    );
  }

  @Override
  public void onDeviceAuthorized() {
    FabricUtil.logLogin(true);
  }

  @Override
  public void onDeviceNotAuthorized(String username, String password,
                                    DeviceAuthorization deviceAuthorization) {
    // Only hides the progress dialog; the list keeps its current devices.
    dismissProgressDialog();
  }

  @Override
  public void onLoginApiError(int errorCode) {
    if (!isFinishing()) {
      dismissProgressDialog();
      // The failed login is logged only when the API error is handled.
      handleApiError(errorCode, message -> {
        FabricUtil.logLogin(false);
        return false;
      });
    }
  }

  @Override
  public void onLoginServerError(int statusCode) {
    dismissProgressDialog();
    onLoginFailed();
  }

  @Override
  public void onLoginFailure(Throwable error) {
    dismissProgressDialog();
    onLoginFailed();
  }

  /**
   * Logs a failed login unless the activity is finishing.
   */
  private void onLoginFailed() {
    if (!isFinishing()) {
      dismissProgressDialog();
      FabricUtil.logLogin(false);
    }
  }

  @Override
  public void onGetAccountSuccess(Account account) {
    if (!isFinishing()) {
      onAccountFetched(account);
    }
  }

  private void onAccountFetched(Account account) {
    // Removes the demo comic content before the new account's state is saved.
    deleteComicDemoContent();

    saveDebuggable(account.isDebugAccount());

    String nativeLanguageCode = getNativeLanguageCode();
    String learningLanguageCode = getLearningLanguageCode();

    broadcastLoginSuccess();

    // Set before MainActivity starts, so onDestroy keeps the stored credentials.
    loginSuccess = true;
    dismissProgressDialog();

    // For example, suppose the stored codes are native "en" and learning "de" while the account
    // has "en" and "fr". The else branch then saves both codes and starts MainActivity with
    // updateLanguage set, and RESULT_OK is not set.
    if (nativeLanguageCode.equals(account.getPrimaryLanguage())
        && learningLanguageCode.equals(account.getLearnLanguage())) {
      setResultOk();
      startMainActivity(false);
    } else {
      saveLanguages(account.getPrimaryLanguage(), account.getLearnLanguage());
      startMainActivity(true);
    }
  }

  private void startMainActivity(boolean languageWasUpdated) {
    Intent main = new Intent(this, MainActivity.class);
    // CLEAR_TOP together with NEW_TASK clears the activities above an existing MainActivity
    // instead of stacking another one on top.
    main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    if (languageWasUpdated) {
      main.putExtra("updateLanguage", true);
    }
    startActivity(main);
  }
}
