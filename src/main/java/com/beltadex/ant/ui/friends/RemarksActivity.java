/*
 * Lets the user edit the remark for the recipient named by the "ant_id" extra, prefilled from the
 * "remarks" extra that startRemarksActivity puts in. onCreate reads the extras, then initViews
 * fills the field and disables saving, and setupListeners caps the text and enables saving only
 * when the trimmed text differs from the original. Saving calls setRemark on a thread-pool
 * executor. On success, onPostExecute writes the same text to the local recipient database, sends
 * a local broadcast and finishes; otherwise it shows a toast chosen by the result code.
 */
package com.beltadex.ant.ui.friends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.recipients.Recipient;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.DensityUtil2;
import app.widget.text.limit.TextLengthLimiter;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;

/**
 * 设置备注页面
 */

public class RemarksActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {
  /**
   * Keeps the activity reachable from lambdas and the anonymous AsyncTask, where a bare `this`
   * would mean the inner object.
   */
  private final    Context                  context            = this;
  private          TextView                 saveButton;
  private          EditText                 remarksInput;
  private          String                   antId;
  private          String                   originalRemarks;
  /**
   * Written on the background thread just before setRemark, then read in onPostExecute so the
   * local database stores exactly the text that was sent.
   */
  private          String                   remarksText        = "";
  private          SignalServiceAccountManager accountManager;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    setContentView(com.beltadex.ant.R.layout.remarks_activity);

    accountManager = AccountManagerFactory.createAccountManager(this);
    antId = getIntent().getStringExtra("ant_id");
    originalRemarks = getIntent().getStringExtra("remarks");

    initViews();
    setupListeners();
  }

  private void initViews() {
    remarksInput = findViewById(R.id.et_remarks);
    saveButton = findViewById(R.id.tv_save);

    if (!TextUtils.isEmpty(originalRemarks)) {
      remarksInput.setText(originalRemarks);
      // Places the cursor after the prefilled text.
      remarksInput.setSelection(originalRemarks.length());
    }

    remarksInput.setHint(R.string.remark_length_hint);

    // Consumes Enter key events so the remark cannot gain a line break from the hardware Enter
    // key; IME actions arrive with a null event and fall through to default handling.
    remarksInput.setOnEditorActionListener((v, actionId, event) -> {
      if (event == null) {
        return false;
      }
      
      if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
        return true;
      }
      return false;
    });
    
    accountManager = AccountManagerFactory.createAccountManager(context);
    saveButton.setEnabled(false);
    
    // Focus and the soft keyboard are requested 500 ms after setup rather than immediately.
    remarksInput.postDelayed(() -> focusRemarksInput(), 500);
  }

  private void setupListeners() {
    saveButton.setOnClickListener(this);
    remarksInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      
      @Override
      public void afterTextChanged(Editable s) {
        // Length is measured by TextLengthLimiter rather than String.length, on trimmed text.
        // setText re-enters this watcher with the shortened value.
        if (TextLengthLimiter.INSTANCE.getLength(remarksInput.getText().toString().trim()) > 20) {
          remarksInput.setText(TextLengthLimiter.INSTANCE.truncate(remarksInput.getText().toString().trim(), 20));
          // setText resets the cursor, so it is moved back to the end.
          remarksInput.setSelection(remarksInput.getText().toString().length());
        }
        
        // Comparing trimmed text means typing "Bob " over an original "Bob" leaves save disabled.
        // With a null original, clearing the field to "" enables save, because
        // TextUtils.equals(null, "") is false, and an empty remark is then sent.
        updateSaveButtonState(remarksInput.getText().toString().trim());
      }
    });
  }

  @SuppressLint("StaticFieldLeak")
  private void saveRemarks() {
    ProgressDialogUtil.show(this, false);
    // Result codes: 1 success, 2 not found, 3 I/O failure, 6 server error with a message.
    // onPostExecute treats 3 and any other code as a network error.
    new AsyncTask<Void, Void, Integer>() {
      String errorMessage = "";
      @Override
      protected Integer doInBackground(Void... voids) {
        try {
          if (accountManager != null) {
            // remarksText takes the trimmed input; an empty input sends an empty remark.
            RemarksActivity.this.remarksText = remarksInput.getText().toString().trim();
            // Both the id and the remark are URI-encoded before the request.
            accountManager.setRemark(Uri.encode(antId), Uri.encode(remarksText));
          }
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.group_save_err_intercetp_word),e.getMessage());
          return 6;
        } catch (NotFoundException e) {
          return 2;
        } catch (IOException e) {
          return 3;
        }

        return 1;
      }
      
      @Override
      protected void onPostExecute(Integer angResult) {
        ProgressDialogUtil.dismiss();
        super.onPostExecute(angResult);
        if (angResult == 1) {
          // The local remark changes only after the server call succeeded.
          DatabaseFactory.getRecipientDatabase(context)
                  .setRemarks(Recipient.from(context, Address.fromSerialized(antId),true),remarksText);
          // Other screens listening for this action can reload friend data.
          Intent intent = new Intent("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE");
          LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
          closeActivity();
        } else if (angResult == 2) {
          ToastUtil.showToast(context, R.string.remarks_not_found);
        } else if (angResult == 6) {
          ToastUtil.showToast(context, errorMessage);
        } else {
          ToastUtil.showToast(context, R.string.remarks_nutwork_err);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
  
  private void updateSaveButtonState(String text) {
    boolean hasInvalidChars = text.contains("\n") || text.contains("\n");
    
    boolean isOriginalRemark = TextUtils.equals(originalRemarks, text);
    
    if (!hasInvalidChars && !isOriginalRemark) {
      saveButton.setEnabled(true);
    } else {
      saveButton.setEnabled(false);
    }
  }
  
  private void closeActivity() {
    finish();
  }
  
  private void focusRemarksInput() {
    remarksInput.requestFocus();
    DensityUtil2.showSoftInput(remarksInput);
  }

  @Override
  public void onClick(View v) {
    // Only the save button is routed here.
    if (v.getId() == R.id.tv_save) {
      saveRemarks();
    }
  }

  /**
   * Puts the current remark and the serialized address under the keys onCreate reads back.
   */
  public static void startRemarksActivity(Context context, Recipient recipient) {
    Intent intent = new Intent(context, RemarksActivity.class);
    intent.putExtra("remarks", recipient.getRemarks());
    intent.putExtra("ant_id", recipient.getAddress().serialize());
    context.startActivity(intent);
  }
}
