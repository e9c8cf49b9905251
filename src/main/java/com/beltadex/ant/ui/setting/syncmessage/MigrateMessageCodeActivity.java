/*
 * Checks a migration code passed in as a MigrateCodeResult before messages are received. The
 * code's id must equal this device's self id and the network must be available; then the server is
 * asked, on a new thread, for the download location of the uploaded file. The outcome sets a
 * numeric state on the binding: 0 while checking, 1 for an error with its reason as the title, and
 * 2 when ready. Only in state 2 does confirm go on to MigrateMessageReceiveActivity, which gets
 * the same result object with its location replaced by the server's download location; in every
 * other state, confirm just closes the screen.
 */
package com.beltadex.ant.ui.setting.syncmessage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.beans.MigrateCodeResult;
import com.beltadex.ant.databinding.MigrateMessageCodeViewBinding;
import com.beltadex.ant.util.FinishActivityManager;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import lib.app.main.network.state.NetworkStateUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import io.reactivex.BackpressureStrategy;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;
import org.whispersystems.signalservice.internal.push.MigrateMessageResponse;

public class MigrateMessageCodeActivity extends PassphraseRequiredActionBarActivity {

  /**
   * Read from the intent extra in onCreate; fetchDownloadPath overwrites its location on success.
   */
  private MigrateCodeResult             migrateResult;
  private SignalServiceAccountManager   accountManager;
  private MigrateMessageCodeViewBinding binding;

  @Override
  protected void onCreate(Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);

    FinishActivityManager.getInstance().addActivity(this);

    binding = MigrateMessageCodeViewBinder.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    accountManager = AccountManagerFactory.createManager(this);

    // The key must match the one launch uses to put the extra.
    migrateResult = (MigrateCodeResult) getIntent().getSerializableExtra("migrate_result");

    validateAndStart();
  }

  public void onClickBack(View view) {
    finish();
  }

  public void onClickConfirm(View view) {
    // Only the ready state goes on to receiving; states 0 and 1 both close the screen.
    if (binding.getState() == 2) {
      MigrateMessageReceiveActivity.launch(this, migrateResult);
    } else {
      onClickBack(view);
    }
  }

  private void validateAndStart() {
    // State 0 shows the ready title while the checks run.
    applyState(0);
    // TextUtils.equals also treats two nulls as equal and one null as not equal.
    if (!TextUtils.equals(PreferenceUtil.getSelfId(this), migrateResult.getId())) {
      applyState(1);
      binding.setTitle(getString(R.string.wrong_code));
    } else if (!NetworkStateUtil.isNetworkAvailable()) {
      applyState(1);
      binding.setTitle(getString(R.string.no_network_connection));
    } else {
      queryDownloadStatus();
    }
  }

  @SuppressLint("StaticFieldLeak")
  private void queryDownloadStatus() {
    ProgressDialogUtil.show(this, false);
    // Emits exactly one status and then completes. It is observed on the main thread, so the
    // binding and dialog are updated there.
    Flowable.<Integer>create(emitter -> fetchDownloadPath(emitter), BackpressureStrategy.LATEST)
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new ResultObserver<Integer>(){

              @Override
              public void onNext(Integer integer) {
                switch (integer) {
                  case 1:
                    applyState(2);
                    binding.setTitle(getString(R.string.ready_to_migrate));
                    break;
                  case 2:
                    applyState(1);
                    binding.setTitle(getString(R.string.no_network_connection));
                    break;
                  case 3:
                    applyState(1);
                    binding.setTitle(getString(R.string.source_deleted));
                    break;
                }
                ProgressDialogUtil.dismiss();
              }

              @Override
              public void onError(Throwable e) {
                super.onError(e);
                // On error the dialog is closed and the state stays at 0.
                ProgressDialogUtil.dismiss();
                e.printStackTrace();
              }
            });
  }



  // 1: 获取成功 2: 请求失败 3: 文件不存在
  private void fetchDownloadPath(FlowableEmitter emitter) throws Exception {
    MigrateMessageResponse migrateMessagesDownloadPath;
    // Starts as 2 so that a failed request leaves "request failed" as the status; only success
    // sets 1 and NotFoundException sets 3.
    int status = 2;
    try {
      migrateMessagesDownloadPath = accountManager.getMigrateMessagesDownloadPath(migrateResult.getLocation());
      // Replaces the code's location with the download location from the server; the receive
      // screen gets this value.
      migrateResult.setLocation(migrateMessagesDownloadPath.getLocation());
      status = 1;
    } catch (NotFoundException e) {
      status = 3;
    } catch (IOException e) {
    }
    emitter.onNext(status);
    emitter.onComplete();
  }

  private void applyState(int state) {
    // States 0 and 2 use the ready title; state 1 uses the wrong-code title.
    binding.titleBar.setTitle(state == 2 || state == 0 ? R.string.migrate_ready_title : R.string.wrong_code_title);
    binding.setState(state);
  }

  public static void launch(Context context, MigrateCodeResult result) {
    Intent intent = new Intent(context, MigrateMessageCodeActivity.class);
    // Puts the result under the same key that onCreate reads.
    intent.putExtra("migrate_result", result);
    context.startActivity(intent);
  }
}
