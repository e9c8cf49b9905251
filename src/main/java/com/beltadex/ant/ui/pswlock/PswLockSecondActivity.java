/*
 * Second step of password setup: the user re-enters the password from PswLockFirstActivity, and
 * only a match is saved. The extras carry the type, the first entry and the dot option. On a
 * match, type 1 stores the app lock password and option, type 2 stores the message lock password,
 * and type 3 passes the password to PswDialogHelper.updateCloudPassword. finishWithResult closes
 * PswLockFirstActivity if it is still tracked and returns RESULT_OK. A mismatch shows an error and
 * a wrongHint view, and tapping it closes this screen.
 */
package com.beltadex.ant.ui.pswlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.PswDotsView;
import com.beltadex.ant.ui.view.PswLockRecyclerView;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import app.core.main.clouddisk.dialog.PswDialogHelper;
import com.beltadex.ant.push.AccountManagerFactory;
import app.core.main.ui.lock.ActivityTimeTracker;
import com.beltadex.ant.util.ToastUtil;
import app.core.main.util.NotificationUtils;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;

import skin.SkinManager;

public class PswLockSecondActivity extends BaseActionBarActivity implements View.OnClickListener, PswLockRecyclerView.OnKeyClickListener {

  /**
   * Copied in by PswLockFirstActivity before start(); fired only from onPasswordVerified on the
   * cloud path, and cleared in onDestroy.
   */
  public static PswDialogHelper.Callback callback;
  public static final String TAG = PswLockSecondActivity.class.getSimpleName();

  public Context  context;
  public int      passwordType;
  /**
   * The first entry from the bundle_first_psw extra; each complete entry is compared against it.
   */
  public String   firstPassword;

  public StringBuilder inputBuilder;

  public TextView    stepTwoLabel;
  public TextView    titleView, errorView;
  public PswDotsView dotsView;
  public View        wrongHint;

  public Animation shakeAnimation;

  public SignalServiceAccountManager accountManager;

  @Override
  public void onCreate(Bundle bundle) {
    this.context = this;
    super.onCreate(bundle);
    SkinManager.apply(this);
    setContentView(R.layout.cloud_disk_input_psw_activity);
    accountManager = AccountManagerFactory.createManager(this);
    bindViews();
    initState();
  }

  @Override
  public boolean supportSlideBack() {
    return false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    callback = null;
  }

  public static void start(
          Activity activity,
          int ocType,
          String firstPsw,
          int option,
          int requestCode) {
    Intent intent = new Intent(activity, PswLockSecondActivity.class);
    intent.putExtra("bundle_type", ocType);
    intent.putExtra("bundle_first_psw", firstPsw);
    intent.putExtra("bundle_psw_option", option);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.wrongHint:
        finish();
        break;
      case R.id.backBtn:
        finish();
        break;
      case R.id.deleteBtn:
        deleteLastDigit();
        break;
    }
  }

  @Override
  public void onKeyClick(String str) {
    appendDigit(str);
    if (inputBuilder.length() != dotsView.getDotNum()) {
      return;
    }
    // A mismatch clears the entry, shows wrongHint (tapping it finishes this screen) and an error;
    // the user can also retry here directly.
    if (!firstPassword.contentEquals(inputBuilder)) {
      scheduleClear();
      wrongHint.setVisibility(View.VISIBLE);
      showError(R.string.psw_lock_different_password);
      return;
    }
    switch (passwordType) {
      case 1:
        ToastUtil.showToast(context, R.string.setting_succeed);
        ActivityTimeTracker.setAppLockPassword(firstPassword);
        ActivityTimeTracker.setPswOption(dotsView.getDotPswOption());
        // 消息锁密码位数与新密码位数不同时清除消息锁密码
        String mPass = ActivityTimeTracker.getMessageLockPassword();
        // Example: a new 6-digit app password with a stored 4-digit message password clears the
        // message password, since it no longer fits the dot count; an empty stored password is
        // left unchanged.
        if (!TextUtils.isEmpty(mPass) && mPass.length() != dotsView.getDotNum()) {
          ActivityTimeTracker.setMessageLockPassword("");
        }
        finishWithResult();
        break;
      case 2:
        ToastUtil.showToast(context, R.string.setting_succeed);
        ActivityTimeTracker.setMessageLockPassword(firstPassword);
        finishWithResult();
        break;
      case 3:
        // The cloud case does not finish here; onPasswordVerified does that once PswDialogHelper
        // calls back.
        showChangeDialog(firstPassword);
        break;
    }
  }

  public final void appendDigit(final String digit) {
    if (inputBuilder.length() >= dotsView.getDotNum()) {
      return;
    }

    inputBuilder.append(digit);
    dotsView.updateDots(inputBuilder.length());
  }

  public final void scheduleClear() {
    if (TextUtils.isEmpty(inputBuilder)) {
      return;
    }
    dotsView.postDelayed(this::clearInput, 100L);
  }

  private void clearInput() {
    inputBuilder.delete(0, inputBuilder.length());
    dotsView.updateDots(inputBuilder.length());
  }

  public final void finishWithResult() {
    // PswLockFirstActivity is finished directly as well as through the RESULT_OK it receives, so
    // both setup steps close together.
    Activity firstActivity = ApplicationContext.getInstance().getActivityTracker().findActivity(PswLockFirstActivity.class.getName());
    if (firstActivity != null) {
      firstActivity.finish();
    }
    setResult(RESULT_OK);
    finish();
  }

  @SuppressLint("StaticFieldLeak")
  public final void showChangeDialog(String firstPassword) {
    ProgressDialogUtil.show(this);
    PswDialogHelper.updateCloudPassword(this, firstPassword, this::onPasswordVerified);
  }

  private boolean onPasswordVerified() {
    ProgressDialogUtil.dismiss();
    if(callback!=null) {
      callback.onSuccess();
    }
    finishWithResult();
    return false;
  }

  public final void deleteLastDigit() {
    if (TextUtils.isEmpty(inputBuilder)) {
      return;
    }
    inputBuilder.deleteCharAt(inputBuilder.length() - 1);
    dotsView.updateDots(inputBuilder.length());
  }

  public final void initState() {
    shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.psw_lock_shake_animation);
    inputBuilder = new StringBuilder();
    passwordType = getIntent().getIntExtra("bundle_type", 1);
    firstPassword = getIntent().getStringExtra("bundle_first_psw");
    // Applies the first step's dot option so both entries have the same length; type 3 then
    // overrides it with option 1.
    dotsView.setDotView(getIntent().getIntExtra("bundle_psw_option", 1));
    switch (passwordType) {
      case 1:
        titleView.setText(R.string.psw_lock_second_screen_message_t);
        break;
      case 2:
        titleView.setText(R.string.psw_lock_second_screen_message_type_t);
        break;
      case 3:
        dotsView.setDotView(1);
        titleView.setText(R.string.psw_lock_cloud_verify_second_hint_t);
        break;
    }
  }

  public final void bindViews() {
    wrongHint = findViewById(R.id.wrongHint);
    // The shared layout has a single step label, reused here to show step 2.
    stepTwoLabel = findViewById(R.id.stepOneLabel);
    titleView = findViewById(R.id.hintTv);
    dotsView = findViewById(R.id.dotsView);
    errorView = findViewById(R.id.errorTv);
    wrongHint.setOnClickListener(this);
    findViewById(R.id.backBtn).setOnClickListener(this);
    findViewById(R.id.deleteBtn).setOnClickListener(this);
    PswLockRecyclerView recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setOnItemClickListener(this);
    stepTwoLabel.setVisibility(View.VISIBLE);
    stepTwoLabel.setText("2");
  }

  public final void showError(int resId) {
    errorView.setText(resId);
    dotsView.startAnimation(shakeAnimation);
    NotificationUtils.getVibrator(context).vibrate(300);
  }
}
