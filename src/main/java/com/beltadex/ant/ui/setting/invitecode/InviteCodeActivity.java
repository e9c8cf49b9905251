/*
 * Shows the account's invite codes in a list and lets the user create a code, copy one by tapping
 * it, or delete one after a long press and a confirmation. On creation it first fills the list
 * from the locally cached codes, then asks the server for the current list, replaces the cached
 * entries with it and writes it back to the cache. Each server call runs as an AsyncTask on the
 * thread-pool executor and reduces its outcome to an integer status that onPostExecute switches
 * on, back on the main thread. The shared inviteCodes list is what the adapter is given through
 * setData, so changes to it are followed by adapter and empty-view updates.
 */
package com.beltadex.ant.ui.setting.invitecode;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.DefaultPreCreateHook;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.LifecycleDelegate;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.widget.adapter.InviteCodeAdapter;

import com.beltadex.ant.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AddInviteCodeException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.InviteCodeResponse;

import utils.recyclerview.decoration.DefaultVerticalItemDecoration;

public class InviteCodeActivity extends PassphraseRequiredActionBarActivity {

  private static final String TAG = InviteCodeActivity.class.getSimpleName();

  /**
   * Both helpers are run from onPreCreate, and localeHelper is the same instance later handed to
   * the adapter.
   */
  private final LifecycleDelegate themeHelper = new DefaultPreCreateHook();
  private final ActivityLifecycleHelper localeHelper = new ActivityLifecycleHelper();

  /**
   * Set to this at the start of onCreate, before the adapter or the preference cache use it.
   */
  private Context context;
  private SignalServiceAccountManager  accountManager;
  /**
   * Main-thread list of codes on screen; it is rebuilt in place with clear and addAll, never
   * reassigned, so the instance passed to setData stays the one being changed.
   */
  List<InviteCodeResponse> inviteCodes = new ArrayList<>();

  private InviteCodeAdapter inviteCodeAdapter;
  private RecyclerView recyclerView;
  private LinearLayout emptyView;

  /**
   * Both dialog fields are kept so their listeners can dismiss them and then set them back to
   * null.
   */
  private ConfirmDialog deleteConfirmDialog;
  private ConfirmDialog resultDialog;

  private void onBackClicked(View view) {
    finish();
  }

  private void onAddClicked(View view) {
    addInviteCode();
  }

  /**
   * Shows a progress dialog, then creates a code off the main thread. Status codes: 1 success, 2
   * AddInviteCodeException, 3 timeout, 6 service error with its message, 4 any other exception.
   * Failure pairs carry an empty InviteCodeResponse rather than null.
   */
  @SuppressLint("StaticFieldLeak")
  private void addInviteCode() {
    ProgressDialogUtil.show(this, false);
    new AsyncTask<Void, Void, Pair<Integer, InviteCodeResponse>>() {

      // Written in doInBackground and read in onPostExecute; AsyncTask makes fields set in the
      // background visible to the main-thread callback.
      private String errorMessage = "";

      @Nullable
      @Override
      public Pair<Integer, InviteCodeResponse> doInBackground(Void... params) {
        try {
          InviteCodeResponse result = accountManager.addInviteCode();
          return new Pair<>(1, result);
        } catch (AddInviteCodeException e) {
          return new Pair<>(2, new InviteCodeResponse());
        } catch (TimeOutException e) {
          return new Pair<>(3, new InviteCodeResponse());
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.inaccredit_message_packet_invite_code_invite_error), e.getMessage());
          return new Pair<>(6, new InviteCodeResponse());
        } catch (Exception e) {
          return new Pair<>(4, new InviteCodeResponse());
        }
      }

      @Override
      public void onPostExecute(@Nullable Pair<Integer, InviteCodeResponse> result) {
        // Dismissed before the switch, so the progress dialog closes whatever the status, even for
        // a null result.
        ProgressDialogUtil.dismiss();
        if (result != null) {
          switch (result.first) {
            case 1:
              // The list now holds at least one entry, so the empty view is hidden directly
              // instead of through updateEmptyView; the grown list is then saved to the cache.
              showAddResultDialog(1, result.second.getCode());
              emptyView.setVisibility(View.GONE);
              inviteCodes.add(result.second);
              inviteCodeAdapter.notifyDataSetChanged();
              PreferenceUtil.setInviteCodes(context, inviteCodes);
              break;
            case 2:
              // Status 2 shows the limit-reached dialog instead of a toast; the code argument is
              // ignored when the status is not 1.
              showAddResultDialog(2, "");
              break;
            case 3:
              ToastUtil.showToast(InviteCodeActivity.this, R.string.invite_code_time_out);
              break;
            case 4:
              ToastUtil.showToast(InviteCodeActivity.this, R.string.invite_code_fail);
              break;
            case 6:
              ToastUtil.showToast(InviteCodeActivity.this, errorMessage);
            default:
              break;
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void copyToClipboard(String invitationCode) {
    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("", invitationCode);
    clipboard.setPrimaryClip(clip);
  }

  /**
   * Deletes a code on the server. Status codes here differ from addInviteCode: 1 success, 6
   * service error, 2 timeout, 3 any other exception.
   */
  @SuppressLint("StaticFieldLeak")
  private void deleteInviteCode(final String code) {
    ProgressDialogUtil.show(this, false);
    new AsyncTask<Void, Void, Integer>() {
      private String errorMessage = "";
      @Override
      public Integer doInBackground(Void... params) {
        try {
          accountManager.deleteInviteCode(code);
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.inaccredit_message_packet_invite_code_invite_error), e.getMessage());
          return 6;
        } catch (TimeOutException e) {
          e.printStackTrace();
          return 2;
        } catch (Exception e) {
          e.printStackTrace();
          return 3;
        }
        // Reached only when the server call threw nothing.
        return 1;
      }

      @Override
      public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        ProgressDialogUtil.dismiss();
        switch (result) {
          case 1:
            // Removes only the first entry whose code matches; TextUtils.equals also matches two
            // nulls. The break right after remove stops the loop, so later indices shifted by the
            // removal are never visited. With no match, the list and view stay as they are.
            for (int i=0; i<inviteCodes.size(); i++) {
              if (TextUtils.equals(inviteCodes.get(i).getCode(), code)) {
                inviteCodes.remove(i);
                inviteCodeAdapter.notifyDataSetChanged();
                updateEmptyView();
                break;
              }
            }
            break;
          case 2:
            ToastUtil.showToast(InviteCodeActivity.this, R.string.invite_code_time_out);
            break;
          case 3:
            ToastUtil.showToast(InviteCodeActivity.this, R.string.invite_code_fail);
            break;
          case 6:
            ToastUtil.showToast(InviteCodeActivity.this, errorMessage);
          default:
            break;
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
  // cache  InviteCode
  private void reloadInviteCodes() {

    // Shows the cached codes at once, before the server answers; the adapter and empty view must
    // already exist, so initViews has to run first.
    List<InviteCodeResponse> cacheInviteCodes = PreferenceUtil.getInviteCodes(context);
    inviteCodes.clear();
    inviteCodes.addAll(cacheInviteCodes);
    inviteCodeAdapter.setData(inviteCodes);
    updateEmptyView();
  }

  /**
   * Refreshes the list from the server without a progress dialog, since the cached list is already
   * on screen. Status codes match deleteInviteCode: 1 success, 6 service error, 2 timeout, 3 any
   * other exception.
   */
  @SuppressLint("StaticFieldLeak")
  private void fetchInviteCodeList() {

    new AsyncTask<Void, Void, Pair<Integer, List<InviteCodeResponse>>>() {

      private String errorMessage = "";

      @Nullable
      @Override
      public Pair<Integer, List<InviteCodeResponse>> doInBackground(Void... params) {
        try {
          List<InviteCodeResponse> result = accountManager.getInviteCodeList();
          return new Pair<>(1, result);
        } catch (ServiceErrorException e) {
          errorMessage = String.format(getString(R.string.inaccredit_message_packet_invite_code_invite_error), e.getMessage());
          return new Pair<>(6, new ArrayList<>());
        } catch (TimeOutException e) {
          return new Pair<>(2, new ArrayList<>());
        } catch (Exception e) {
          return new Pair<>(3, new ArrayList<>());
        }
      }

      @Override
      public void onPostExecute(@Nullable Pair<Integer, List<InviteCodeResponse>> result) {
        // Every path of doInBackground returns a pair, so result.first is read without a null
        // check.
        switch (result.first) {
          case 1:
            // A successful fetch replaces the cached entries entirely, and the new list is stored
            // so the next visit starts from it.
            inviteCodes.clear();
            inviteCodes.addAll(result.second);
            inviteCodeAdapter.setData(inviteCodes);
            inviteCodeAdapter.notifyDataSetChanged();
            updateEmptyView();
            // cache
            PreferenceUtil.setInviteCodes(context, inviteCodes);
            break;
          case 2:
            ToastUtil.showToast(InviteCodeActivity.this, R.string.invite_code_time_out);
            break;
          case 3:
            ToastUtil.showToast(InviteCodeActivity.this, R.string.invite_code_fail);
            break;
          case 6:
            ToastUtil.showToast(InviteCodeActivity.this, errorMessage);
          default:
            break;
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Wires the title bar, list, adapter, item listeners and invite button; it must run before
   * reloadInviteCodes, which uses inviteCodeAdapter and emptyView.
   */
  private void initViews() {
    ImmersiveTitleBar title = findViewById(R.id.title);
    title.setBackClickListener(this::onBackClicked);

    recyclerView = findViewById(R.id.rc_list);
    emptyView = findViewById(R.id.layout_empty);

    // rc_list
    inviteCodeAdapter = new InviteCodeAdapter(context, localeHelper);
    recyclerView.setAdapter(inviteCodeAdapter);
    recyclerView.addItemDecoration(new DefaultVerticalItemDecoration(DensityUtil2.dp2px(16f), 0));
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
        LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(linearLayoutManager);

    // Tap copies the code
    inviteCodeAdapter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The item views carry their InviteCodeResponse as a tag under R.id.view_holder;
        // instanceof is false for a missing tag, so such views are ignored.
        Object o = v.getTag(R.id.view_holder);
        if (o instanceof InviteCodeResponse) {
          InviteCodeResponse item = (InviteCodeResponse) o;
          copyToClipboard(item.getCode());
          ToastUtil.showToast(InviteCodeActivity.this, R.string.invite_code_copy_sucess);
        }
      }
    });
    // Long press asks to delete the code
    inviteCodeAdapter.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        Object o = v.getTag(R.id.view_holder);
        if (o instanceof InviteCodeResponse) {
          InviteCodeResponse item = (InviteCodeResponse) o;
          showDeleteConfirmDialog(item.getCode());
        }
        // Returning true consumes the long press, so it is not also delivered as a tap that would
        // copy the code.
        return true;
      }
    });

    findViewById(R.id.invite_btn).setOnClickListener(this::onAddClicked);
  }

  private void updateEmptyView() {
    // The empty layout shows for a null or zero-length list and hides once there is at least one
    // code.
    if (inviteCodes != null && inviteCodes.size() > 0) {
      emptyView.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Order matters: context is needed by initViews and the cache, accountManager must exist before
   * fetchInviteCodeList starts its background call, and the cache is shown before the network
   * result replaces it.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);
    context = this;
    setContentView(R.layout.invite_code_activity);

    accountManager = AccountManagerFactory.createManager(this);
    initViews();
    reloadInviteCodes();
    fetchInviteCodeList();
  }

  /**
   * Hands this activity to the theme and locale helpers.
   */
  @Override
  public void onPreCreate() {
    themeHelper.onCreate(this);
    localeHelper.onCreate(this);
  }

  /**
   * Status 1 gives a success title, the new code as the message and a copy button; any other
   * status gives the limit message and a confirm button. The cancel text is empty and the two
   * false flags go to ConfirmDialog unchanged.
   */
  private void showAddResultDialog(int status, String invitationCode) {
    String title = getResources().getString(status == 1 ? R.string.invite_code_sucess : R.string.invite_code_msg);
    String msg = status == 1 ? invitationCode : getResources().getString(R.string.invite_code_msg_max);
    String okText = status == 1 ? getResources().getString(R.string.invite_code_copy) : getResources().getString(R.string.invite_code_confirm);
    String cancelText = "";
    resultDialog = new ConfirmDialog(this, title, msg, okText, cancelText, false, false);
    resultDialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.accentColor));
    resultDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
      @Override
      public void onConfirm() {
        // Only a successful creation copies the code; the limit dialog just closes.
        if (status == 1) {
          copyToClipboard(invitationCode);
        }
        resultDialog.dismiss();
        resultDialog = null;
      }

      @Override
      public void onCancel() {
        // Cancel only clears the field and does not call dismiss.
        resultDialog = null;
      }
    });
    resultDialog.show();
  }

  /**
   * The server delete starts only from onConfirm; cancelling leaves the code in place and drops
   * the dialog reference.
   */
  public void showDeleteConfirmDialog(String invitationCode) {
    String title = getResources().getString(R.string.invite_code_delete_msg);
    String msg = getResources().getString(R.string.invite_code_delete_msg2);
    String okText = getResources().getString(R.string.invite_code_ok);
    String cancelText = getResources().getString(R.string.invite_code_cancel);
    deleteConfirmDialog = new ConfirmDialog(this, title, msg, okText, cancelText);
    deleteConfirmDialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.activityBg));
    deleteConfirmDialog.setCancelTextColor(ThemeColors.getInstance().getColor(R.color.c_text_1));
    deleteConfirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
      @Override
      public void onConfirm() {
        deleteInviteCode(invitationCode);
        deleteConfirmDialog.dismiss();
        deleteConfirmDialog = null;
      }

      @Override
      public void onCancel() {
        deleteConfirmDialog = null;
      }
    });
    deleteConfirmDialog.show();
  }

}
