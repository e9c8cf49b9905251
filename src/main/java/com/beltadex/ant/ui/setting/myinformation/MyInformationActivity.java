/*
 * Shows the local user's own profile screen: nickname, account id, phone, email, account age and
 * avatar, read from PreferenceUtil each time the screen resumes. Row taps open the matching edit,
 * bind or account-removal screens. Changing the avatar runs in stages: a tap asks for camera and
 * storage permission, then either shows the existing avatar or the AvatarPopup, whose openCamera
 * and openGallery callbacks both return under request code 1. The picked image is cropped square,
 * decoded off the main thread into avatarBytes, previewed, then uploaded and saved locally. The
 * recipient listener redraws the avatar when the local user's avatar changes.
 */
package com.beltadex.ant.ui.setting.myinformation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.crypto.ProfileKeyUtil;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.jobs.MultiDeviceProfileKeyUpdateJob;
import com.beltadex.ant.login.logout.DestroyAccountEmailActivity;
import com.beltadex.ant.login.logout.DestroyAccountPhoneActivity;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.ui.ShowAvatarActivity;
import com.beltadex.ant.ui.setting.myinformation.email.BindEmailActivity;
import com.beltadex.ant.ui.setting.myinformation.email.ChangeEmailRemindActivity;
import com.beltadex.ant.ui.setting.myinformation.password.AuthenticationActivity;
import com.beltadex.ant.ui.setting.myinformation.phone.BindPhoneNumActivity;
import com.beltadex.ant.ui.setting.myinformation.phone.ChangePhoneRemindActivity;
import com.beltadex.ant.util.BitmapDecodingException;
import com.beltadex.ant.util.Constant;

import com.beltadex.ant.push.AccountManagerFactory;
import org.messenger.core.media.ImageLoader;
import com.beltadex.ant.log.LogUtil;
import lib.app.main.permission.PermissionUtil;
import app.main.core.avatar.AvatarFileUtils;
import base.messenger.app.profiles.DecodeOptions;
import base.messenger.app.progress.ProgressDialogHelper;
import base.messenger.app.ui.dialog.account.AccountAgeDialog;
import base.messenger.app.ui.popup.AvatarPopup;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import app.main.core.util.BitmapUtil;
import com.beltadex.ant.util.DefaultPreCreateHook;
import app.common.core.util.FileUriUtil;
import base.messenger.app.util.IntentUtil;
import com.beltadex.ant.util.LifecycleDelegate;
import com.beltadex.ant.util.Logger;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.util.StreamDetails;

/**
 * 个人主页
 */
@Deprecated
public class MyInformationActivity extends PassphraseRequiredActionBarActivity
    implements View.OnClickListener, AvatarPopup.GroupDetailListener, RecipientModifiedListener
{
  private static final String TAG = MyInformationActivity.class.getSimpleName();
  private       ImageView               backButton;
  private       RelativeLayout           avatarContainer;
  private       AvatarImageView         avatarImage;
  private       TextView                nickNameText;
  private       TextView                phoneNumberText;
  private       TextView                emailText;
  private       TextView               emailActionText;
  private       TextView               lineText;
  private       TextView                phoneStatusText;
  private       TextView                emailStatusText;
  private       TextView               accountAgeText;
  private       RelativeLayout           qrCodeRow;
  private       RelativeLayout           profileRow;
  private       TextView                destroyAccountButton;
  private View userNameRow;
  private TextView accountIdText;
  private View multiDeviceView;
  /**
   * Set to this activity at the start of onCreate, before any helper that reads it runs.
   */
  private Context                 activityContext;
  private String                  nickName;
  /**
   * phoneNumber and email are cached by refreshProfileInfo and read later by onClick to choose
   * between bind and change screens.
   */
  private String phoneNumber;
  private String email;
  private boolean isEmailBound;
  private SignalServiceAccountManager accountManager;
  private AvatarPopup    avatarPopup;
  //圆头像
  private byte[]         avatarBytes;
  //拍照文件存储地址
  private File           captureFile;
  //pre操作接口
  private final LifecycleDelegate preCreateHelper = new DefaultPreCreateHook();
  private final ActivityLifecycleHelper lockHelper = new ActivityLifecycleHelper();
  /**
   * The local user, looked up by the stored local number in onCreate; its avatar listener drives
   * onModifyAvatar.
   */
  private Recipient recipient;

  @Override
  protected void onCreate(Bundle savedInstanceState, boolean ready) {
    activityContext = this;
    setContentView(R.layout.activity_my_information);
    avatarPopup = new AvatarPopup(this);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    initViews();
    bindClickListeners();
    accountManager = AccountManagerFactory.createManager(this);
    // A non-zero user-name modify count hides the multi-device row; onResume repeats this check so
    // returning from the user-name editor also hides it.
    if (PreferenceUtil.getUserNameModifyCount(this) != 0) {
      multiDeviceView.setVisibility(View.GONE);
    }
    recipient = Recipient.from(this, Address.fromSerialized(PreferenceUtil.getLocalNumber(this)), false);
    initAvatar();
    recipient.addListener(this);
  }
  /**
   * Dismiss callback of AccountAgeDialog; the dialog argument is not used, only the stored
   * lifetime is reread so the label shows its value after the dialog closes.
   */
  private void updateAccountAge(DialogInterface dialog) {
    // Months are whole 30-day blocks with integer division: a lifetime of 89 days gives 89 / 30 =
    // 2, and 90 days gives 3.
    long month = PreferenceUtil.getAccountLifetimeMillis(this) / 1000 / 60 / 60 / 24 / 30;
    accountAgeText.setText(String.format(getResources().getString(R.string.account_age_months), month));
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rereads every profile field from preferences so edits made in screens opened from here show
    // on return.
    refreshProfileInfo(true);
    long month = PreferenceUtil.getAccountLifetimeMillis(this) / 1000 / 60 / 60 / 24 / 30;
    accountAgeText.setText(String.format(getResources().getString(R.string.account_age_months), month));
    avatarImage.setAvatar(ImageLoader.with(this), recipient, false);
    if (PreferenceUtil.getUserNameModifyCount(this) != 0) {
      multiDeviceView.setVisibility(View.GONE);
    }
  }

  @Override
  public void openGallery() {
    launchGalleryPicker();
  }

  @Override
  public void openCamera() {
    launchCamera();
  }

  @Override
  public void onPreCreate() {
    // Both helpers get their onCreate hook here, ahead of the activity's own onCreate.
    preCreateHelper.onCreate(this);
    lockHelper.onCreate(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    // Grant results are handed to PermissionUtil, which is what runs the onGranted callback set up
    // for avatar taps in onClick.
    PermissionUtil.handleResult(this, requestCode, permissions, grantResults);
  }

  private void bindClickListeners() {
    backButton.setOnClickListener(this);
    avatarImage.setOnClickListener(this);
    avatarContainer.setOnClickListener(this);
    qrCodeRow.setOnClickListener(this);
    profileRow.setOnClickListener(this);
    destroyAccountButton.setOnClickListener(this);
    userNameRow.setOnClickListener(this);
    avatarPopup.setListener(this);
  }
  /**
   * 展示头像或修改菜单
   */
  private void showAvatarOrMenu() {
    File avatarFile = AvatarFileUtils.getAvatarFile(activityContext, Address.fromSerialized(PreferenceUtil.getLocalNumber(activityContext)));
    // A missing or zero-length avatar file counts as no avatar, so the change menu opens; the
    // popup is skipped if null or already showing.
    if (!avatarFile.exists() || avatarFile.length() <= 0) {
      if (!(avatarPopup == null || avatarPopup.isShowing())) {
        avatarPopup.showPopup();
      }
    } else {
      // With an avatar on file, the full-size viewer opens instead, keyed by the local number
      // under "address".
      Intent intent = new Intent(activityContext, ShowAvatarActivity.class);
      intent.putExtra("address",PreferenceUtil.getLocalNumber(activityContext));
      startActivity(intent);
    }
  }

  /**
   * 调用相机
   */
  private void launchCamera() {
    // The temporary capture file is created only while CAMERA permission is held; if creation
    // throws, captureFile becomes null.
    if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
      try {
        captureFile = File.createTempFile("capture", "jpg", getExternalCacheDir());
      } catch (IOException e) {
        captureFile = null;
      }
    }
    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // EXTRA_OUTPUT is attached only when a file exists and some camera app can handle the intent;
    // without it onActivityResult falls back to captureFile when the result carries no Uri.
    if (captureFile != null && captureIntent.resolveActivity(getPackageManager()) != null) {
      captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getUriForFile(this, captureFile));
    }
    // Camera and gallery share request code 1, so onActivityResult treats both alike.
    startActivityForResult(captureIntent, 1);
  }

  /**
   * 调用相册选图
   */
  private void launchGalleryPicker() {
    // Tries ACTION_PICK on internal images first; if nothing can resolve it, falls back to
    // ACTION_GET_CONTENT, and either is wrapped in a chooser.
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
    intent.setType("image/*");
    if (!IntentUtil.isResolvable(this, intent)) {
      intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("image/*");
    }
    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 1);
  }

  /**
   * 上传头像，上传期间显示加载弹框
   */
  @SuppressLint("StaticFieldLeak")
  private void uploadProfileAvatar() {
    // A null or empty avatarBytes becomes a null StreamDetails, which is passed as-is to
    // setProfileAvatar.
    final StreamDetails avatar = (avatarBytes != null) && (avatarBytes.length != 0) ?
        new StreamDetails(new ByteArrayInputStream(avatarBytes), "image/jpeg", avatarBytes.length) : null;
    // The progress dialog is shown on the main thread before the task and dismissed in
    // onPostExecute whatever the outcome.
    ProgressDialogHelper.show(activityContext,false);
    new AsyncTask<Void, Void, Boolean>()
    {
      @Override
      protected Boolean doInBackground(Void... params) {
        byte[] profileKey = ProfileKeyUtil.getProfileKey(activityContext);
        try {
          // With no account manager the server upload is skipped, yet the local save and the new
          // token still happen.
          if (accountManager != null ) {
            accountManager.setProfileAvatar(profileKey, avatar);
          }
          // An IOException from the upload or the local save returns false, which also skips the
          // new token and the multi-device sync job.
          AvatarFileUtils.saveAvatar(activityContext, Address.fromSerialized(PreferenceUtil.getLocalNumber(activityContext)), avatarBytes);
          //保存新的随机头像标识
          PreferenceUtil.setProfileToken(MyInformationActivity.this, new SecureRandom().nextInt());
        } catch (IOException e) {
          LogUtil.error(TAG, e);
          return false;
        }
        //同步其他设备信息
        ApplicationContext.from(activityContext).getJobManager()
            .add(new MultiDeviceProfileKeyUpdateJob(activityContext));
        return true;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        ProgressDialogHelper.dismiss();
        super.onPostExecute(result);
        if (result) {
          ToastUtil.showToast(MyInformationActivity.this, R.string.change_avatar_success);
          //删除相机拍照的临时文件
          if (captureFile != null) {
            captureFile.delete();
          }
        } else {
          ToastUtil.showToast(MyInformationActivity.this, R.string.change_avatar_failed);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }



  private void initViews() {
    backButton = findViewById(R.id.back_iv);
    //头像外层容器
    avatarContainer = findViewById(R.id.rl_avatar_container);
    // find view.
    avatarImage = findViewById(R.id.iv_avatar);
    nickNameText = findViewById(R.id.tv_nickname);
    phoneNumberText = findViewById(R.id.tv_phone_num_des);
    emailText = findViewById(R.id.tv_person_email);
    emailActionText = findViewById(R.id.tv_link_email);
    lineText = findViewById(R.id.tv_person_line);
    qrCodeRow = findViewById(R.id.rl_person_qr_line);
    profileRow = findViewById(R.id.row_profile);
    destroyAccountButton = findViewById(R.id.bt_destroy_account);
    userNameRow = findViewById(R.id.rl_person_username);
    accountIdText = findViewById(R.id.tv_account_id);
    multiDeviceView = findViewById(R.id.rl_person_devices);
    phoneStatusText = findViewById(R.id.tv_phone_status);
    emailStatusText = findViewById(R.id.tv_email_status);
    accountAgeText = findViewById(R.id.tv_re_register);
    // These five rows are wired here rather than in bindClickListeners; all route to onClick by
    // view id.
    findViewById(R.id.row_phone_number).setOnClickListener(this);
    findViewById(R.id.row_email).setOnClickListener(this);
    findViewById(R.id.row_nickname).setOnClickListener(this);
    findViewById(R.id.row_password).setOnClickListener(this);
    findViewById(R.id.row_account_age).setOnClickListener(this);
    // The account id can be selected, so the user can copy it.
    accountIdText.setTextIsSelectable(true);
    accountManager = AccountManagerFactory.createManager(this);
  }
  @SuppressLint("StaticFieldLeak")
  private void initAvatar() {
    Logger.info(TAG, "initializeProfileAvatar");
    avatarImage.setAvatar(ImageLoader.with(this), recipient, false);
  }

  /**
   * 刷新个人信息
   */
  private void refreshProfileInfo(boolean checkNet) {
    nickName = PreferenceUtil.getProfileName(activityContext);
    // Also pushes the current local number into Constant each time the screen refreshes.
    Constant.updateLocalNumber(PreferenceUtil.getLocalNumber(activityContext));
    nickNameText.setText(nickName);
    accountIdText.setText(PreferenceUtil.getLocalNumber(activityContext));
    phoneNumber = PreferenceUtil.getPhoneNumber(activityContext);
    email = PreferenceUtil.getEmail(activityContext);
    isEmailBound = PreferenceUtil.isEmailBound(activityContext);
    if (TextUtils.isEmpty(phoneNumber)) {
      phoneNumberText.setText("");
      phoneStatusText.setText(R.string.person_info_not_bind_num);
    } else {
      Logger.info(TAG, "phoneNumber:" + phoneNumber);
      String phone = phoneNumber;
      //区号与号码之间加空格
      if (phoneNumber.contains(PreferenceUtil.getCountryCode(this))) {
        phone = PreferenceUtil.getCountryCode(this) + " " + phoneNumber.replace(PreferenceUtil.getCountryCode(this), "");
      }
      phoneNumberText.setText(phone);
      phoneStatusText.setText(R.string.person_info_num);
    }
    if (TextUtils.isEmpty(email)) {
      emailText.setText("");
      emailStatusText.setText(R.string.person_info_not_bind_email);
    } else {
      emailText.setText(email);
      emailStatusText.setText(R.string.person_info_email);
    }

    // The action label follows the isEmailBound flag alone, not whether the email text is empty.
    if (isEmailBound) {
      emailActionText.setText(R.string.person_info_change_email);
    } else {
      emailActionText.setText(R.string.person_info_unbind_email);
    }
  }

  @SuppressLint("StaticFieldLeak")
  private void processAvatarResult(final Intent data) {
    new AsyncTask<Void, Void, byte[]>()
    {

      @Override
      protected byte[] doInBackground(Void... params) {
        try {
          return BitmapUtil.decode(MyInformationActivity.this,
              com.soundcloud.android.crop.Crop.getOutput(data),
              new DecodeOptions()).toBytes();
        } catch (BitmapDecodingException e) {
          return null;
        }
      }

      @Override
      protected void onPostExecute(byte[] resultBytes) {
        if (resultBytes != null) {
          avatarBytes = resultBytes;
          // The preview skips Glide's memory and disk caches and is cropped to a circle before the
          // upload begins.
          ImageLoader.with(MyInformationActivity.this)
                       .load(avatarBytes)
                       .skipMemoryCache(true)
                       .diskCacheStrategy(DiskCacheStrategy.NONE)
                       .circleCrop()
                       .into(avatarImage);
          // Runs only once new bytes are set, so the upload always reads the freshly decoded
          // avatar.
          uploadProfileAvatar();
        } else {
          ToastUtil.showToast(MyInformationActivity.this, R.string.avatar_decode_failed);
        }
      }

    }.execute();
  }

  /**
   * 图像处理的中转站
   */
  @Override
  @SuppressLint("StaticFieldLeak")
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      //选图或拍照后先裁剪
      case 1:
        // Canceled or failed results are ignored; the image comes from the result Uri (gallery)
        // or, when that is absent, from the camera's capture file.
        if (resultCode == Activity.RESULT_OK) {
          LogUtil.debug("onActivityResult REQUEST_CODE_AVATAR", "");
          Uri outputFile = Uri.fromFile(new File(getCacheDir(), "cropped"));
          Uri inputFile  = (data != null ? data.getData() : null);
          if (inputFile == null && captureFile != null) {
            inputFile = Uri.fromFile(captureFile);
          }
          // A "delete" extra clears the avatar to the default image locally without cropping or
          // uploading.
          if (data != null && data.getBooleanExtra("delete", false)) {
             avatarBytes = null;
             avatarImage.setImageResource(R.drawable.default_avatar);
          } else {
            // Starts a square crop writing to the "cropped" file in the app cache; its result
            // comes back under 6709.
            new com.soundcloud.android.crop.Crop(inputFile).output(outputFile).asSquare().start(this);
          }
        }
        break;
      //裁剪完成后处理并上传头像
      case 6709:
        if (resultCode == Activity.RESULT_OK) {
          LogUtil.debug("onActivityResult REQUEST_CROP", "");
          processAvatarResult(data);
        }
        break;
      default:
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      //返回
      case R.id.back_iv:
        finish();
        break;
      //更改昵称
      case R.id.row_nickname:
        Intent intent = new Intent(this, EditMyNameActivity.class);
        intent.putExtra("nick_name",nickName);
        startActivity(intent);
        break;
      //账号生命倒计时
      case R.id.row_account_age:
        Dialog accountAgeDialog = new AccountAgeDialog(this);
        // Refreshes the account-age label when the dialog closes.
        accountAgeDialog.setOnDismissListener(dialog -> updateAccountAge(dialog));
        accountAgeDialog.show();
        break;
      //密码
      case R.id.row_password:
        AuthenticationActivity.start(activityContext);
        break;
      //更改手机号
      case R.id.row_phone_number:
        // With no phone number on file the bind screen opens; otherwise a reminder screen precedes
        // changing it.
        if (TextUtils.isEmpty(phoneNumber)) {
          BindPhoneNumActivity.launch(activityContext);
        } else {
          ChangePhoneRemindActivity.start(activityContext);
        }
        break;
      case R.id.rl_person_username:
        // The user name can be edited only while the modify count is still 0; later taps do
        // nothing.
        if (PreferenceUtil.getUserNameModifyCount(activityContext) == 0) {
          startActivity(new Intent(activityContext, EditMyUserNameActivity.class));
        }
        break;
      //更改邮箱
      case R.id.row_email:
        if (TextUtils.isEmpty(email)) {
          BindEmailActivity.start(activityContext);
        } else {
          ChangeEmailRemindActivity.start(activityContext);
        }
        break;
      //销户
        case R.id.bt_destroy_account:
          // Account removal goes through phone verification when a phone is bound, otherwise
          // email; with neither bound the tap does nothing.
          if (!TextUtils.isEmpty(phoneNumber)) {
            DestroyAccountPhoneActivity.launch(activityContext);
          } else if (!TextUtils.isEmpty(email)) {
            DestroyAccountEmailActivity.launch(activityContext);
          }
          break;
      //二维码
      case R.id.rl_person_qr_line:
        Intent qrCodeIntent = new Intent(this, MyQrCodeActivity.class);
        qrCodeIntent.putExtra("nick_name", nickName);
        startActivity(qrCodeIntent);
        break;
      //弹出更改头像
      case R.id.rl_avatar_container:
      case R.id.iv_avatar:
        // Both avatar views need camera and storage permission first; showAvatarOrMenu runs only
        // from the grant callback.
        PermissionUtil.with(MyInformationActivity.this).permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale().rationaleMessage(getString(R.string.permission_camera_storage), 0).onGranted(()-> {
          MyInformationActivity.this.showAvatarOrMenu();
        }).start();
        break;
    }
  }

  @Override
  public void onModified(Recipient recipient) {

  }

  @Override
  public void onModifyAvatar(Recipient recipient) {
    // Recipient changes for any other address are ignored; only the local user's avatar is
    // redrawn.
    if (TextUtils.equals(PreferenceUtil.getLocalNumber(this), recipient.getAddress().serialize())) {
      avatarImage.setAvatar(ImageLoader.with(this), recipient, false);
    }
  }

  @Override
  public void onRefreshed() {
  }
}
