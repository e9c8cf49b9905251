/*
 * Moves chat messages to another device through the server in four steps: get an upload location,
 * pack the messages into a file, encrypt that file with a new random key, then upload it with live
 * progress and open a QR code screen that carries the key, digest and hash. Each step runs as an
 * AsyncTask, and its onPostExecute on the main thread starts the next step, so the steps always
 * run in order. The steps pass their results through fields: location and hash, then plainFile,
 * then key, digest and encryptedFile. A failed step opens a retry dialog that restarts only that
 * step and reuses the fields earlier steps already set.
 */
package com.beltadex.ant.ui.setting.syncmessage;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.databinding.DataBindingUtil;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.databinding.MigrateMessageByCloudViewBinding;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.FinishActivityManager;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import base.app.core.util.MigrationStore;
import com.beltadex.ant.util.PreferenceUtil;
import lib.im.app.util.Base64Utils;
import app.base.core.ConversationActions;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.crypto.DigestingOutputStream;
import org.whispersystems.signalservice.api.messages.multidevice.MigrateMesagesProgressListener;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.MigrateMessageResponse;
import org.whispersystems.signalservice.internal.push.http.AttachmentCipherOutputStreamFactory;
import org.whispersystems.signalservice.internal.util.Util;

// 通过云端迁移消息
public class MigrateMessageByCloudActivity extends PassphraseRequiredActionBarActivity implements MigrateMesagesProgressListener {

  private static final String TAG = MigrateMessageByCloudActivity.class.getSimpleName();

  /**
   * Both times come from Constant.getServerTime. startTime is set when the upload starts and
   * currentTime on each progress callback, so their difference is the elapsed milliseconds used
   * for the speed.
   */
  private long              startTime;
  private long              currentTime;
  /**
   * Holds the step that is running now, or null between steps, so that confirming an abort on back
   * press can cancel it.
   */
  private AsyncTask         task;
  private SignalServiceAccountManager accountManager;

  /**
   * The key is 64 random bytes made in encryptFile, and the digest comes from the cipher stream
   * after it closes; both go into the QR content as Base64.
   */
  private byte[]            key;
  private byte[]            digest;
  private File              encryptedFile;
  private File              plainFile;
  /**
   * Both come from the upload-path response: location is where uploadFile sends the encrypted
   * file, and hash goes into the QR content as its location parameter.
   */
  private String            hash;
  private String            location;

  /**
   * Set to this activity in onCreate and passed to uploadFile, so upload progress reaches
   * onProgress.
   */
  private MigrateMesagesProgressListener progressListener;
  private MigrateMessageByCloudViewBinding binding;
  /**
   * The total size is formatted once, on the first progress callback, and reused after that.
   */
  private String            transferredText;
  private String            sizeText;
  /**
   * The message list handed over through MigrationStore; null means every message is packed.
   */
  private List<ChatMessage>pendingMessages;

  @Override
  public boolean supportSlideBack() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);
    FinishActivityManager.getInstance().addActivity(this);
    binding = MigrateMessageByCloudViewBinder.inflate(getLayoutInflater());
    binding.setProgress(0);
    binding.setTitle(getString(R.string.migrate_message_cloud_title));
    setContentView(binding.getRoot());
    progressListener = this;

    loadData();
  }

  @Override
  public void onBackPressed() {
    try {
      // Back press asks for confirmation instead of leaving at once. Confirm cancels the running
      // step and finishes; cancel only closes the dialog.
      ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.warning), getString(R.string.migrate_message_abort),
              getString(R.string.stop));
      dialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.system_red));
      dialog.setOutsideCancelable(false);
      dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onConfirm() {
          if (task != null){
            // A cancelled AsyncTask does not run onPostExecute, so the chain of steps stops here.
            task.cancel(true);
            task = null;
          }
          finish();
        }

        @Override
        public void onCancel() {
          dialog.dismiss();
        }
      });
      dialog.show();
    }catch (Exception e) {e.printStackTrace();}

  }


  private void loadData() {
    accountManager = AccountManagerFactory.createManager(this);
    pendingMessages = MigrationStore.pendingMessages;
    // The static hand-off is cleared once it is read, so a later migration does not pick up the
    // same list.
    MigrationStore.pendingMessages = null;
    fetchUploadPath();
  }

  @Override
  public boolean onProgress(long total, long processed) {
    if (TextUtils.isEmpty(sizeText)) sizeText = formatSize(total);
    currentTime = Constant.getServerTime(System.currentTimeMillis());
    // The multiplication by 1000 happens before the division, so the speed is bytes per second
    // without losing the fraction of a byte per millisecond. For example, 5000 bytes in 2000 ms
    // gives 5000 × 1000 / 2000 = 2500 B/s. Math.max keeps the divisor at 1 or more when no time
    // has elapsed.
    long speed = processed * 1000 / Math.max(1, currentTime - startTime);
    transferredText = formatSize(processed);
    binding.setSubtitle(getString(R.string.migrate_message_cloud_subtitle, transferredText, sizeText,
            formatSize(speed)));
    // Multiplying before dividing keeps integer precision; for example, 512 of 2048 bytes gives
    // 100 × 512 / 2048 = 25.
    int progress = (int) (100 * processed / total);
    binding.setProgress(progress);
    binding.setTitle(getString(R.string.generating_qr_code) + "(" + progress + "%)");
    // Returns true once processed bytes reach or pass the total.
    return processed >= total;
  }

  @SuppressLint("StaticFieldLeak")
  private void fetchUploadPath() {
    task = new AsyncTask<Void, Void, Pair<Integer, MigrateMessageResponse>>() {
      // 1: 成功 2: 超时 3: 请求失败
      @Override
      protected Pair<Integer, MigrateMessageResponse> doInBackground(Void... params) {
        try {
          MigrateMessageResponse messagesUploadPath = accountManager.getMigrateMessagesUploadPath();
          return new Pair<>(1, messagesUploadPath);
        } catch (TimeOutException e) {
          return new Pair<>(2, null);
        } catch (IOException e) {
          return new Pair<>(3, null);
        }
      }

      @Override
      protected void onPostExecute(Pair<Integer, MigrateMessageResponse> integerMigrateMessageResponsePair) {
        // Cleared before the next step is started, because that step stores its own task in this
        // field.
        task = null;
        // Codes 2 and 3 are treated the same and lead to a single retry dialog for this step.
        switch (integerMigrateMessageResponsePair.first()) {
          case 1:
            // Kept in fields so later steps, and their retries, use this response without asking
            // the server again.
            location = integerMigrateMessageResponsePair.second().getLocation();
            hash = integerMigrateMessageResponsePair.second().getHash();
            binding.setTitle(getString(R.string.packing_migrate_messages));
            packFiles();
            break;
          case 2:
          case 3:
            try {
              showErrorDialog(ErrorType.GET_UPLOAD_PATH_ERROR);
            }catch (Exception e) {
              e.printStackTrace();
            }
            break;
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }



  @SuppressLint("StaticFieldLeak")
  private void packFiles() {
      task = new AsyncTask<Void, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(Void... params) {
          try {
            // A handed-over list packs only those messages; without one, all messages are packed.
            if (pendingMessages != null){
              plainFile = ConversationActions.packMessages(ApplicationContext.getInstance(), pendingMessages);
            }else {
              plainFile = ConversationActions.packAllMessages(ApplicationContext.getInstance());
            }
            return true;
          } catch (IOException e) {
            e.printStackTrace();
            return false;
          }
        }

        @Override
        protected void onPostExecute(Boolean result) {
          task = null;
          if (result) {
            binding.setTitle(getString(R.string.encrypting));
            encryptFile();
          } else {
            showErrorDialog(ErrorType.PACK_ERROR);
          }
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  private void encryptFile() {
      task = new AsyncTask<Void, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(Void... params) {
          FileOutputStream fileOutputStream = null;
          DigestingOutputStream outputStream = null;
          FileInputStream fileInputStream = null;
          try {
            // A new key is made on every attempt, so a retried encryption uses a different key,
            // and the QR content carries the key from the last successful attempt.
            key = Util.getSecretBytes(64);
            encryptedFile = ConversationActions.createMigrateFile(ApplicationContext.getInstance(), "migrate-messages-cipher");
            fileOutputStream = new FileOutputStream(encryptedFile);
            AttachmentCipherOutputStreamFactory streamFactory = new AttachmentCipherOutputStreamFactory(key);
            outputStream = streamFactory.createFor(fileOutputStream);
            fileInputStream = new FileInputStream(plainFile);
            // The buffer is the smaller of the file length and 1000 × 1024 bytes: a 300-byte file
            // gets 300 bytes and a 5 MB file gets 1,024,000. For an empty file the buffer has
            // length 0, read returns 0 and the loop does not run.
            byte[] buffer = new byte[plainFile.length() >= 1000 * 1024 ? 1000 * 1024 : (int) plainFile.length()];
            int read = 0;
            while ((read = fileInputStream.read(buffer)) > 0) {
              outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            outputStream.close();
            fileInputStream.close();
            fileOutputStream.close();
            // The digest is read only after the stream is flushed and closed, so it covers
            // everything written.
            digest = outputStream.getTransmittedDigest();
            // The plain file is deleted only on success; on failure it stays, so an ENCRYPT_ERROR
            // retry can read it again.
            plainFile.delete();
            return true;
          } catch (IOException e) {
            e.printStackTrace();
            // Each stream is closed on its own, and closeQuietly skips the ones that were never
            // opened.
            closeQuietly(outputStream);
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
            return false;
          }
        }

        @Override
        protected void onPostExecute(Boolean result) {
          task = null;
          if (result) {
            binding.setTitle(getString(R.string.generating_qr_code));
            uploadFile();
          } else {
            showErrorDialog(ErrorType.ENCRYPT_ERROR);
          }
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }



  @SuppressLint("StaticFieldLeak")
  private void uploadFile() {
    task = new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        try {
          // Set just before the upload so the speed in onProgress counts only upload time.
          startTime = Constant.getServerTime(System.currentTimeMillis());
          accountManager.uploadFile(MigrateMessageByCloudActivity.this, encryptedFile.getAbsolutePath(), location,progressListener);
          File myMessageTxt = new File(encryptedFile.getAbsolutePath());
          // Deleted only after a successful upload; on failure the file stays, so an UPLOAD_ERROR
          // retry sends the same ciphertext that matches the stored key and digest.
          myMessageTxt.delete();
          return true;
        } catch (IOException e) {
          e.printStackTrace();
        }
        return false;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        task = null;
        if (result) {
          String content = "ant://migrateMessages?migrateType=cloud" + "&key=" + Base64Utils.encodeBytes(key) + "&digest=" + Base64Utils.encodeBytes(digest)
              + "&location=" + hash + "&self_id=" + PreferenceUtil.getSelfId(MigrateMessageByCloudActivity.this);
          // The QR screen is not opened if this activity is already finishing.
          if (!MigrateMessageByCloudActivity.this.isFinishing()) {
            MigrateMessageQrCodeActivity.launch(MigrateMessageByCloudActivity.this, content);
          }
        } else {
          showErrorDialog(ErrorType.UPLOAD_ERROR);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * The unit index is the base-1024 logarithm with its fraction dropped. For example, 1536 gives
   * log10(1536)/log10(1024) ≈ 1.06, so index 1, and 1536/1024 = 1.5, giving "1.5 KB". Zero or
   * negative sizes return "0" with no unit, before any logarithm is taken.
   */
  private String formatSize(long size) {
    if (size <= 0) return "0";
    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
    int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
    return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
  }

  private static void closeQuietly(Closeable closeable) {
    if (closeable == null) return;
    try {
      closeable.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Records which step failed so the retry dialog can restart only that step.
   */
  public enum ErrorType {
    GET_UPLOAD_PATH_ERROR,
    PACK_ERROR,
    ENCRYPT_ERROR,
    UPLOAD_ERROR
  }


  /**
   * A retry relies on fields set by earlier steps; for example, an UPLOAD_ERROR retry needs
   * location, encryptedFile, key and digest.
   */
  private void showErrorDialog(final ErrorType type){
    ConfirmDialog dialog = new ConfirmDialog(this,
            getString(R.string.qr_code_dialog_title),getString(R.string.qr_code_dialog_msg),getString(R.string.qr_code_dialog_retry));
    dialog.setOutsideCancelable(false);
    dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
      @Override
      public void onConfirm() {
        // 从失败的步骤重试
        switch (type) {
          case GET_UPLOAD_PATH_ERROR:
            fetchUploadPath();
            break;
          case PACK_ERROR:
            packFiles();
            break;
          case ENCRYPT_ERROR:
            encryptFile();
            break;
          case UPLOAD_ERROR:
            uploadFile();
            break;
        }
      }

      @Override
      public void onCancel() {
        dialog.dismiss();
        // Giving up posts an EventMessage through EventBusUtils and then closes this screen.
        EventBusUtils.post(new EventMessage(1085));
        finish();
      }
    });
    dialog.show();
  }


}
