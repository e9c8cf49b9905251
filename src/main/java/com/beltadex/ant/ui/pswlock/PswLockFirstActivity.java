/*
 * First step of setting a keypad password: the user enters it once, and it goes to
 * PswLockSecondActivity for confirmation. The bundle_type extra sets the behaviour. Types 1 and 2
 * reject a password equal to the other lock's password held by ActivityTimeTracker. Type 3 forces
 * dot option 1 and shows a forgot-password link. canInput blocks taps after the hand-off until the
 * screen resumes, and the static callback is copied to the second screen before it starts. When
 * the second screen returns RESULT_OK for request 256, this screen returns RESULT_OK and closes.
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

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.chat.clouddisk.MyCloudDiskActivity;
import com.beltadex.ant.ui.view.PswDotsView;
import com.beltadex.ant.ui.view.PswLockRecyclerView;
import com.beltadex.ant.util.FinishActivityManager;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import app.core.main.clouddisk.dialog.PswDialogHelper;
import com.beltadex.ant.push.AccountManagerFactory;
import app.core.main.ui.lock.ActivityTimeTracker;
import app.core.main.ui.dialog.PswOptionDialog;
import app.core.main.util.NotificationUtils;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;

import skin.SkinManager;

public class PswLockFirstActivity extends BaseActionBarActivity implements View.OnClickListener, PswLockRecyclerView.OnKeyClickListener {

  /**
   * Set by the caller before start(), forwarded to PswLockSecondActivity, and fired by
   * onPasswordVerified; onDestroy clears it.
   */
  public static PswDialogHelper.Callback callback;
  public static final String TAG = PswLockFirstActivity.class.getSimpleName();

  public Context  context;
  public int      passwordType;
  /**
   * False from the hand-off to PswLockSecondActivity until the next onResume, so taps during the
   * transition are ignored.
   */
  public boolean  canInput = true;

  public StringBuilder inputBuilder;

  public TextView    stepOneLabel;
  public TextView    hintView, errorView;
  public PswDotsView dotsView;
  public View        optionView, firstOptionView;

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
  public void onResume() {
    super.onResume();
    // Re-enables entry when the user comes back, for example after backing out of the confirmation
    // step.
    canInput = true;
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

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    FinishActivityManager.getInstance().finishActivity(MyCloudDiskActivity.class);
  }

  public static void start(Activity activity, int type, int requestCode) {
    Intent intent = new Intent(activity, PswLockFirstActivity.class);
    intent.putExtra("bundle_type", type);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    // Only request 256, the code this screen uses to start PswLockSecondActivity, is handled; the
    // type is echoed back for 1 and 2, while type 3 returns an intent without bundle_type.
    switch (requestCode) {
      case 256:
        Intent intent = new Intent();
        switch (passwordType) {
          case 1:
            intent.putExtra("bundle_type", 1);
            break;
          case 2:
            intent.putExtra("bundle_type", 2);
            break;
        }
        setResult(RESULT_OK, intent);
        finish();
        break;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.backBtn:
        FinishActivityManager.getInstance().finishActivity(MyCloudDiskActivity.class);
        finish();
        break;
      case R.id.deleteBtn:
        deleteLastDigit();
        break;
      case R.id.forgetTv:
        showForgotDialog();
        break;
      case R.id.optionTv:
        PswOptionDialog.show(this, this::changeDotOption);
        break;
    }
  }

  @Override
  public void onKeyClick(String str) {
    if (!canInput)return;
    appendDigit(str);
    if (inputBuilder.length() != dotsView.getDotNum()) {
      return;
    }
    // 新密码不能与另一种锁的密码相同
    switch (passwordType) {
      case 1:
        if (ActivityTimeTracker.getMessageLockPassword().contentEquals(inputBuilder)) {
          scheduleClear();
          showError(R.string.psw_lock_same_password);
          return;
        }
        break;
      case 2:
        if (ActivityTimeTracker.getAppLockPassword().contentEquals(inputBuilder)) {
          scheduleClear();
          showError(R.string.psw_lock_same_password_message);
          return;
        }
        break;
    }
    PswLockSecondActivity.callback = callback;
    // The entry is handed off as a String before the delayed clear empties the buffer, along with
    // the current dot option so confirmation expects the same length.
    PswLockSecondActivity.start(this, passwordType, inputBuilder.toString(), dotsView.getDotPswOption(), 256);
    scheduleClear();
    // Further taps are ignored until onResume sets canInput again.
    canInput = false;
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
    // The clear is posted 100 ms later so the last filled dot shows briefly; an empty buffer posts
    // nothing.
    dotsView.postDelayed(this::clearInput, 100L);
  }

  private void clearInput() {
    inputBuilder.delete(0, inputBuilder.length());
    dotsView.updateDots(inputBuilder.length());
  }

  @SuppressLint("StaticFieldLeak")
  public final void showForgotDialog() {
    ProgressDialogUtil.show(this);
    // Passes null as the password and gives onPasswordVerified to PswDialogHelper as its callback.
    PswDialogHelper.updateCloudPassword(this, null, this::onPasswordVerified);
  }

  /**
   * Dismisses the progress dialog opened in showForgotDialog, fires the static callback if set,
   * closes this screen and returns false to PswDialogHelper.
   */
  private boolean onPasswordVerified() {
    ProgressDialogUtil.dismiss();
    if(callback!=null) {
      callback.onSuccess();
    }
    finish();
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
    // A missing extra defaults to type 1, the branch that offers the dot option picker.
    passwordType = getIntent().getIntExtra("bundle_type", 1);
    switch (passwordType) {
      case 1:
        optionView.setVisibility(View.VISIBLE);
        hintView.setText(R.string.psw_lock_first_screen_choose_type_t);
        break;
      case 2:
        hintView.setText(R.string.psw_lock_first_screen_message_t);
        break;
      case 3:
        // Type 3 forces dot option 1, the option PswLockCloudActivity uses for verification.
        dotsView.setDotView(1);
        firstOptionView.setVisibility(View.VISIBLE);
        hintView.setText(R.string.psw_lock_cloud_verify_first_hint_t);
        break;
    }
  }

  public final void bindViews() {
    stepOneLabel = findViewById(R.id.stepOneLabel);
    hintView = findViewById(R.id.hintTv);
    dotsView = findViewById(R.id.dotsView);
    errorView = findViewById(R.id.errorTv);
    optionView = findViewById(R.id.optionTv);
    firstOptionView = findViewById(R.id.forgetTv);
    findViewById(R.id.backBtn).setOnClickListener(this);
    findViewById(R.id.deleteBtn).setOnClickListener(this);
    optionView.setOnClickListener(this);
    firstOptionView.setOnClickListener(this);
    PswLockRecyclerView recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setOnItemClickListener(this);
    stepOneLabel.setVisibility(View.VISIBLE);
    stepOneLabel.setText("1");
  }

  private void changeDotOption(int type) {
    // Choosing the current option does nothing; otherwise the layout changes and any partial entry
    // is cleared, since its length may no longer fit.
    if (type == dotsView.getDotPswOption()) {
      return;
    }
    dotsView.setDotView(type);
    scheduleClear();
  }

  public final void showError(int resId) {
    errorView.setText(resId);
    dotsView.startAnimation(shakeAnimation);
    NotificationUtils.getVibrator(context).vibrate(300);
  }
}
