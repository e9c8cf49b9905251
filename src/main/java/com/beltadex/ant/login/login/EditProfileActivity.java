/*
 * Lets the signed-in user set a nickname and an avatar, then sends both to the server and the
 * local stores. The avatar comes from the camera (request code 1, handled in onActivityResult) or
 * from the gallery. Either path compresses the image and passes its Uri to loadAvatar, which
 * decodes it off the main thread into avatarBytes and displays it. uploadProfile reads nameInput
 * and avatarBytes and sends the name, then the avatar, on a background thread. On success the next
 * button finishes registration and the save button starts the user session. Static accessors give
 * the anonymous tasks access to the activity's fields.
 */
package com.beltadex.ant.login.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.crypto.ProfileKeyUtil;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.jobs.GetNoticesJob;
import com.beltadex.ant.jobs.MultiDeviceProfileKeyUpdateJob;
import com.beltadex.ant.login.login.register.RegisterPhoneSetPswActivity;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.BitmapDecodingException;
import com.beltadex.ant.widget.RoundImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import app.ant.core.permissions.PermissionHelper;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import app.main.core.logging.ExceptionLogger;
import app.main.core.widget.dialog.AvatarPickerDialog;
import app.main.core.widget.profile.ProfileFetchTask;
import app.main.core.avatar.AvatarFileUtils;
import app.main.core.avatar.BitmapCompressor;
import app.main.core.util.BitmapUtil;
import com.beltadex.ant.util.DensityUtil2;
import app.main.core.util.FileProviderUtil;
import app.shared.core.util.ImageCompressor;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;
import app.widget.text.limit.TextLengthLimiter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.util.StreamDetails;

public class EditProfileActivity extends BaseActionBarActivity
        implements View.OnClickListener, AvatarPickerDialog.GroupDetailListener {

    public static final String TAG = EditProfileActivity.class.getSimpleName();

    public EditText nameInput;
    public RoundImageView avatarView;
    public TextView saveButton;
    public TextView nextButton;

    public SignalServiceAccountManager accountManager;

    // 头像
    public Address localAddress;
    /**
     * Encoded avatar waiting to be uploaded; null or empty makes uploadProfile send a null stream
     * instead of an image.
     */
    public byte[] avatarBytes;
    /**
     * Temp file the camera writes into; it is set only when CAMERA is granted and is deleted after
     * a successful upload.
     */
    public File captureFile;
    public AvatarPickerDialog avatarDialog;
    public Context context;

    public final ActivityLifecycleHelper helper = new ActivityLifecycleHelper();

    /**
     * Set once a profile fetch in applyRecipientProfile succeeds.
     */
    public boolean colorChanged = false;
    /**
     * Returned by animOut; cleared after a successful upload.
     */
    public boolean animOutEnabled = true;

    /**
     * Stores fromBundle in the intent under the "bundle_from" key.
     */
    public static void start(Context context, boolean fromBundle) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("bundle_from", fromBundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = EditProfileActivity.this;
        setContentView(R.layout.fragment_edit_profile);
        ApplicationContext.getInstance().registerActivity(this);
        // Registers the activity with the application and the lifecycle helper before any views or
        // account state are touched.
        helper.onCreate(this);

        accountManager = AccountManagerFactory.get(this);
        localAddress = Address.fromSerialized(PreferenceUtil.getLocalNumber(this));

        // Views must be bound before setupListeners and updateNextVisibility, which both use
        // nextButton and nameInput.
        bindViews();
        setupListeners();
        updateNextVisibility();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() { // 禁用返回
    }

    @Override
    public boolean supportSlideBack() {
        return false;
    }

    /**
     * The next button always passes showHome=true, so a successful upload marks registration
     * complete.
     */
    private void onNextClicked(View v) {
        uploadProfile(true);
    }

    public final void fetchProfileName() {
        new ProfileFetchTask(this, this::applyProfileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void applyProfileName(Integer statusCode, String name) {
        // Only status 0 writes the fetched name to the recipient database and to preferences; any
        // other status leaves both unchanged.
        if (statusCode == 0) {
            Address localNumber = Address.fromSerialized(PreferenceUtil.getLocalNumber(context));
            Recipient localRecipient = Recipient.from(context, localNumber, true);

            DatabaseFactory.getRecipientDatabase(context).setProfileName(localRecipient, name);
            PreferenceUtil.setProfileName(context, name);
        }
    }

    public final void setupListeners() {
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String nickname = s.toString().trim();

                // 超过 20 时截断
                if (TextLengthLimiter.INSTANCE.getLength(nickname) > 20) {
                    // The length is measured on the trimmed text, so truncating also drops leading
                    // and trailing spaces, and setText runs this watcher again with the shortened
                    // text.
                    nameInput.setText(TextLengthLimiter.INSTANCE.truncate(nickname, 20));
                    // Moves the cursor to the end, because setText would otherwise reset it.
                    nameInput.setSelection(nameInput.getText().toString().length());
                }
                // Passes the text before truncation; this still works because the check below only
                // depends on whether the text is empty or contains a newline.
                updateButtonsEnabled(nickname);
            }
        });
        nextButton.setOnClickListener(this::onNextClicked);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked; the event is still passed on so the view
        // under the finger gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) hideKeyboard(this, v);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns false when the input method service is missing; v must not be null, which
     * dispatchTouchEvent ensures because isTouchOutside is true only for an EditText.
     */
    public static Boolean hideKeyboard(Context context, View v) {
        InputMethodManager inpuMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inpuMethodManager != null) {
            return inpuMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }

    private void applyRecipientProfile(Integer statusCode, String bkgColor) {
        // Only status 0 marks the profile as fetched and redraws the avatar, using the name
        // currently in nameInput.
        if (statusCode == 0) {
            colorChanged = true;
            Recipient recipient = Recipient.from(this, Address.fromSerialized(PreferenceUtil.getLocalNumber(this)), false);
            recipient.setProfileName(nameInput.getText().toString().trim());
            recipient.setBkgColor(PreferenceUtil.getProfileName(this));
            LogUtil.debug(TAG, "bkgColor:" + recipient.getBkgColor());
            LogUtil.debug(TAG, "bkgColor2:" + bkgColor);
            avatarView.setAvatar(AvatarCacheFactory.with(this), recipient, false);
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds; any other view, or null, gives false.
     */
    public final boolean isTouchOutside(View view, MotionEvent event) {
        if ((view != null) && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The comparisons are strict, so edges count as outside: with left 10 and width 100,
            // right is 110, and a touch at x=10 or x=110 returns true.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one openCamera uses.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A "delete" extra of true clears the pending avatar, so the next upload sends no
            // image.
            if (data != null && data.getBooleanExtra("delete", false)) {
                avatarBytes = null;
            } else if (captureFile != null) {
                // captureFile is null when no temp file could be made, and then nothing is loaded.
                ImageCompressor.compressFile(EditProfileActivity.this, captureFile.getAbsolutePath())
                        .subscribe(new ResultObserver<Uri>() {
                            @Override
                            public void onNext(Uri uri) {
                                super.onNext(uri);
                                loadAvatar(uri);
                            }
                        });
            }
        }
    }

    @Override
    public void requestGalleryPermission() {
        PermissionHelper.with(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withCallbacks()
                .onGranted(() -> {
                    openGallery();
                })
                .request();
    }

    /**
     * Decodes on a background thread and applies the result on the main thread, where the field is
     * stored and the image is drawn.
     */
    public final void loadAvatar(Uri uri) {
        new AsyncTask<Void, Void, byte[]>() {

            @Override
            public byte[] doInBackground(Void... avoid) {
                try {
                    // A Uri ending in ".png" is kept as PNG; any other Uri uses the default
                    // BitmapCompressor.
                    return BitmapUtil.decode(EditProfileActivity.getAppContext(EditProfileActivity.this), uri,
                            uri.toString().endsWith(".png") ? new BitmapCompressor(Bitmap.CompressFormat.PNG) : new BitmapCompressor())
                            .toBytes();
                } catch (BitmapDecodingException e) {
                    ExceptionLogger.log(getTag(), e);
                    // A decoding failure is logged and turned into null, which onPostExecute
                    // reports with a toast.
                    return null;
                }
            }

            // The parameter hides the field of the same name, so the field is written through
            // setAvatarBytes.
            @Override
            public void onPostExecute(byte[] avatarBytes) {
                if (avatarBytes != null) {
                    EditProfileActivity.setAvatarBytes(EditProfileActivity.this, avatarBytes);
                    // Memory and disk caching are both skipped so the newly picked image is shown
                    // rather than an earlier cached one.
                    AvatarCacheFactory.with(ApplicationContext.getInstance())
                            .load(avatarBytes)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .circleCrop()
                            .into(EditProfileActivity.getAvatarView(EditProfileActivity.this));
                } else {
                    ToastUtil.showToast(EditProfileActivity.getAppContext(EditProfileActivity.this), R.string.ToastUtil_avatar_load_failed);
                }
            }
        }.execute();
    }

    /**
     * Static accessors let the anonymous AsyncTask and listener classes read and write the
     * activity's state.
     */
    public static EditText getNameInput(EditProfileActivity editProfileActivity) {
        return editProfileActivity.nameInput;
    }

    public static void updateButtonsFor(EditProfileActivity editProfileActivity, String nickName) {
        editProfileActivity.updateButtonsEnabled(nickName);
    }

    /**
     * Save and next are enabled together only for a non-empty nickname with no newline.
     */
    public final void updateButtonsEnabled(String nickName) {
        if (nickName.equals("")
                || nickName.contains("\n")
                || nickName.contains("\n"))
        {
            saveButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        else
        {
            saveButton.setEnabled(true);
            nextButton.setEnabled(true);
        }
    }

    public final void openCamera() {
        try {
            // The temp file is created only when CAMERA is already granted; an IOException leaves
            // captureFile null.
            if (PermissionHelper.isPermissionGranted(EditProfileActivity.this, Manifest.permission.CAMERA)) {
                captureFile = File.createTempFile("capture", "jpg", getExternalCacheDir());
            }
        } catch (IOException e) {
            captureFile = null;
        }

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output Uri is attached only when a file exists and some app can handle the capture
        // intent.
        if (captureFile != null && captureIntent.resolveActivity(getPackageManager()) != null) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.getUriForFile(this, captureFile));
        }
        // The intent is started even without an output file; request code 1 routes the result to
        // onActivityResult.
        startActivityForResult(captureIntent, 1);
    }

    @Override
    public void requestCameraPermission() {
        PermissionHelper.with(this)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withCallbacks()
                .rationale(getString(R.string.ProfileActivity_to_let_people_know_its_really_you))
                .onGranted(() -> {
                    openCamera();
                })
                .request();
    }

    /**
     * Both picker paths end in loadAvatar, after compression, through the same ResultObserver
     * pattern.
     */
    @SuppressLint("CheckResult")
    public final void openGallery() {
        ImageCompressor.with(EditProfileActivity.this)
                .subscribe(new ResultObserver<Uri>() {
                    @Override
                    public void onNext(Uri uri) {
                        super.onNext(uri);
                        loadAvatar(uri);
                    }
                });
    }

    @Override
    public void loadRecipientProfile() {
        new ProfileFetchTask(this, this::applyRecipientProfile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean animOut() {
        return animOutEnabled;
    }

    /**
     * Runs on the main thread up to the AsyncTask, and the network calls run on the thread pool;
     * showHome chooses between finishing registration and starting the session.
     */
    @SuppressLint("StaticFieldLeak")
    public final void uploadProfile(boolean showHome) {
        // The next button and a non-cancelable progress dialog block repeat taps until
        // onPostExecute restores them.
        nextButton.setEnabled(false);
        ProgressDialogUtil.show(this, false);
        String nickName = nameInput.getText().toString().trim();
        // The stream is built before the task starts, from the avatarBytes that exist at that
        // moment.
        final StreamDetails stream = (avatarBytes == null || avatarBytes.length == 0)
                ? null
                : new StreamDetails(new ByteArrayInputStream(avatarBytes), "image/jpeg", avatarBytes.length);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... voids) {
                byte[] profileKey = ProfileKeyUtil.getProfileKey(EditProfileActivity.getAppContext(EditProfileActivity.this));
                // The name is sent to the server first; if that throws, nothing local is written
                // and the avatar is never attempted.
                try {
                    // 同步到服务器
                    EditProfileActivity.getAccountManager(EditProfileActivity.this).setProfileName(profileKey, nickName);
                    // Local copies are updated only after the server call has returned without an
                    // exception.
                    PreferenceUtil.setProfileName(EditProfileActivity.getAppContext(EditProfileActivity.this), nickName);

                    Address localNumber = Address.fromSerialized(PreferenceUtil.getLocalNumber(EditProfileActivity.getAppContext(EditProfileActivity.this)));
                    Recipient    localRecipient = Recipient.from(EditProfileActivity.getAppContext(EditProfileActivity.this), localNumber, true);
                    DatabaseFactory.getRecipientDatabase(EditProfileActivity.getAppContext(EditProfileActivity.this)).setProfileName(localRecipient, nickName);

                } catch (IOException e) {
                    ExceptionLogger.log(EditProfileActivity.getTag(), e);
                    return false;
                }

                try {
                    // 同步到服务器
                    EditProfileActivity.getAccountManager(EditProfileActivity.this).setProfileAvatar(profileKey, stream);
                    // The avatar goes to the server, then to the local avatar file, and then a new
                    // random int is stored as the profile token.
                    AvatarFileUtils.saveAvatar(EditProfileActivity.getAppContext(EditProfileActivity.this),
                            Address.fromSerialized(PreferenceUtil.getLocalNumber(EditProfileActivity.getAppContext(EditProfileActivity.this))), avatarBytes);
                    PreferenceUtil.setProfileToken(EditProfileActivity.getAppContext(EditProfileActivity.this), new SecureRandom().nextInt());
                } catch (IOException e) {
                    ExceptionLogger.log(EditProfileActivity.getTag(), e);
                    return false;
                }

                // Queued only after both the name and the avatar have succeeded.
                ApplicationContext.from(EditProfileActivity.getAppContext(EditProfileActivity.this)).getJobManager().add(new MultiDeviceProfileKeyUpdateJob(EditProfileActivity.getAppContext(EditProfileActivity.this)));

                return true;
            }

            @Override
            public void onPostExecute(Boolean successful) {
                super.onPostExecute(successful);
                // The dialog and the next button are restored whatever the result.
                ProgressDialogUtil.dismiss();
                EditProfileActivity.getNextButton(EditProfileActivity.this).setEnabled(true);
                if (successful) {
                    if (EditProfileActivity.getCaptureFile(EditProfileActivity.this) != null) {
                        EditProfileActivity.getCaptureFile(EditProfileActivity.this).delete(); // remove temp file
                    }

                    // When no avatar was sent and no profile name is stored locally, the name is
                    // fetched from the server.
                    if (stream == null && TextUtils.isEmpty(PreferenceUtil.getProfileName(EditProfileActivity.this))) {
                        // 补充获取用户名
                        EditProfileActivity.fetchProfileNameFor(EditProfileActivity.this);
                    }

                    ApplicationContext.from(ApplicationContext.getInstance()).getJobManager().add(new GetNoticesJob(ApplicationContext.getInstance()));

                    // True only from the next button; the save button instead starts the user
                    // session.
                    if (showHome) {
                        PreferenceUtil.setRegistrationComplete(getBaseContext(), true);
                        RegisterPhoneSetPswActivity.launch(EditProfileActivity.this);
                    } else {
                        ApplicationContext.initUserSession();
                    }
                    // Applied only after a successful upload.
                    EditProfileActivity.setAnimOutEnabled(EditProfileActivity.this, false);
                } else {
                    ToastUtil.showToast(EditProfileActivity.getAppContext(EditProfileActivity.this), R.string.a_set_profile_update_failed);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void fetchProfileNameFor(EditProfileActivity editProfileActivity) {
        editProfileActivity.fetchProfileName();
    }

    /**
     * Returns the value it just stored.
     */
    public static boolean setAnimOutEnabled(EditProfileActivity editProfileActivity, boolean enabled) {
        editProfileActivity.animOutEnabled = enabled;
        return enabled;
    }

    public static void loadAvatarFor(EditProfileActivity editProfileActivity, Uri uri) {
        editProfileActivity.loadAvatar(uri);
    }

    public static Context getAppContext(EditProfileActivity editProfileActivity) {
        return editProfileActivity.context;
    }

    public static String getTag() {
        return TAG;
    }

    public static byte[] getAvatarBytes(EditProfileActivity editProfileActivity) {
        return editProfileActivity.avatarBytes;
    }

    public static byte[] setAvatarBytes(EditProfileActivity editProfileActivity, byte[] avatarBytes) {
        editProfileActivity.avatarBytes = avatarBytes;
        return editProfileActivity.avatarBytes;
    }

    public static RoundImageView getAvatarView(EditProfileActivity editProfileActivity) {
        return editProfileActivity.avatarView;
    }

    public static SignalServiceAccountManager getAccountManager(EditProfileActivity editProfileActivity) {
        return editProfileActivity.accountManager;
    }

    public static TextView getNextButton(EditProfileActivity editProfileActivity) {
        return editProfileActivity.nextButton;
    }

    public static File getCaptureFile(EditProfileActivity editProfileActivity) {
        return editProfileActivity.captureFile;
    }

    /**
     * The next button is hidden once a profile has already been set, which leaves only the save
     * path.
     */
    public final void updateNextVisibility() {
        if (PreferenceUtil.isProfileSet(this)) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_view:
                // 点击头像
                avatarDialog = new AvatarPickerDialog(this);
                avatarDialog.setListener(this);
                if (!avatarDialog.isShowing()) {
                    // Removal is offered when a nickname is entered or a non-empty avatar file
                    // exists; with no name and no avatar file, it is not offered.
                    if (TextUtils.isEmpty(nameInput.getText().toString().trim())
                            && (!AvatarFileUtils.getAvatarFile(this, localAddress).exists() || AvatarFileUtils.getAvatarFile(this, localAddress).length() <= 0)) {
                        if (!colorChanged) {
                            avatarDialog.setAvatarRemovable(false);
                        } else {
                            avatarDialog.setAvatarRemovable(false);
                        }

                    } else {
                        avatarDialog.setAvatarRemovable(true);
                    }
                    avatarDialog.showDialog();
                }
                break;
            case R.id.save_button:
                // Taps that come too quickly after the last one are ignored, so the upload does
                // not start twice.
                if(DensityUtil2.isFastDoubleClick()){
                    return;
                }
                // The save button passes showHome=false, so a successful upload starts the user
                // session.
                uploadProfile(false);
                break;
        }
    }

    public final void bindViews() {
        avatarView = findViewById(R.id.avatar_view);
        nameInput = findViewById(R.id.name_input);
        nextButton = findViewById(R.id.next_button);
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        // The save button stays disabled until the text watcher sees a valid nickname.
        saveButton.setEnabled(false);
    }
}
