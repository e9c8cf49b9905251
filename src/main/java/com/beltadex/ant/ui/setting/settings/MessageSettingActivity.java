/*
 * Message notification settings screen. onResume copies the stored preferences into its switches,
 * and each row click inverts the shown switch, stores the new value and updates the switch. Two
 * master switches gate other rows: the main switch enables the ringtone, vibrate, advanced,
 * preview mode and channel settings views, and the notify switch enables the sound and quiet rows.
 * Ringtone and vibrate changes are also passed to NotificationHelper. The preview mode row opens a
 * dialog, and dismissing it refreshes the status text. lifecycleHelper is called from onPreCreate
 * and onResume.
 */
package com.beltadex.ant.ui.setting.settings;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import core.ant.app.notifications.NotificationHelper;
import core.ant.app.components.widget.dialog.PreviewModeDialog;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

@Deprecated
public class MessageSettingActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {
  /**
   * Receives this activity's onPreCreate and onResume calls.
   */
  public final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();
  public ImageView backButton;

  public RelativeLayout layoutMainSwitch;
  public RelativeLayout layoutRingtone;
  public RelativeLayout layoutVibrate;
  public RelativeLayout layoutOption;
  public RelativeLayout layoutPreviewMode;

  public RelativeLayout layoutNotifyEnable; //通知开关
  public RelativeLayout layoutSoundRow; //声音
  public RelativeLayout layoutLightRow; //全局免打扰

  /**
   * The switches only display state, and the click handlers of their rows read and invert them.
   */
  public Switch switchMain;
  public Switch switchRingtone;
  public Switch switchVibrate;
  public Switch switchOption;
  /**
   * Shows the current preview mode as detailed, normal or not shown.
   */
  public TextView statusText;

  public Switch switchNotify;
  public Switch switchSound;
  public Switch switchQuiet;

  /**
   * Opens the system notification channel page and follows the main switch's enabled state.
   */
  public TextView channelSettingsText;

  @Override
  public void onCreate(@Nullable Bundle bundle, boolean state) {
    setContentView(R.layout.message_settings_activity);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // findViews must run first, because bindClickListeners uses the fields it fills.
    findViews();
    bindClickListeners();
  }

  public final void findViews() {
    backButton=findViewById(R.id.btn_back);
    layoutMainSwitch=findViewById(R.id.layout_switch1);
    layoutRingtone=findViewById(R.id.layout_ringtone);
    layoutVibrate=findViewById(R.id.layout_vibrate);
    layoutOption=findViewById(R.id.layout_adv_notify);
    layoutPreviewMode=findViewById(R.id.layout_preview_mode);

    layoutNotifyEnable = findViewById(R.id.layout_notify_enable);
    layoutSoundRow = findViewById(R.id.layout_sound_row);
    layoutLightRow = findViewById(R.id.layout_light_row);

    switchMain=findViewById(R.id.main_switch1);
    switchRingtone=findViewById(R.id.switch_ringtone);
    switchVibrate=findViewById(R.id.switch_vibrate);
    switchOption =findViewById(R.id.switch_adv);

    switchNotify = findViewById(R.id.switch_notify);
    switchSound = findViewById(R.id.switch_sound);
    switchQuiet = findViewById(R.id.switch_quiet);

    channelSettingsText = findViewById(R.id.channel_settings_text);
    statusText = findViewById(R.id.status_text);
  }


  /**
   * Every registered click goes to onClick, which tells the views apart by id. The switches are
   * not registered here, so their values change only through their rows.
   */
  public final void bindClickListeners() {
    backButton.setOnClickListener(this);

    layoutMainSwitch.setOnClickListener(this);
    layoutRingtone.setOnClickListener(this);
    layoutVibrate.setOnClickListener(this);
    layoutOption.setOnClickListener(this);
    layoutPreviewMode.setOnClickListener(this);

    layoutNotifyEnable.setOnClickListener(this);
    layoutSoundRow.setOnClickListener(this);
    layoutLightRow.setOnClickListener(this);

    channelSettingsText.setOnClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    lifecycleHelper.onResume(this);

    // State is re-read on every resume so changes made elsewhere appear. The master switches go
    // through their update methods so the rows that depend on them are enabled or disabled to
    // match.
    updateMainRows(PreferenceUtil.isMessageNotificationsEnabled(this));
    updateSoundRows(PreferenceUtil.isChatNotifyEnabled(this));

    boolean ringToneSwitch = PreferenceUtil.isRingtoneEnabled(this);
    switchRingtone.setChecked(ringToneSwitch);

    boolean vibrateSwitch = PreferenceUtil.isVibrateEnabled(this);
    switchVibrate.setChecked(vibrateSwitch);

    boolean adv = PreferenceUtil.isAdvancedNotifyEnabled(this);
    switchOption.setChecked(adv);

    // The sound switch is on only when a chat sound is stored and it is not Uri.EMPTY, which is
    // the value the sound row stores when turned off.
    boolean sound = PreferenceUtil.getChatSound(this) != null && !Uri.EMPTY.equals(PreferenceUtil.getChatSound(this));
    switchSound.setChecked(sound);

    boolean quit = PreferenceUtil.isQuietModeEnabled(this);
    switchQuiet.setChecked(quit);

    // Detailed is checked before normal, and any other mode shows not shown.
    if(PreferenceUtil.getPreviewMode(this).isDetailed()) {
      statusText.setText(R.string.detailed);
    }else if(PreferenceUtil.getPreviewMode(this).isNormal()) {
      statusText.setText(R.string.normal);
    } else {
      statusText.setText(R.string.not_show);
    }
  }

  /**
   * Sets the notify switch and enables the sound and quiet rows only while it is on.
   */
  public final void updateSoundRows(boolean enabled) {
    switchNotify.setChecked(enabled);
    layoutLightRow.setEnabled(enabled);
    layoutSoundRow.setEnabled(enabled);
  }

  /**
   * Disabled views do not deliver clicks, so these rows and the channel text stop reaching onClick
   * while the main switch is off.
   */
  public final void updateMainRows(boolean enabled) {
    switchMain.setChecked(enabled);
    layoutRingtone.setEnabled(enabled);
    layoutVibrate.setEnabled(enabled);
    layoutOption.setEnabled(enabled);
    layoutPreviewMode.setEnabled(enabled);

    channelSettingsText.setEnabled(enabled);
  }

  @Override
  public void onPreCreate() {
    lifecycleHelper.onCreate(this);
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.layout_switch1:
        // Each toggle starts from the switch's shown state rather than the stored preference, so
        // one click always flips what the user sees.
        boolean oldValue = switchMain.isChecked();
        boolean newValue = !oldValue;
        PreferenceUtil.setMessageNotificationsEnabled(this,newValue);
        updateMainRows(newValue);
        break;
      case R.id.layout_ringtone:
        oldValue = switchRingtone.isChecked();
        newValue = !oldValue;
        // This row never changes the stored ringtone. Turning it off only gives NotificationHelper
        // Uri.EMPTY, so turning it back on restores the same ringtone.
        Uri ringToneUri = PreferenceUtil.getRingtone(this);
        if(newValue) {
          NotificationHelper.setMessageRingtone(this,ringToneUri);
          PreferenceUtil.setRingtoneEnabled(this,true);
        } else {
          NotificationHelper.setMessageRingtone(this,Uri.EMPTY);
          PreferenceUtil.setRingtoneEnabled(this,false);
        }

        switchRingtone.setChecked(newValue);
        break;
      case R.id.layout_vibrate:
        oldValue = switchVibrate.isChecked();
        newValue = !oldValue;

        PreferenceUtil.setVibrateEnabled(this,newValue);
        // The same value is stored and passed to NotificationHelper.
        NotificationHelper.setMessageVibrate(this,newValue);
        switchVibrate.setChecked(newValue);
        break;
      case R.id.layout_adv_notify:
        oldValue = switchOption.isChecked();
        newValue = !oldValue;

        // The advanced switch is stored only, with no NotificationHelper call.
        PreferenceUtil.setAdvancedNotifyEnabled(this,newValue);
        switchOption.setChecked(newValue);
        break;
      case R.id.layout_preview_mode:
        Dialog dialog = new PreviewModeDialog(this);
        // The dialog changes the preview mode itself. On dismiss, the status text is rebuilt from
        // the stored mode in the same order onResume uses.
        dialog.setOnDismissListener(dialog1 -> {
          if(PreferenceUtil.getPreviewMode(this).isDetailed()) {
            statusText.setText(R.string.detailed);
          }else if(PreferenceUtil.getPreviewMode(this).isNormal()) {
            statusText.setText(R.string.normal);
          } else {
            statusText.setText(R.string.not_show);
          }
        });
        dialog.show();
        break;
      case R.id.layout_notify_enable:
        oldValue = switchNotify.isChecked();
        newValue = !oldValue;

        // Stores the chat notify value and enables or disables the sound and quiet rows to match.
        PreferenceUtil.setChatNotifyEnabled(this,newValue);
        updateSoundRows(newValue);
        break;
      case R.id.layout_sound_row:
        oldValue = switchSound.isChecked();
        newValue = !oldValue;
        // Turning this on writes back the currently stored chat sound, or the default sound when
        // the stored one is Uri.EMPTY. Turning it off stores Uri.EMPTY, which onResume reads as off.
        Uri chatSoundUri = PreferenceUtil.getChatSound(this);
        if(newValue) {
          PreferenceUtil.setChatSound(this,Uri.EMPTY.equals(chatSoundUri) ? Settings.System.DEFAULT_NOTIFICATION_URI.toString() : chatSoundUri.toString());
        } else {
          PreferenceUtil.setChatSound(this,Uri.EMPTY.toString());
        }

        switchSound.setChecked(newValue);
        break;
      case R.id.layout_light_row:
        oldValue = switchQuiet.isChecked();
        newValue = !oldValue;

        // Quiet mode is only stored, and the switch is updated to match.
        PreferenceUtil.setQuietModeEnabled(this,newValue);
        switchQuiet.setChecked(newValue);
        break;
      case R.id.channel_settings_text:
        // Notification channel settings exist from API 26. The intent names the messages channel
        // and this package so the system opens that channel's page. Older versions show a toast
        // instead.
        if(Build.VERSION.SDK_INT >= 26) {
          Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
          intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationHelper.getMessagesChannelId(this));
          intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
          startActivity(intent);
        } else {
          ToastUtil.showToast(this, R.string.channel_not_support_tips);
        }

        break;
      default:break;
    }

  }
}
