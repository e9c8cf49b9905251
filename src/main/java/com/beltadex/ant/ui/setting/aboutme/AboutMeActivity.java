/*
 * Shows the app version and website, runs update checks, and reveals a developer-settings entry
 * after repeated taps on the version title. Update results come in as a local broadcast that is
 * registered in initVersionInfo and unregistered in onDestroy. The receiver switches between the
 * badge and the status text, and it may open the update dialog, whose confirm button starts a
 * download. Flags for a showing dialog and a running download stop either from starting twice. A
 * static flag in UpdateHelper lets the badge show again when the screen is reopened.
 */
package com.beltadex.ant.ui.setting.aboutme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.jobs.TestDefaultJob;
import com.beltadex.ant.jobs.TestHighJob;
import com.beltadex.ant.jobs.TestLowJob;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import lib.app.main.update.UpdateHelper;
import lib.app.main.ui.task.UpdateDownloader;
import lib.app.main.ui.dialog.confirm.AppVersionHelper;
import lib.app.main.ui.widget.UpdateDialog;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.DefaultPreCreateHook;
import com.beltadex.ant.util.LifecycleDelegate;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;

import org.whispersystems.signalservice.internal.push.UpdateInfo;
import org.whispersystems.signalservice.internal.util.JsonUtil;

public class AboutMeActivity extends PassphraseRequiredActionBarActivity {

  private static final String TAG = AboutMeActivity.class.getSimpleName();

  private final LifecycleDelegate passphraseHelper = new DefaultPreCreateHook();
  private final ActivityLifecycleHelper lockHelper = new ActivityLifecycleHelper();

  private Context selfContext;

  private TextView developerEntryView;
  private TextView versionTextView;
  private TextView websiteView;
  private TextView buildView;
  private TextView updateStatusView;

  private View updateBadgeView;
  private RelativeLayout updateRowLayout;

  private int updateStatus;
  /**
   * Stays true until the first non-empty result is handled; an empty result leaves it unchanged.
   */
  private boolean canShowUpdate = true;

  private String latestUpdateJson;
  private boolean updateDialogShowing;
  private boolean downloadInProgress;

  private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only the update-result action is handled, and the result JSON is read from the
      // ACTION_CHECK_APK_RESULT extra.
      if ("BROARCAST_CHECK_APK_UPDATE_RESULT".equals(intent.getAction())) {
        String result = intent.getStringExtra("ACTION_CHECK_APK_RESULT");
        try {
          // An empty result and a status of 0 both mean no update: the badge is hidden and the
          // status text is shown.
          if(TextUtils.isEmpty(result)){
            updateBadgeView.setVisibility(View.GONE);

            updateStatusView.setVisibility(View.VISIBLE);
          }else {
            UpdateInfo updateInfo = JsonUtil.fromJson(result, UpdateInfo.class);
            updateStatus = updateInfo.getUpdateStatus();
            if(updateStatus == 0){
              updateBadgeView.setVisibility(View.GONE);

              updateStatusView.setVisibility(View.VISIBLE);
            }else {
              // Any non-zero status marks an update as available across the app, and
              // initVersionInfo reads that flag to show the badge on later visits.
              UpdateHelper.updateAvailable = true;

              updateBadgeView.setVisibility(View.VISIBLE);
              updateStatusView.setVisibility(View.GONE);
              latestUpdateJson = result;

              // No dialog for the first result received
              if (!canShowUpdate) {
                showUpdateDialog(result);
              }
            }
            // Reached for every parsed result, including status 0, so once one non-empty result is
            // handled, later ones may open the dialog.
            canShowUpdate = false;
          }
        } catch (IOException e) {
          // A result that fails to parse is only logged, and the views keep their current state.
          e.printStackTrace();
        }
      }
    }
  };

  private void onWebsiteClicked(View view) {

    // The address is the same preference value shown in the website row; if no app can open it,
    // the exception is only logged.
    Uri webpage = Uri.parse(PreferenceUtil.getWebsiteUrl(getBaseContext()));
    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    
    try {
      selfContext.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  private void onCheckUpdateClicked(View view) {
    UpdateHelper.checkUpdate(getApplicationContext());
  }

  /**
   * Together these count taps on the version title for unlocking the developer entry.
   */
  private long lastTapTime = 0;
  private int titleTapCount = 0;

  private void onVersionTitleClicked(View view) {
    // A gap of more than one second since the previous tap restarts the count.
    if (System.currentTimeMillis() - lastTapTime > 1000L) {
      titleTapCount = 0;
    }

    lastTapTime = System.currentTimeMillis();

    if (System.currentTimeMillis() - lastTapTime < 1000L) {
      titleTapCount += 1;
      // Once developer mode is on, taps only repeat the toast.
      if (PreferenceUtil.isDeveloperMode(this)) {
        // if already in developer mode
        ToastUtil.showToast(this, R.string.AboutMeActivity_already_in_development_mode);
      } else if (titleTapCount >= 10) {
        // entering development mode
        developerEntryView.setVisibility(View.VISIBLE);
        // At ten taps the developer row is shown right away and the entry flag is saved to
        // preferences.
        PreferenceUtil.setDeveloperEntryEnabled(this, true);
        ToastUtil.showToast(this, R.string.AboutMeActivity_already_in_development_mode);
      } else if (titleTapCount > 6) {
        // tips for entering development mode
        String text = String.format(getResources().getString(R.string.AboutMeActivity_forward_d_steps_to_enable_development_mode), "" + (10 - titleTapCount));
        // Taps 7 to 9 show how many remain as 10 - titleTapCount, so the 8th tap shows 2.
        ToastUtil.showToastText(this, text);
      }
    }
  }

  private void onDeveloperClicked(View view) {
    Intent intent = new Intent(this, DeveloperActivity.class);
    startActivity(intent);
  }

  private void onBackClicked(View view) {
    finish();
  }

  @SuppressLint("StaticFieldLeak")
  private void initClickListeners() {
    findViewById(R.id.tv_version).setOnClickListener(this::onVersionTitleClicked);
    updateRowLayout.setOnClickListener(this::onCheckUpdateClicked);
    websiteView.setOnClickListener(this::onWebsiteClicked);
    developerEntryView.setVisibility(PreferenceUtil.isDeveloperMode(this) ? View.VISIBLE : View.GONE);
    developerEntryView.setOnClickListener(this::onDeveloperClicked);

  }

  private void showUpdateDialog(String updateJson) {
    // The dialog opens only while the tracker reports this activity as current; a result that
    // arrives with another screen in front still shows the badge but opens no dialog.
    Activity activity = ApplicationContext.getInstance().getActivityTracker().getCurrentActivity();
    if (activity != this) {
      return;
    }

    // Set before showing and cleared by the dismiss listener, so overlapping results open a single
    // dialog.
    if (updateDialogShowing) {
      return;
    } else {
      updateDialogShowing = true;
    }

    try {
      UpdateInfo updateInfo = JsonUtil.fromJson(updateJson, UpdateInfo.class);
      if (updateInfo.getUpdateStatus() > 0) {
        UpdateDialog updateDialog = new UpdateDialog(this, updateInfo.getMsg(), true);
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            updateDialogShowing = false;
          }
        });
        updateDialog.setListener(new UpdateDialog.Listener() {
          @Override
          public void onConfirm() {
            startDownload(updateInfo.getUrl(), updateInfo.getVersion());
          }

          @Override
          public void onCancel() {
            // Cancelling when the status is above 1 also closes this screen; with status 1, cancel
            // only dismisses the dialog.
            if(updateInfo.getUpdateStatus()>1){
              finish();
            }
          }
        });
        updateDialog.show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void startDownload(String url, String version) {
    // Stays set until the downloader's completion callback runs, so repeated confirms start a
    // single download.
    if (downloadInProgress) {
      return;
    } else {
      downloadInProgress = true;
    }

    UpdateDownloader updateDownloader = new UpdateDownloader(this, url, version);
    updateDownloader.setCallback(new UpdateDownloader.DownloadCallback() {
      @Override
      public void onComplete() {
        downloadInProgress = false;
      }
    });
    updateDownloader.start();
  }

  private void initVersionInfo() {
    buildView.setText(!TextUtils.isEmpty("") ? "Build " : "");
    versionTextView.setText(getResources().getString(R.string.AboutMeActivity_version) + " " + AppVersionHelper.getVersionName(this));

    IntentFilter filter = new IntentFilter();
    filter.addAction("BROARCAST_CHECK_APK_UPDATE_RESULT");
    // Matched by the unregister call in onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);

    // Restores the badge from the app-wide flag set by an earlier result.
    if (UpdateHelper.updateAvailable) {
      updateBadgeView.setVisibility(View.VISIBLE);
    }
  }

  private void bindViews() {
    ImmersiveTitleBar titleBar = findViewById(R.id.title_bar);
    titleBar.setBackClickListener(this::onBackClicked);
    developerEntryView = findViewById(R.id.setting_tv_developer_entry);
    versionTextView = findViewById(R.id.setting_tv_version);
    updateRowLayout = findViewById(R.id.setting_rl_check_update);
    updateBadgeView = findViewById(R.id.setting_v_update_badge);
    websiteView = findViewById(R.id.setting_tv_website);
    buildView = findViewById(R.id.setting_tv_build);
    updateStatusView = findViewById(R.id.setting_tv_update_status);
    websiteView.setText(PreferenceUtil.getWebsiteUrl(getBaseContext()));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);
    selfContext = this;
    setContentView(R.layout.celloctor_setting_activity_about_me);


    for (int i = 0;i<100;i++){
      if (i%2 == 0){
        ApplicationContext.getInstance().getJobManager().add(new TestHighJob(this,i));
      }else if (i%5==0){
        ApplicationContext.getInstance().getJobManager().add(new TestDefaultJob(this,i));
      }else {
        ApplicationContext.getInstance().getJobManager().add(new TestLowJob(this,i));
      }
    }
    // Views must be bound first, because the next two steps use the fields set here.
    bindViews();
    initClickListeners();
    initVersionInfo();
  }

  @Override
  protected void onPreCreate() {
    passphraseHelper.onCreate(this);
    lockHelper.attach(this);
  }

  @Override
  protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    super.onDestroy();
  }

}
