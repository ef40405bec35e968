package com.mivenix.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.mivenix.android.DeviceController;
import com.mivenix.android.model.Config;
import com.mivenix.android.model.purchase.InAppProduct;

import java.util.List;

/**
 * Actions that screen logic can ask of its hosting activity, so that logic does not depend on
 * BaseActivity itself. Some members match methods Activity already provides, such as finish,
 * startActivity, isFinishing and getString.
 */
public interface BaseActivityPresenter {
  void finish();

  void showToast(int message);

  void startActivity(Intent intent);

  boolean isFinishing();

  /**
   * @param clazz activity to start
   * @param key intent key
   * @param value intent string value
   */
  void startActivityWithExtra(Class clazz, String key, String value);

  /**
   * @param clazz activity class
   * @param extras extra list
   */
  void startActivityWithExtras(Class clazz, List<IntentExtra> extras);

  /**
   * @param clazz activity to start
   * @param key intent key
   * @param value intent string value
   */
  void startActivityWithExtraNewTask(Class clazz, String key, String value);

  AlertDialog showAskDialog(int title, int message, int positive, int negative, DialogInterface.OnClickListener positiveClickListener);

  AlertDialog showAskDialog(int title, int message, int positive, int negative, DialogInterface.OnClickListener positiveClickListener,
                            DialogInterface.OnClickListener negativeClickListener);

  String resolveGenresLabelCodes(List<String> genres);

  String getString(int resId);

  void dismissProgressDialog();

  boolean checkWifiAndAsk();

  /**
   * Returns before the user answers any dialog. The callback runs only if the user agrees to
   * download over mobile data.
   */
  DeviceController.ConnectionStatus checkWifiAndAskDetailed(Handler.Callback callback);

  String resolveLangByCode(String code);

  Config getConfig();

  List<InAppProduct> getAppBillingProducts();
}
