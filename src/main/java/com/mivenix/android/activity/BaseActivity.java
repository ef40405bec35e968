/*
 * Base activity for the app's screens. It wraps the context in the user's native language, binds
 * views when a layout is set and turns an optional toolbar into an action bar with up navigation.
 * It also offers shared dialogs, toasts, progress indicators, connectivity prompts and
 * activity-launch helpers. A server config is restored from saved state or loaded over the
 * network, and subclasses are told through onFetchConfigReady; handleApiErrorShowDialog,
 * genresFromCodes and productIds dereference config, so it must be loaded first. Library pages are
 * fetched one request after another into libraryPages, and in-app purchasing is set up lazily by
 * startPurchase.
 */
package com.mivenix.android.activity;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.test.espresso.IdlingResource;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.mivenix.android.DeviceController;
import com.mivenix.android.LanguageContextWrapper;
import com.mivenix.android.R;
import com.mivenix.android.in_app_purchase.IabResult;
import com.mivenix.android.in_app_purchase.Purchase;
import com.mivenix.android.in_app_purchase.PurchaseHelper;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.Config;
import com.mivenix.android.model.ErrMsg;
import com.mivenix.android.model.Genre;
import com.mivenix.android.model.Language;
import com.mivenix.android.model.page.LibraryPage;
import com.mivenix.android.model.purchase.InAppProduct;
import com.mivenix.android.model.purchase.Product;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.DeauthorizeRequest;
import com.mivenix.android.network.request.GetConfigRequest;
import com.mivenix.android.network.request.GetLibraryRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.storage.database.DatabaseUtil;
import com.mivenix.android.util.CurrencyUtil;
import com.mivenix.android.util.espresso.EspressoIdlingResource;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Implements BaseActivityPresenter so other code can drive dialogs, toasts, navigation and config
 * lookups through that interface.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseActivityPresenter {
  /**
   * Bundle keys fetchLibraryPage uses to report failures to its callback: the throwable's
   * localized message as a string, or the server or API error code as an int.
   */
  public static final String THROWABLE_BUNDLE_KEY = "Throwable";
  public static final String ON_SERVER_ERROR_BUNDLE_KEY = "onServerError";
  static final String simpleClassName = BaseActivity.class.getSimpleName();
  private static final String COMMA_SEPARATOR = ", ";
  public static final String ON_API_ERROR_BUNDLE_KEY = "onApiError";
  /**
   * Key under which onSaveInstanceState stores config and fetchConfig looks for it.
   */
  private static final String CONFIG_KEY = "config";

  protected RetrofitManager retrofitManager;
  protected Config config;
  protected PurchaseHelper purchaseHelper;
  /**
   * Filled by fetchLibraryPage in page order; each fetchLibrary call replaces it with a new empty
   * list, and it is null before the first call.
   */
  protected List<LibraryPage> libraryPages;
  /**
   * Set when the billing service initializes inside startPurchase; null until then.
   */
  List<InAppProduct> appBillingProducts;
  /**
   * Present only in layouts that contain R.id.toolbar; setupToolbar does nothing when it is null.
   */
  protected @Nullable @BindView(R.id.toolbar) Toolbar toolbar;

  /**
   * Last toast shown, kept so the next showToast can cancel it and toasts replace each other
   * instead of queuing.
   */
  private Toast toast;
  /**
   * One progress dialog shared by every show variant; a new one is built only when none is
   * currently showing.
   */
  private MaterialDialog progressDialog;
  /**
   * Kept so cancelPendingCalls can cancel them; libraryCall holds only the most recent page
   * request.
   */
  private Call<CallResultWrapper<LibraryPage>> libraryCall;
  private Call<CallResultWrapper<Config>> configCall;
  /**
   * Stops showForgottenPasswordDialog from stacking dialogs; it is cleared by the dialog's dismiss
   * listener.
   */
  private boolean forgottenPasswordDialogShown;
  /**
   * True between onPause and onResume; read through isPaused.
   */
  private boolean paused;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // loadConfig uses this field, so config can only be requested after onCreate has run.
    retrofitManager = RetrofitManager.getInstance(getApplicationContext());
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Runs before onCreate, so every resource this activity resolves uses the native language
    // stored in preferences.
    super.attachBaseContext(LanguageContextWrapper.wrap(newBase, UserSharedPreferences.readNativeLanguageCode(newBase)));
  }

  @Override
  public void setContentView(@LayoutRes int layoutResID) {
    super.setContentView(layoutResID);
    // Binding must follow super.setContentView so the views exist, and setupToolbar needs the
    // bound toolbar field.
    ButterKnife.bind(this);
    setupToolbar();
  }

  @Override
  protected void onPause() {
    super.onPause();
    paused = true;
  }

  @Override protected void onResume() {
    super.onResume();
    paused = false;
  }

  public boolean isPaused() {
    return paused;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    dismissProgressDialog();
    // The purchase helper is released only when the activity is really ending, not when it is
    // recreated for a configuration change.
    if (!isChangingConfigurations() && purchaseHelper != null) {
      purchaseHelper.onDestroy();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow is handled as a back press.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void setupToolbar() {
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Lets fetchConfig restore the config after recreation without another network call.
    outState.putParcelable(CONFIG_KEY, config);
    super.onSaveInstanceState(outState);
  }

  /**
   * With no saved state, or saved state without a config, it requests the config from the server
   * and onFetchConfigReady runs only on success; otherwise it restores the config and calls
   * onFetchConfigReady synchronously.
   */
  public void fetchConfig(Bundle savedInstanceState) {
    if (savedInstanceState == null || !savedInstanceState.containsKey(CONFIG_KEY))
      loadConfig();
    else {
      config = savedInstanceState.getParcelable(CONFIG_KEY);
      onFetchConfigReady();
    }
  }

  protected void loadConfig() {
    // Both language codes are read from preferences on every call, so the request reflects the
    // user's current choice.
    String nativeLanguageCode = UserSharedPreferences.readNativeLanguageCode(getApplicationContext());
    String learningLanguageCode = UserSharedPreferences.readLearningLanguageCode(getApplicationContext());

    configCall = retrofitManager.buildGetConfigCall(this, new GetConfigRequest(nativeLanguageCode, learningLanguageCode));
    // Each callback returns early if the activity is finishing, so a late response doesn't touch a
    // closing UI. On any error, the progress dialog is dismissed and a toast is shown, and
    // onFetchConfigReady is not called.
    configCall.enqueue(new CallbackErrorHandler<CallResultWrapper<Config>, Config>(this) {
      @Override
      public void onSuccess(Config config) {
        if (isFinishing()) return;

        BaseActivity.this.config = config;
        onFetchConfigReady();
      }

      @Override
      public void onApiError(int code) {
        if (isFinishing()) return;

        dismissProgressDialog();
        showApiErrorToast(code);
      }

      @Override
      public void onServerError(int code) {
        if (isFinishing()) return;

        dismissProgressDialog();
        showServerErrorToast(code);
      }

      @Override
      public void onFailure(Throwable t) {
        if (isFinishing()) return;

        dismissProgressDialog();
        showConnectionErrorToast(t);
      }
    });
  }

  /**
   * Server and API errors show the same generic message; subclasses can override these to react to
   * the code.
   */
  protected void showServerErrorToast(int code) {
    Toast.makeText(this, R.string.api_message_error, Toast.LENGTH_LONG).show();
  }

  protected void showApiErrorToast(int code) {
    Toast.makeText(this, R.string.api_message_error, Toast.LENGTH_LONG).show();
  }

  protected void showConnectionErrorToast(Throwable throwable) {
    Toast.makeText(this, R.string.check_connection_try_again, Toast.LENGTH_LONG).show();
  }

  /**
   * Subclass hook that runs once config has been set, either from the server or from saved state.
   */
  protected void onFetchConfigReady() {
  }

  @Override
  public Config getConfig() {
    return config;
  }

  protected void showSoftKeyboard() {
    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = this.getCurrentFocus();
    // Without a focused view there is nothing for the keyboard to attach to, so the call is
    // skipped.
    if (view != null && imm != null) {
      imm.showSoftInput(view, 0);
    }
  }

  public void hideKeyboard() {
    View view = this.getCurrentFocus();
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    if (view != null && imm != null)
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Its OK button passes an empty Message to the callback; handleApiErrorShowDialog uses this to
   * show server-provided error texts.
   */
  private void showErrorDialog(final CharSequence err, final Handler.Callback callback) {
    new AlertDialog.Builder(this)
        .setTitle(R.string.error)
        .setMessage(err)
        .setPositiveButton(R.string.ok, new CallbackOnClickListener(callback))
        .show();
  }

  protected void showCallbackDialog(int title, int message, final Handler.Callback callback) {
    new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.ok, new CallbackOnClickListener(callback))
        .show();
  }

  /**
   * OK simply dismisses the dialog; no callback is involved.
   */
  public void showInfoDialog(final int title, final String msg) {
    new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> dialog.dismiss())
        .show();
  }

  @Override
  public AlertDialog showAskDialog(int title, int message, int positive, int negative, DialogInterface.OnClickListener positiveClickListener) {
    // Delegates to the static variant, whose negative button has an empty listener.
    return showAskDialog(this, title, message, positive, negative, positiveClickListener);
  }

  @Override
  public AlertDialog showAskDialog(int title, int message, int positive, int negative, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
    AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positive, positiveClickListener)
        .setNegativeButton(negative, negativeClickListener)
        .create();
    // The window is marked not focusable just before show() and made focusable again right after,
    // so the flag covers only the show call itself.
    alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    alertDialog.show();
    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    return alertDialog;
  }

  /**
   * Static so code without a BaseActivity can use it with any context; the negative button's
   * listener is empty, so clicking it only closes the dialog.
   */
  public static AlertDialog showAskDialog(Context context, int title, int message, int positive, int negative, DialogInterface.OnClickListener positiveClickListener) {
    AlertDialog alertDialog = new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positive, positiveClickListener)
        .setNegativeButton(negative, (DialogInterface dialog, int which) -> {})
        .create();
    alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    alertDialog.show();
    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    return alertDialog;
  }

  protected void showForgottenPasswordDialog(int positive, OnForgottenPasswordDialogListener listener) {
    // Calls made while the dialog is already open are ignored until its dismiss listener resets
    // the flag.
    if (forgottenPasswordDialogShown) return;

    forgottenPasswordDialogShown = true;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LayoutInflater inflater = getLayoutInflater();
    // The decor root is passed only to resolve layout parameters; attachToRoot is false, so the
    // dialog is what adds the view.
    View alertDialogView = inflater.inflate(R.layout.dialog_forgotten_password, (ViewGroup) getWindow().getDecorView().getRootView(), false);
    builder.setView(alertDialogView)
        .setPositiveButton(positive, new PasswordOkOnClickListener(alertDialogView, listener))
        .setOnDismissListener(dialogInterface -> forgottenPasswordDialogShown = false);
    builder.create().show();
  }

  public void handleApiError(int apiCode, final Handler.Callback callback) {
    handleApiErrorShowDialog(apiCode, callback);
  }

  /**
   * Scans config's error messages in order and shows the first one whose code matches. If no entry
   * matches (for example, code 7 when the list has no 7), nothing is shown and the callback never
   * runs. config must not be null.
   */
  public void handleApiErrorShowDialog(int apiCode, final Handler.Callback callback) {
    List<ErrMsg> errMessages = config.getErrMessages();
    int len = errMessages.size();
    for (int i = 0; i < len; i++) {
      if (apiCode == errMessages.get(i).getCode()) {
        showErrorDialog(errMessages.get(i).getDisplayMessage(), callback);
        break;
      }
    }
  }

  public void showProgressDialog() {
    if (isFinishing()) {
      return;
    }
    // If a progress dialog is already showing, it is kept, title included, and no second one is
    // created.
    if (progressDialog == null || !progressDialog.isShowing()) {
      progressDialog = new MaterialDialog.Builder(this)
          .title(R.string.updating)
          .content(R.string.please_wait)
          .progress(true, 0)
          .show();
    }
  }

  /**
   * Same as showProgressDialog(), except that cancelable is passed through to the builder.
   */
  protected void showCancelableProgressDialog(boolean cancelable) {
    if (isFinishing()) {
      return;
    }
    if (progressDialog == null || !progressDialog.isShowing()) {
      progressDialog = new MaterialDialog.Builder(this)
          .title(R.string.updating)
          .content(R.string.please_wait)
          .cancelable(cancelable)
          .progress(true, 0)
          .show();
    }
  }

  /**
   * This title-only variant always builds a non-cancelable dialog.
   */
  public void showProgressDialog(final CharSequence title) {
    if (isFinishing()) {
      return;
    }
    if (progressDialog == null || !progressDialog.isShowing()) {
      progressDialog = new MaterialDialog.Builder(this)
          .title(title)
          .content(R.string.please_wait)
          .cancelable(false)
          .progress(true, 0)
          .show();
    }
  }

  public void showProgressDialog(final CharSequence title, final boolean cancelable) {
    if (isFinishing()) {
      return;
    }
    if (progressDialog == null || !progressDialog.isShowing()) {
      progressDialog = new MaterialDialog.Builder(this)
          .title(title)
          .content(R.string.please_wait)
          .cancelable(cancelable)
          .progress(true, 0)
          .show();
    }
  }

  @Override
  public void dismissProgressDialog() {
    // Dismisses only a dialog that is actually showing, and does nothing while the activity is
    // finishing.
    if (isFinishing()) {
      return;
    }
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * Hides the first view as GONE, so it frees its layout space, and shows the second.
   */
  protected static void swapViewVisibility(View lView, View rView) {
    lView.setVisibility(View.GONE);
    rView.setVisibility(View.VISIBLE);
  }

  /**
   * Ignores the message and returns false; checkWifiAndAsk() passes it when the caller needs no
   * follow-up.
   */
  private static class EmptyCallback implements Handler.Callback {
    @Override public boolean handleMessage(Message msg) {
      return false;
    }
  }

  /**
   * Returns true when online. When offline it shows a dialog and returns false at once; the
   * callback runs only if the user taps Settings, after the settings screen has been started.
   */
  private boolean checkWifiAndAsk(final Handler.Callback which) {
    if (!DeviceController.isOnline(this)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.no_internet_connection);
      builder.setMessage(R.string.internet_settings_detailed)
          .setCancelable(false)
          .setPositiveButton(R.string.settings,
              (dialog, id) -> {
                openWiFiSettings();
                which.handleMessage(new Message());
              })
          .setNegativeButton(R.string.cancel,
              (dialog, id) -> dialog.dismiss());
      AlertDialog alert = builder.create();
      alert.show();
      return false;
    } else {
      return true;
    }
  }

  public void openWiFiSettings() {
    try {
      // Falls back to the general settings screen when no activity handles the Wi-Fi settings
      // action.
      startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    } catch (ActivityNotFoundException e) {
      startActivity(new Intent(Settings.ACTION_SETTINGS));
    }
  }

  @Override
  public boolean checkWifiAndAsk() {
    return this.checkWifiAndAsk(new EmptyCallback());
  }

  @Override
  public DeviceController.ConnectionStatus checkWifiAndAskDetailed(Handler.Callback which) {
    return checkWifiAndAskDetailed(this, which);
  }

  /**
   * Has three outcomes. With no connection, it shows a dialog whose Settings button opens general
   * settings, never runs the callback and returns NO_CONNECTION. On a non-Wi-Fi connection, it
   * asks whether to continue, runs the callback only on Yes and returns MOBILE_DATA. On Wi-Fi, it
   * shows nothing, returns WI_FI and leaves the caller to proceed.
   */
  public static DeviceController.ConnectionStatus checkWifiAndAskDetailed(Context context, Handler.Callback which) {
    if (!DeviceController.isOnline(context)) {
      AlertDialog.Builder builder =
          new AlertDialog.Builder(context);
      builder.setTitle(R.string.no_internet_connection);
      builder.setMessage(R.string.internet_settings_detailed)
          .setCancelable(false)
          .setPositiveButton(R.string.settings,
              (dialog, id) -> context.startActivity(new Intent(Settings.ACTION_SETTINGS)))
          .setNegativeButton(R.string.cancel,
              (dialog, id) -> dialog.dismiss());
      AlertDialog alert = builder.create();
      alert.show();
      return DeviceController.ConnectionStatus.NO_CONNECTION;
    } else {
      if (!DeviceController.isConnectedWifi(context)) {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(context);
        builder.setTitle(R.string.wifi_not_turned_on_caption);
        builder.setMessage(R.string.still_download_on_no_wi_fi)
            .setCancelable(false)
            .setPositiveButton(R.string.yes, new CallbackOnClickListener(which))
            .setNegativeButton(R.string.no,
                (dialog, id) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
        return DeviceController.ConnectionStatus.MOBILE_DATA;
      } else {
        return DeviceController.ConnectionStatus.WI_FI;
      }
    }

  }

  /**
   * Starts a fresh list and requests page 0; the remaining pages follow one by one from the
   * success handler.
   */
  public void fetchLibrary(Handler.Callback callback) {
    libraryPages = new ArrayList<>();
    fetchLibraryPage(0, callback);
  }

  void fetchLibraryPage(int page, final Handler.Callback callback) {
    libraryCall = RetrofitManager.getInstance(this).buildGetLibraryCall(this, new GetLibraryRequest(page));
    libraryCall.enqueue(new CallbackErrorHandler<CallResultWrapper<LibraryPage>, LibraryPage>(this) {
      @Override
      public void onSuccess(LibraryPage libraryPage) {
        if (isFinishing()) return;

        libraryPages.add(libraryPage);
        // The next page is requested only after the previous one arrives. For example, with
        // pageCount 3, pages 0, 1 and 2 are fetched, then 2 < 2 fails and the callback gets an
        // empty Message. With pageCount 0 or 1, the callback fires after the first page.
        if (page < libraryPage.getPageCount() - 1) {
          fetchLibraryPage(page + 1, callback);
        } else {
          callback.handleMessage(new Message());
        }
      }

      @Override
      public void onApiError(int code) {
        // The error handlers skip the isFinishing check and report through the callback; the
        // receiver tells the cases apart by which key is present in the message data. Pages
        // already added remain in libraryPages.
        Bundle bundle = new Bundle();
        bundle.putInt(ON_API_ERROR_BUNDLE_KEY, code);
        Message message = new Message();
        message.setData(bundle);
        callback.handleMessage(message);
      }

      @Override
      public void onServerError(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt(ON_SERVER_ERROR_BUNDLE_KEY, code);
        Message message = new Message();
        message.setData(bundle);
        callback.handleMessage(message);
      }

      @Override
      public void onFailure(Throwable t) {
        Bundle bundle = new Bundle();
        // getLocalizedMessage may return null, so the stored string can be null.
        bundle.putString(THROWABLE_BUNDLE_KEY, t.getLocalizedMessage());
        Message message = new Message();
        message.setData(bundle);
        callback.handleMessage(message);
      }
    });
  }

  /**
   * Returns the live list being filled, not a copy.
   */
  public List<LibraryPage> getLibrary() {
    return libraryPages;
  }

  /**
   * Keeps the order of codes, drops codes with no matching genre and repeats a genre for repeated
   * codes. For example, codes [b, x, a] with genres a and b give [b, a].
   */
  protected List<Genre> genresFromCodes(List<String> codes) {
    List<Genre> genres = config.getGenres();
    int codesLen = codes.size();
    int len = genres.size();
    List<Genre> result = new ArrayList<>(codesLen);
    for (int i = 0; i < codesLen; i++) {
      for (int j = 0; j < len; j++) {
        Genre genre = genres.get(j);
        if (codes.get(i).equals(genre.getKey())) {
          result.add(genre);
          break;
        }
      }
    }
    return result;
  }

  /**
   * Joins genre names with a line separator on tablets and ", " elsewhere. For example, Drama and
   * Comedy on a phone give "Drama, Comedy"; an empty list gives "".
   */
  protected String genresLabel(List<Genre> genres) {
    int i, len = genres.size();
    String label = "";
    for (i = 0; i < len; i++) {
      label += genres.get(i).getName();
      if (i < len - 1) {
        // A separator is added after every name except the last.
        label += DeviceController.isTablet(getApplicationContext()) ?
            System.getProperty("line.separator") : COMMA_SEPARATOR;
      }
    }
    return label;
  }

  @Override
  public String resolveGenresLabelCodes(List<String> codes) {
    return genresLabel(genresFromCodes(codes));
  }

  /**
   * Only failures are reported to the user; a true result is silent. These callbacks don't check
   * isFinishing.
   */
  protected void deauthorizeDevice() {
    RetrofitManager retrofitInstance = getRetrofitInstance();
    Call<CallResultWrapper<Boolean>> deauthorizeCall = retrofitInstance.buildDeauthorizeCall(this, new DeauthorizeRequest());
    deauthorizeCall.enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(this) {
      @Override
      public void onSuccess(Boolean success) {
        // The server can answer successfully but still report false, which is shown with the same
        // failure toast.
        if (!success) {
          showToast(R.string.deauthorize_failed);
        }
      }

      @Override
      public void onApiError(int code) {
        showToast(R.string.deauthorize_failed);
      }

      @Override
      public void onServerError(int code) {
        showToast(R.string.deauthorize_failed);
      }

      @Override
      public void onFailure(Throwable t) {
        showToast(R.string.deauthorize_failed);
      }
    });
  }

  @Override
  public void showToast(int resId) {
    // Cancelling the previous toast lets rapid calls replace the message instead of queuing it.
    if (toast != null) {
      toast.cancel();
    }
    toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
    toast.show();
  }

  public void showToast(String string) {
    if (toast != null) {
      toast.cancel();
    }
    toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
    toast.show();
  }

  @Override
  public void startActivityWithExtra(Class clazz, String extraKey, String extraValue) {
    startActivity(new Intent(BaseActivity.this, clazz).putExtra(extraKey, extraValue));
  }

  @Override
  public void startActivityWithExtras(Class clazz, List<IntentExtra> extras) {
    Intent intent = new Intent(BaseActivity.this, clazz);
    // Extras are applied in list order, so a repeated key ends up with its last value.
    for (int i = 0, size = extras.size(); i < size; i++) {
      IntentExtra extra = extras.get(i);
      intent.putExtra(extra.getKey(), extra.getValue());
    }
    startActivity(intent);
  }

  public boolean isScreenLocked() {
    KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    // False when the keyguard service is unavailable.
    return myKM != null && myKM.inKeyguardRestrictedInputMode();
  }

  @Override
  public void startActivityWithExtraNewTask(Class clazz, String extraKey, String extraValue) {
    if (isFinishing()) return;
    Intent intent = new Intent(BaseActivity.this, clazz).putExtra(extraKey, extraValue);
    // With CLEAR_TOP, if the target is already in the task, the activities above it are removed
    // and the intent goes to the existing instance.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  public void startActivity(Class clazz) {
    if (isFinishing()) return;
    startActivity(new Intent(BaseActivity.this, clazz));
  }

  /**
   * Cancels only the latest library page call and the config call; deauthorize and purchase work
   * are not tracked here.
   */
  protected void cancelPendingCalls() {
    if (libraryCall != null) {
      libraryCall.cancel();
    }
    if (configCall != null) {
      configCall.cancel();
    }
  }

  @Override
  public String resolveLangByCode(String code) {
    // A missing config is logged to Crashlytics and the code is returned unchanged, so callers
    // always get a string.
    if (config == null) {
      Crashlytics.logException(new Exception("Config was null in resolveLangByCode."));
      return code;
    }

    List<Language> languages = config.getLanguages();
    int i = 0, len = languages.size();
    // Linear search for the first language with this code; an unknown code such as "xx" is
    // returned as is.
    while (i < len) {
      Language language = languages.get(i);
      if (language.getCode().equals(code)) {
        return language.getDisplayName();
      }
      i++;
    }
    return code;
  }

  /**
   * On the first call it only creates the helper, and products are loaded later from
   * onServiceInitialized. Later calls reuse the helper and load products at once.
   */
  protected void startPurchase() {
    if (purchaseHelper != null) {
      loadCurrencyProducts();
    } else {
      purchaseHelper = new PurchaseHelper() {
        @Override
        public void onPurchaseSkuSuccess(String sku, Purchase purchase) {
          // Joins the SKU and the purchase token with a pipe; for example, SKU "p1" and token "t9"
          // give "p1|t9".
          String productIdDiff = String.format("%s|%s", sku, purchase.getToken());
          onPurchaseSuccess(productIdDiff, purchase);
        }

        @Override
        public void onPurchaseFailure(IabResult result) {
          dismissProgressDialog();
          // After a failed purchase, purchases are synced through DatabaseUtil before the retry
          // toast is shown.
          DatabaseUtil.syncPurchases(getActivity(), this);
          showToast(R.string.try_again);
        }

        @Override
        protected void onPurchaseCancelled() {
          dismissProgressDialog();
        }

        @Override public void onServiceInitialized() {
          // Queries billing for the config's product ids under the "ITEM_ID_LIST" key and stores
          // the result for getAppBillingProducts; this needs config loaded.
          ArrayList<String> productIdDiffs = new ArrayList<>(productIds());
          Bundle querySkus = new Bundle();
          querySkus.putStringArrayList("ITEM_ID_LIST", productIdDiffs);
          appBillingProducts = purchaseHelper.getAppBillingProducts(querySkus);
          loadCurrencyProducts();
        }

        @Override protected BaseActivity getActivity() {
          return BaseActivity.this;
        }
      };
    }
  }

  protected void onPurchaseSuccess(String productIdDiff, Purchase purchase) {

  }

  protected void loadCurrencyProducts() {
    // Skipped once the activity is finishing, since the fetch is tied to this activity.
    if (isFinishing()) return;

    new CurrencyUtil().fetchProducts(this);
  }

  /**
   * Returns product ids in the same order as config's products; config must not be null.
   */
  List<String> productIds() {
    List<Product> products = config.getProducts();
    int i, len = products.size();
    List<String> productIds = new ArrayList<>(len);
    for (i = 0; i < len; i++) {
      Product product = products.get(i);
      productIds.add(product.getProductId());
    }
    return productIds;
  }

  /**
   * Looks the singleton up with the activity as context instead of reading the retrofitManager
   * field.
   */
  public RetrofitManager getRetrofitInstance() {
    return RetrofitManager.getInstance(this);
  }

  @Override
  public List<InAppProduct> getAppBillingProducts() {
    return appBillingProducts;
  }

  @VisibleForTesting
  public IdlingResource getCountingIdlingResource() {
    return EspressoIdlingResource.getIdlingResource();
  }

  /**
   * Reads the email field only when OK is clicked, so the listener gets the text as typed,
   * untrimmed.
   */
  private static class PasswordOkOnClickListener implements DialogInterface.OnClickListener {
    private final View alertDialogView;
    private final OnForgottenPasswordDialogListener listener;

    PasswordOkOnClickListener(View view, OnForgottenPasswordDialogListener listener) {
      this.alertDialogView = view;
      this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      EditText emailEditText = (EditText) alertDialogView.findViewById(R.id.user_name_email_view);
      String email = emailEditText.getText().toString();
      listener.onPositive(email);
    }
  }

  /**
   * Passes an empty Message to the callback and ignores its return value.
   */
  private static class CallbackOnClickListener implements DialogInterface.OnClickListener {
    private final Handler.Callback callback;

    CallbackOnClickListener(Handler.Callback callback) {
      this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      callback.handleMessage(new Message());
    }
  }

  /**
   * Receives the email entered in the forgotten-password dialog when its positive button is
   * pressed.
   */
  @FunctionalInterface
  public interface OnForgottenPasswordDialogListener {
    void onPositive(String email);
  }
}
