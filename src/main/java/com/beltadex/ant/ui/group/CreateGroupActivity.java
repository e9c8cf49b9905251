/*
 * Lets the user create a group chat from a preselected contact list, with a name, an optional
 * avatar and a public or private mode. On launch, each contact's registration is checked in the
 * background and added to the member list adapter, and the member count and confirm button track
 * that adapter. Confirming runs a chain of background tasks in order: generateGroupKey makes a
 * private-mode key, createGroup uploads the avatar and calls the server, and GroupSaveTask builds
 * the local group and opens its chat. The tasks share state through activity fields such as
 * localNumber, groupPublicKey, avatarId, avatarBitmap and privacyMode, so each step depends on the
 * fields the one before it set.
 */
package com.beltadex.ant.ui.group;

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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.UriAttachment;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.RecipientDatabase;
import com.beltadex.ant.events.PartProgressEvent;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.friends.NewGroupMemberSelectionActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.util.BitmapDecodingException;
import com.beltadex.ant.util.FinishActivityManager;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;
import com.beltadex.ant.widget.RoundImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.database.DatabaseFactory;
import shared.app.core.group.GroupCreationHelper;
import shared.app.core.image.ImageOptions;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.AvatarCacheFactory;
import shared.app.core.media.ContentStreams;
import app.ant.core.permissions.PermissionHelper;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import shared.app.core.provider.TempUriProvider;
import skin.SkinManager;
import shared.app.core.ui.popup.AvatarPopupWindow;
import shared.app.core.ui.popup.PrivacyModeDialog;
import shared.app.core.ui.widget.dialog.AlertDialogBuilder;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import shared.app.core.util.AddressValidator;
import app.main.core.util.BitmapUtil;
import com.beltadex.ant.util.DensityUtil2;
import shared.app.core.util.FileUriHelper;
import app.shared.core.util.ImageCompressor;
import shared.app.core.util.RecipientListAdapter;
import com.beltadex.ant.util.ToastUtil;
import com.app.core.util.TraceLog;
import com.beltadex.ant.util.rx.ResultObserver;
import app.widget.text.limit.TextLengthLimiter;
import com.beltadex.ant.theme.ThemeColors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.whispersystems.libsignal.SimpleGroupCipher;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.api.push.exceptions.PermissionDeniedException;
import org.whispersystems.signalservice.api.push.exceptions.RejectJoinGroupException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.AddGroupInfo;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos;
import org.whispersystems.signalservice.internal.util.Base64;

import org.greenrobot.eventbus.EventBus;

/**
 * 建群窗口
 */
public class CreateGroupActivity extends PassphraseRequiredActionBarActivity
        implements View.OnClickListener, RecipientListAdapter.OnRecipientDeletedListener, AvatarPopupWindow.GroupDetailListener {

    /**
     * Log tag, and also the tag used for the trace lines in onClick and createGroup.
     */
    private static final String TAG = CreateGroupActivity.class.getSimpleName();

    private RoundImageView           avatarView;
    private EditText                 nameEditText;
    private TextView                 confirmButton;
    private TextView                 memberCountView;
    private ListView                 memberListView;
    private RecipientListAdapter     recipientAdapter;
    private LinearLayout             contentLayout;
    private TextView                 privacyTextView;

    /**
     * Comma-joined serialized addresses of the contacts passed in. onRecipientDeleted strips a
     * removed address from it, but the separating comma stays.
     */
    private String                   memberAddresses;
    /**
     * Last count given to updateCountAndButton. The name watcher reads it to decide whether
     * confirm may be enabled.
     */
    private int memberCount;

    private AvatarPopupWindow        avatarPopup;
    /**
     * Scaled avatar image bytes set by handleAvatarUri. They are cleared when the avatar screen
     * returns the "delete" extra.
     */
    private byte[]                   avatarBytes;
    /**
     * Bitmap decoded from avatarBytes. createGroup uploads it and GroupSaveTask passes it on. When
     * it is null, no avatar is uploaded.
     */
    private Bitmap                   avatarBitmap;
    /**
     * Temp file the camera writes into. onActivityResult compresses it after request 3 returns.
     */
    private File                     tempAvatarFile;

    private SignalServiceMessageSender messageSender;
    /**
     * Normalized local number, set in generateGroupKey's background step. createGroup and
     * GroupSaveTask use it, so they must run after that step.
     */
    private String localNumber;
    private Context context;
    /**
     * Group key made only in private mode by generateGroupKey, then passed to the server call and
     * to GroupCreationHelper.
     */
    private String groupPublicKey;
    /**
     * Uploaded avatar reference of the form "id:base64(key):base64(digest)". When it stays empty,
     * createGroup sends defaultName instead.
     */
    private String avatarId;
    /**
     * Skin's default group name, set at the start of createGroup and reused by GroupSaveTask.
     */
    private String defaultName;

    /**
     * True only when the resolved recipient's registered state is REGISTERED. Any other state,
     * including unknown, counts as not registered.
     */
    public static boolean isRegistered(Recipient recipient) {
        return recipient.resolve().getRegistered() == RecipientDatabase.RegisteredState.REGISTERED;
    }
    /**
     * Starts this screen with the given serialized addresses under the "contacts" extra. The list
     * is cast to ArrayList, so passing any other List type throws ClassCastException.
     */
    public static void launch(Context context, List<String> contacts) {
        Intent intent = new Intent(context, CreateGroupActivity.class);
        intent.putStringArrayListExtra("contacts", (ArrayList<String>) contacts);
        context.startActivity(intent);
    }

    @Override
    protected void onPreCreate() {
        // The popup is built here, before onCreate, because initViews sets this activity as its
        // listener.
        super.onPreCreate();
        this.avatarPopup = new AvatarPopupWindow(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        // The order below matters. initViews finds memberListView, which loadContacts gives an
        // adapter. refreshPrivacyView reads recipientAdapter.getCount(), so the adapter must exist
        // first.
        setContentView(R.layout.activity_group_create);
        this.context = this;
        initViews();
        loadContacts();
        refreshPrivacyView();
    }

    /**
     * First step of group creation. It refuses fewer than two members, shows a non-cancelable
     * progress dialog, then prepares localNumber and, in private mode, the group key before
     * calling createGroup.
     */
    @SuppressLint("StaticFieldLeak")
    private void generateGroupKey() {
        // Example: with only one contact left after deletions, the toast appears and no dialog or
        // task starts.
        if (recipientAdapter.getCount() < 2) {
            ToastUtil.showToast(getApplicationContext(), R.string.GroupManageActivity_need_two_contacts_at_least);
            return;
        }
        ProgressDialogUtil.show(context, false);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                localNumber = AddressValidator.normalize(com.beltadex.ant.util.PreferenceUtil.getLocalNumber(CreateGroupActivity.this), false);
                // Only private mode (1) needs a key. In public mode nothing is generated here, so
                // groupPublicKey keeps whatever value it already holds.
                if (privacyMode == 1) {
                    try {
                        groupPublicKey = SimpleGroupCipher.generateSimpleGroupPK(localNumber);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.GroupManageActivity_key_error));
                        return false;
                    }
                }

                return true;
            }

            @SuppressLint("StaticFieldLeak")
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // On success the progress dialog stays up, and createGroup's onPostExecute
                // dismisses it. On failure it is dismissed here.
                if (result) {
                    createGroup();
                } else {
                    ProgressDialogUtil.dismiss();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the home screen on the new group's thread with distribution type 2 and the group
     * address. It then closes both this screen and the member selection screen, so back does not
     * return to either.
     */
    private void openGroupChat(long threadId, @NonNull Recipient group) {
        Intent intent = new Intent(CreateGroupActivity.this, AntHomeActivity.class);
        intent.putExtra("home_action", 101);
        intent.putExtra("thread_id", threadId);
        intent.putExtra("distribution_type", 2);
        intent.putExtra("address", group.getAddress());
        startActivity(intent);
        finish();
        FinishActivityManager.getInstance().finishActivity(NewGroupMemberSelectionActivity.class);
    }

    /**
     * Creates the message sender and the adapter, then starts one RecipientCheckTask per contact
     * passed in. Members appear in the list only as those tasks finish. With no "contacts" extra,
     * the list stays empty.
     */
    private void loadContacts() {
        this.messageSender = ApplicationContext.getInstance().getCommunicationModule().provideSignalMessageSender();
        this.recipientAdapter = new RecipientListAdapter(this);
        this.recipientAdapter.setOnRecipientDeletedListener(this);
        this.memberListView.setAdapter(recipientAdapter);
        List<String> list = getIntent().getStringArrayListExtra("contacts");
        if (list == null) return;
        for (String contact : list) {
            memberAddresses += contact;
            memberAddresses += ",";
            checkRecipientsRegistration(Recipient.from(this, Address.fromSerialized(contact), false));
        }
    }

    /**
     * Binds the views and click handlers. The confirm button starts disabled and is enabled only
     * later by the name watcher or by updateCountAndButton.
     */
    private void initViews() {
        this.memberListView   = (ListView) findViewById(R.id.member_list_view);
        this.avatarView       = (RoundImageView) findViewById(R.id.avatar_view);
        this.nameEditText     = (EditText) findViewById(R.id.name_edittext);
        this.confirmButton    = (TextView) findViewById(R.id.confirm_button);
        this.memberCountView  = (TextView) findViewById(R.id.tv_members_count);
        this.privacyTextView  = (TextView) findViewById(R.id.privacy_desc);
        this.contentLayout    = (LinearLayout) findViewById(R.id.content_layout);

        this.avatarPopup.setListener(this);

        confirmButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        confirmButton.setEnabled(false);
        contentLayout.setOnClickListener(this);

        findViewById(R.id.group_privacy_l).setOnClickListener(this);

        nameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                final TextLengthLimiter limiter = TextLengthLimiter.INSTANCE;
                // The limit is measured by TextLengthLimiter on the trimmed text. setText
                // re-enters this watcher with the shortened value, and setSelection moves the
                // cursor to its end.
                if (limiter.getLength(nameEditText.getText().toString().trim()) > 30) {
                    nameEditText.setText(limiter.truncate(nameEditText.getText().toString().trim(), 30));
                    nameEditText.setSelection(nameEditText.getText().toString().length());
                }
                // This only rechecks the name and the lower bound. The cap is applied in
                // updateCountAndButton and createGroup.
                confirmButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()) && memberCount > 1);
            }
        });

        // Shows "1/500" at first, because privacyMode defaults to private. A count of 1 keeps
        // confirm disabled.
        updateCountAndButton(1);
    }

    /**
     * 0 means public (member cap 100) and 1 means private (member cap 500), as set by the
     * PrivacyModeDialog callbacks in onClick.
     */
    private int privacyMode = 1;
    /**
     * Shows the description for the current mode, then refreshes the count label and button so the
     * cap matches the mode. Example: switching 150 members to public makes the label "150/100" and
     * disables confirm.
     */
    private void refreshPrivacyView() {

        switch (privacyMode) {
            case 0:
                privacyTextView.setText(R.string.privacy_public_desc);
                break;
            case 1:
                privacyTextView.setText(R.string.privacy_private_des);
                break;
        }

        updateCountAndButton(recipientAdapter.getCount());
    }

    /**
     * Formats the label as "count/cap" and enables confirm only for a non-empty trimmed name and 2
     * to cap members. Example: private with 3 members shows "3/500" and is enabled once a name is
     * typed. The count is also stored in memberCount for the name watcher.
     */
    private void updateCountAndButton(int count) {
        memberCountView.setText(String.format(getString(R.string.GroupManageActivity_members_count), count+"/"+(privacyMode == 0 ? 100 : 500)));
        confirmButton.setEnabled(!TextUtils.isEmpty(nameEditText.getText().toString().trim()) && count > 1 && count <= (privacyMode != 0 ? 500 : 100));
        memberCount = count;
    }

    /**
     * Lists the addresses that could not join, as profile names or as raw addresses, in a
     * confirmation dialog. The trailing comma is dropped, so ["a","b"] becomes "a,b". With profile
     * names, the title counts the members that were accepted; for example, 5 members with 2
     * refused gives 3.
     */
    private void showInviteConfirmation(@NonNull List<String> refuseMemberAddress, String avatarId, boolean showProfileNames) {
        final StringBuilder builder = new StringBuilder();
        for (String address : refuseMemberAddress) {
            if (showProfileNames) {
                final Recipient recipient = Recipient.from(context, Address.fromSerialized(address), false);
                builder.append(recipient.getProfileName());
                builder.append(",");
            } else {
                builder.append(address);
                builder.append(",");
            }
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        new AlertDialogBuilder(this)
                .setTitle(showProfileNames ? String.format(getString(R.string.GroupManageActivity_refuse_reason_count), String.valueOf(recipientAdapter.getCount() - refuseMemberAddress.size())) : getString(R.string.GroupManageActivity_refuse_reason_unknown))
                .setMessage(String.format(getString(R.string.msg_join_group_confirmation), builder.toString()))
                .show().subscribe(new ResultObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                super.onNext(value);
                // Only the profile-name case, which follows a successful server call, goes on to
                // save the group locally. After a RejectJoinGroupException the dialog is only
                // informative.
                if (showProfileNames) {
                    // Saves the group with the adapter's filterRecipients result for the refused
                    // addresses, along with the uploaded avatarId.
                    new GroupSaveTask(recipientAdapter.filterRecipients(refuseMemberAddress), avatarId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.confirm_button:
                // Drops rapid repeat taps, so one tap cannot start two creation chains.
                if (DensityUtil2.isFastDoubleClick()) return;
                if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
                    ToastUtil.showToast(this, R.string.error_group_name_empty);
                    return;
                }
                generateGroupKey();
                break;

            case R.id.avatar_view:
                final CreateGroupActivity activity = this;
                // The popup opens only after the camera and storage request is granted.
                PermissionHelper.with(this)
                        .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withCallbacks()
                        .rationale(getString(R.string.permission_telegram_photos))
                        .onGranted(() -> activity.showAvatarPopup())
                        .request();
                break;

            case R.id.content_layout:
                if (imm != null)
                    imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                break;

            case R.id.group_privacy_l:

                TraceLog.print(TAG, "Click privacySwitcherL");

                // The keyboard is hidden before the dialog opens. Each choice sets privacyMode and
                // refreshes the label, cap and button.
                DensityUtil2.hideSoftInput(v);
                new PrivacyModeDialog(this)
                        .setCallback(new PrivacyModeDialog.PrivacyModeCallback() {
                            @Override
                            public void onPublic() {
                                privacyMode = 0;
                                refreshPrivacyView();
                            }

                            @Override
                            public void onPrivate() {
                                privacyMode = 1;
                                refreshPrivacyView();
                            }

                        })
                        .show();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        super.onBackPressed();
    }

    @Override
    public void onRecipientDeleted(Recipient recipient) {
        recipientAdapter.removeRecipient(recipient);
        updateCountAndButton(recipientAdapter.getCount());
        memberAddresses = memberAddresses.replace(recipient.getAddress().serialize(), "");
        EventBusUtils.post(new EventMessage(1010, recipient.getAddress().serialize()));
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 3) {
            TraceLog.print("onActivityResult REQUEST_CODE_AVATAR", "");
            if (data != null && data.getBooleanExtra("delete", false)) {
                avatarBytes = null;
                avatarView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.mipmap.avatar_3));
            } else if (tempAvatarFile != null) {
                ImageCompressor.compressFile(this, tempAvatarFile.getAbsolutePath())
                        .subscribe(new ResultObserver<Uri>() {
                            @Override
                            public void onNext(Uri inputStreamOptional) {
                                super.onNext(inputStreamOptional);
                                handleAvatarUri(inputStreamOptional);
                            }
                        });
            }
        }
    }

    private static final int requestCode = 3141;
    /**
     * Shows the avatar popup if it is not already showing and at least one of the camera or
     * storage permissions is granted. The popup is told which of the two sources it may offer.
     */
    private void showAvatarPopup() {
        if (this.avatarPopup != null && !this.avatarPopup.isShowing()) {
            boolean cameraAllowed = PermissionHelper.isPermissionGranted(this, Manifest.permission.CAMERA);
            boolean storageAllowed = PermissionHelper.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!cameraAllowed && !storageAllowed) return;
            if (cameraAllowed) {
                this.avatarPopup.setCameraAllowed(true);
            } else {
                this.avatarPopup.setCameraAllowed(false);
            }
            if (storageAllowed) {
                this.avatarPopup.setStorageAllowed(true);
            } else {
                this.avatarPopup.setStorageAllowed(false);
            }
            this.avatarPopup.show();
        }
    }

    @Override
    public void onLoadFromCamera() {
        takeAvatarPhoto();
    }

    @Override
    public void onPickFromGallery() {
        pickAvatarFromGallery();
    }

    @Override
    public void onAvatarPopupDismiss() {
        // NO-OP
    }

    /**
     * Creates a temp file in the external cache for the capture. If that fails, or no camera app
     * resolves, EXTRA_OUTPUT is left out, but the intent is still started with request code 3.
     */
    private void takeAvatarPhoto() {
        if (!PermissionHelper.isPermissionGranted(this, Manifest.permission.CAMERA)) return;
        try {
            tempAvatarFile = File.createTempFile("capture", "jpg", getExternalCacheDir());
        } catch (IOException e) {
            tempAvatarFile = null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (tempAvatarFile != null && intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriHelper.getUriForFile(this, tempAvatarFile));
        }
        startActivityForResult(intent, 3);
    }

    /**
     * Gallery images come through ImageCompressor, and the compressed Uri takes the same path as
     * camera images.
     */
    private void pickAvatarFromGallery() {
        ImageCompressor.with(this)
                .subscribe(new ResultObserver<Uri>() {
                    @Override
                    public void onNext(Uri inputStreamOptional) {
                        super.onNext(inputStreamOptional);
                        handleAvatarUri(inputStreamOptional);
                    }
                });
    }

    /**
     * All given recipients are checked together in one background task, whose results are added to
     * the adapter on the UI thread.
     */
    private void checkRecipientsRegistration(@NonNull Recipient... recipients) {
        new RecipientCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recipients);
    }

    @SuppressLint("StaticFieldLeak")
    private void handleAvatarUri(Uri avatarUri) {
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... voids) {
                try {
                    return BitmapUtil.scaleToBytes(context, avatarUri, avatarUri.toString().endsWith(".png") ? new ImageOptions(Bitmap.CompressFormat.PNG) : new ImageOptions()).getData();
                } catch (BitmapDecodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                LogUtil.debug("test", "set avatar-> " + bytes);
                if (null != bytes) {
                    LogUtil.debug("test", "set avatar 1-> "+ bytes);
                    avatarBytes = bytes;
                    // The preview is loaded with Glide's memory and disk caches turned off, so the
                    // image is neither read from nor stored in either cache.
                    AvatarCacheFactory.with(ApplicationContext.getInstance())
                            .load(avatarBytes)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(avatarView);
                    // avatarBitmap is the copy createGroup uploads, and GroupSaveTask also passes
                    // it on.
                    avatarBitmap = BitmapUtil.decodeBitmap(avatarBytes);
                } else {
                    ToastUtil.showToast(context, R.string.QuickContactGroupUtils_could_not_get_the_photo);
                }
            }
        }.execute();
    }

    /**
     * Second step, run after generateGroupKey. It checks the member cap again, uploads the avatar
     * if there is one, and calls the server. The outcome comes back as a code string: "1" success,
     * "2" join rejected, "3" timeout, "4" I/O error, "5" permission denied, "6" service error with
     * a message, or null for an empty digest or any other exception.
     */
    @SuppressLint("StaticFieldLeak")
    private void createGroup() {
        // Example: 120 members in public mode go over the cap of 100, so the dialog left open by
        // generateGroupKey is dismissed here and a toast shows the limit.
        if (recipientAdapter.getCount() > (privacyMode != 0 ? 500 : 100)) {
            ProgressDialogUtil.dismiss();
            ToastUtil.showToast(this, String.format(getString(privacyMode == 0 ? R.string.GroupManageActivity_members_limit : R.string.GroupManageActivity_private_members_limit), (privacyMode != 0 ? 500 : 100)));
            return;
        }

        defaultName = SkinManager.getDefaultGroupName(context);

        final String groupName = nameEditText.getText().toString().trim();
        new AsyncTask<Void, Void, Pair<String, AddGroupInfo>>() {
            private String errorMessage = "";
            @Nullable
            @Override
            protected Pair<String, AddGroupInfo> doInBackground(Void... voids) {
                try {
                    // The bitmap is re-encoded into a temp Uri and sent as a single "image/png"
                    // attachment. Only the first returned pointer is used.
                    if (avatarBitmap != null) {
                        final byte[] avatarBytes = BitmapUtil.toByteArray(avatarBitmap);
                        Uri uri = TempUriProvider.getInstance().createUri(avatarBytes);
                        UriAttachment attachment = new UriAttachment(uri, "image/png", 0, avatarBytes.length, null, false, false, "", 0);
                        final List<Attachment> attachments = new ArrayList<>();
                        attachments.add(attachment);
                        List<SignalServiceProtos.AttachmentPointer> pointers = messageSender.createAttachmentPointers(Optional.fromNullable(toSignalAttachments(attachments)), 1);
                        if (null != pointers && pointers.size() > 0) {
                            SignalServiceProtos.AttachmentPointer pointer = pointers.get(0);
                            // A pointer with no digest aborts the whole creation by returning
                            // null, which shows the key-error toast.
                            if (pointer.getDigest().isEmpty()) {
                                return null;
                            } else {
                                avatarId = pointer.getId() + ":" + Base64.encodeBytes(pointer.getKey().toByteArray()) + ":" + Base64.encodeBytes(pointer.getDigest().toByteArray());
                            }
                        }
                    }

                    // Logs only whether an avatarId exists, not its value.
                    TraceLog.print(TAG, "avatarId---->" + !TextUtils.isEmpty(avatarId));

                    String baseMemberAddressStr;
                    if (TextUtils.isEmpty(avatarId)) {//建群头像为空时需要传入基底名称
                        baseMemberAddressStr = defaultName;
                    } else {
                        baseMemberAddressStr = "";
                    }
                    List<Map<String,String>> activeMembers = recipientAdapter.getMemberInfo();
                    AddGroupInfo response = AccountManagerFactory.get(context).createGroup(localNumber, groupName, avatarId, baseMemberAddressStr, privacyMode, groupPublicKey, activeMembers);
                    return new Pair<>("1", response);
                } catch (RejectJoinGroupException e) {
                    e.printStackTrace();
                    return new Pair<>("2", null);
                } catch (TimeOutException e) {
                    return new Pair<>("3", null);
                } catch (PermissionDeniedException e) {
                    return new Pair<>("5", null);
                } catch (ServiceErrorException e) {
                    // The service error text is saved in a field, because doInBackground cannot
                    // show a toast with it directly.
                    errorMessage = String.format(getString(R.string.toast_error_group_create), e.getMessage());
                    return new Pair<>("6", null);
                }catch (IOException e) {
                    return new Pair<>("4", null);
                }catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.error(TAG, "Error during account registration", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(@Nullable Pair<String, AddGroupInfo> result) {
                // The dialog is always dismissed here, which ends the progress that
                // generateGroupKey opened on success.
                ProgressDialogUtil.dismiss();
                if (result != null) {
                    if ("1".equals(result.first())) {
                        // The server may create the group but report members who refused. In that
                        // case the user confirms before the local save runs.
                        List<String> refuseList = result.second().getRefuseList();
                        TraceLog.print(TAG, "handleCreateGroup----refuseList.size()>--->" + refuseList.size());
                        if (refuseList.size() > 0) {
                            showInviteConfirmation(refuseList, avatarId, true);
                        } else {
                            new GroupSaveTask(recipientAdapter.getRecipients(), avatarId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else if ("2".equals(result.first())) {
                        // On rejection, every member address is shown, and no local save follows.
                        showInviteConfirmation(recipientAdapter.getMemberAddresses(), avatarId, false);
                    } else if ("3".equals(result.first())) {
                        ToastUtil.showToast(context, R.string.GroupManageActivity_time_out);
                    } else if ("4".equals(result.first())) {
                        ToastUtil.showToast(context, R.string.GroupManageActivity_error);
                    } else if ("5".equals(result.first())) {
                        ToastUtil.showToast(context, R.string.GroupManageActivity_errorcode_5);
                    } else if ("6".equals(result.first())) {
                        ToastUtil.showToast(context, errorMessage);
                    }
                } else {
                    ToastUtil.showToast(context, getString(R.string.GroupManageActivity_key_error));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Wraps a local attachment as a stream attachment whose progress is posted as a sticky
     * PartProgressEvent. A missing Uri or a zero size throws an IOException that is caught here,
     * so the caller gets null instead of an exception.
     */
    public SignalServiceAttachment toSignalAttachment(Attachment attachment) {
        try {
            if (attachment.getDataUri() == null || attachment.getSize() == 0) {
                throw new IOException("Assertion failed, outgoing attachment has no data!");
            }
            InputStream is = ContentStreams.openStream(this, attachment.getDataUri());
            return SignalServiceAttachment.newStreamBuilder()
                    .withStream(is)
                    .withContentType(attachment.getContentType())
                    .withLength(attachment.getSize())
                    .withFileName(attachment.getFileName())
                    .withVoiceNote(attachment.isVoiceNote())
                    .withWidth(attachment.getWidth())
                    .withHeight(attachment.getHeight())
                    .withListener(new SignalServiceAttachment.ProgressListener() {
                        @Override
                        public boolean onAttachmentProgress(long total, long progress) {
                            EventBus.getDefault().postSticky(new PartProgressEvent(attachment, total, progress));
                            // Both listener callbacks return false, and the upload is not affected
                            // by progress reporting.
                            return false;
                        }

                        @Override
                        public boolean triggerEvent(SignalServiceAttachment.ProgressListener.Event event) {
                            return false;
                        }
                    }).build();

        } catch (IOException ioe) {
            LogUtil.warn(TAG, "Couldn't open attachment", ioe);
        }
        return null;
    }
    /**
     * Converts each attachment and skips any that fail, so the list may be shorter than the input
     * or empty.
     */
    public List<SignalServiceAttachment> toSignalAttachments(List<Attachment> attachments) {
        final List<SignalServiceAttachment> results = new LinkedList<>();
        for (Attachment attachment : attachments) {
            final SignalServiceAttachment converted = this.toSignalAttachment(attachment);
            if (converted != null) results.add(converted);
        }
        return results;
    }

    /**
     * Last step. It builds the local group through GroupCreationHelper from the shared fields and
     * opens its chat. The name is read in onPreExecute because the EditText may only be touched on
     * the UI thread.
     */
    private class GroupSaveTask extends AsyncTask<Void, Void, Optional<GroupCreationHelper.GroupCreationResult>> {
        private String groupName;
        private Set<Recipient> members;
        private String avatarId;
        public GroupSaveTask(@NonNull Set<Recipient> members, String avatarId) {
            this.members = members;
            this.avatarId = avatarId;
        }

        @Override
        protected Optional<GroupCreationHelper.GroupCreationResult> doInBackground(Void... voids) {
            // The result is always present, so success is judged by getThreadId, where -1 or less
            // means failure.
            return Optional.of(GroupCreationHelper.createGroup(context, localNumber, members, avatarBitmap, avatarId, groupName, false, defaultName, privacyMode, groupPublicKey));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.groupName = nameEditText.getText().toString().trim();
        }

        @Override
        protected void onPostExecute(Optional<GroupCreationHelper.GroupCreationResult> result) {
            if (result.isPresent() && result.get().getThreadId() > -1) {
                // Tells listeners that group data changed before navigating. A finishing activity
                // does not navigate.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROARCAST_ACTION_MY_GROUP_DATA_CHANGE"));
                if (!isFinishing()) {
                    openGroupChat(result.get().getThreadId(), result.get().getGroupRecipient());
                }
            } else {
                super.onPostExecute(result);
                ToastUtil.showToast(getApplicationContext(), R.string.CreateGroupActivity_unable_to_create_mms_group);
            }
        }
    }

    /**
     * Resolves each recipient's registration state off the UI thread, then adds the recipients
     * with that flag to the adapter and refreshes the count and button.
     */
    private class RecipientCheckTask extends AsyncTask<Recipient, Void, List<RecipientCheckTask.RecipientCheckResult>> {
        public RecipientCheckTask() { }

        @Override
        protected List<RecipientCheckTask.RecipientCheckResult> doInBackground(Recipient... params) {
            final List<RecipientCheckTask.RecipientCheckResult> results = new LinkedList<>();
            for (Recipient recipient : params) {
                final boolean registered = isRegistered(recipient);
                results.add(this.new RecipientCheckResult(recipient, registered, null));
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<RecipientCheckTask.RecipientCheckResult> recipientCheckResultList) {
            // Results that arrive after the screen is closing are dropped, so a finished
            // activity's views are not touched.
            if (isFinishing()) {
                return;
            }

            for (RecipientCheckResult recipientCheckResult : recipientCheckResultList) {
                if (recipientCheckResult.recipientOptional.isPresent()) {
                    recipientAdapter.addRecipient(recipientCheckResult.recipientOptional.get(), recipientCheckResult.registered);
                } else {
                    // A result with no recipient shows its error message instead of being added.
                    ToastUtil.showToast(context, recipientCheckResult.errorMessage);
                }
            }

            updateCountAndButton(recipientAdapter.getCount());
        }

        /**
         * Holds one check outcome: the recipient, if any, its registration flag and an optional
         * error text.
         */
        private class RecipientCheckResult {
            private Optional<Recipient> recipientOptional;
            private boolean registered;
            private String errorMessage;

            public RecipientCheckResult(@Nullable Recipient recipient,
                                        boolean registered,
                                        @Nullable String errorMessage) {
                this.recipientOptional = Optional.fromNullable(recipient);
                this.registered = registered;
                this.errorMessage = errorMessage;
            }
        }
    }

}
