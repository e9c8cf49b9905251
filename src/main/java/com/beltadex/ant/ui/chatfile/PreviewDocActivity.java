/*
 * Shows one document attachment from a chat with a type icon, file name, sender and date, and lets
 * the user open it in another app, delete it, forward it or go to the chat's attachment overview.
 * The record arrives in the "bundle_slide" extra, and the "form_attach" flag hides the overview
 * link. onCreate binds the views, then bindFileInfo stores the record and fills the file details,
 * and then bindSenderAndDate reads the stored record. Deletion runs on a background scheduler and
 * reports RESULT_DELETED to the caller; forwarding wraps the message in a single ForwardMessage.
 */
package com.beltadex.ant.ui.chatfile;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.database.model.MediaMmsMessageRecord;
import com.beltadex.ant.jobs.MultiDeviceOperationUpdataJob;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.share.ForwardMessage;
import com.beltadex.ant.util.Constant;

import com.beltadex.ant.theme.ThemeColors;

import shared.app.core.media.ContentStreams;
import com.beltadex.ant.database.DatabaseFactory;
import core.shared.app.database.MmsDatabase;
import com.beltadex.ant.database.model.ChatItemEntry;
import com.beltadex.ant.contactshare.ContactShareUtils;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import com.beltadex.ant.util.DateFormatUtil;
import com.beltadex.ant.util.rx.ResultObserver;
import app.core.base.util.TextFormatUtil;
import app.ant.core.ui.attach.AttachTab;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import app.ant.core.util.MessageDeleter;

import io.reactivex.BackpressureStrategy;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.whispersystems.signalservice.api.messages.multidevice.OperationMessage;

public class PreviewDocActivity extends PassphraseRequiredActionBarActivity implements View
        .OnClickListener {
    /**
     * Set to this in onCreate so that listeners and dialogs can reach the activity context.
     */
    public Context context;
    public View overviewView;
    public View deleteView;
    public TextView fileIconView;
    public TextView fileNameView;
    public TextView senderView;
    public TextView dateView;
    /**
     * Null until bindFileInfo reads it from the intent; every later method depends on it.
     */
    public MediaDatabase.MediaRecord mediaRecord;

    /**
     * The flag is stored under the key "form_attach", spelled exactly as bindFileInfo reads it, so
     * both must change together.
     */
    public static void launch(Context context, MediaDatabase.MediaRecord
            slide, boolean fromAttach) {
        Intent intent = new Intent(context, PreviewDocActivity.class);
        intent.putExtra("bundle_slide", slide);
        intent.putExtra("form_attach", fromAttach);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        this.context = this;
        setContentView(R.layout.preview_doc_activity);
        findViews();
        // Must run before bindSenderAndDate, because it is where mediaRecord is assigned.
        bindFileInfo();
        bindSenderAndDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.overview:
                ChatAttachsOverviewActivity.launch(context, mediaRecord.getAddress());
                break;
            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.forward:
                forward();
                break;
            case R.id.open:
                // hand the document to an external viewer
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the receiving app read the content uri built below.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The attachment's data uri is converted to a content uri before it is handed to
                // another app.
                Uri uri = ContentStreams.toContentUri(mediaRecord.getAttachment().getDataUri());
                // The record's MIME type decides which installed apps can offer to open the file.
                intent.setDataAndType(uri, mediaRecord.getContentType());
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the type, a toast is shown instead of letting the
                    // launch crash.
                    ToastUtil.showToast(context, R.string.chat_forward_tips);
                }
                break;
            case R.id.close:
            case R.id.title:
                finish();
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void showDeleteDialog() {
        // Does nothing when there is no record or no attachment, so the dialog can assume one at
        // the time of the click.
        if (mediaRecord != null && mediaRecord.getAttachment() != null) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string
                    .delete_message), getString(R.string.delete_media_message_tips), getString(R
                    .string.delete), getString(R.string.cancel));
            confirmDialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.background_theme_color));
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {

                }

                // A missing attachment ends in onError, so the activity finishes without setting
                // RESULT_DELETED.
                private void deleteMessage(FlowableEmitter e) throws Exception {
                    if (mediaRecord.getAttachment() == null) {
                        e.onError(new Throwable());
                        return;
                    }
                    MmsDatabase mmsDatabase = DatabaseFactory.getMmsDatabase(PreviewDocActivity
                            .this);
                    List<String> uuid = new ArrayList<>();
                    // Looks up the message uuid by the attachment's mms id and keeps only the
                    // first row; with no row the list stays empty and no linked-device job is
                    // queued.
                    Cursor c = mmsDatabase.queryUuid(mediaRecord.getAttachment().getMmsId());
                    if (c != null && c.moveToFirst()) {
                        uuid.add(c.getString(c.getColumnIndex("msg_uuid")));
                    }
                    if (c != null) {
                        c.close();
                    }
                    // The local delete runs whether or not a uuid was found.
                    MessageDeleter.delete(getApplicationContext(), mediaRecord.getAttachment());
                    // Tell linked devices to delete the same message
                    if (!CollectionUtils.isEmpty(uuid)) {
                        ApplicationContext.getInstance()
                                .getJobManager().add(new MultiDeviceOperationUpdataJob
                                        (PreviewDocActivity.this, new OperationMessage()
                                                .deleteMessage(mediaRecord.getAddress().serialize(), uuid)));
                    }
                    e.onComplete();
                }

                @Override
                public void onConfirm() {

                    // The emitter only completes or fails; the work runs on the io scheduler and
                    // the result is handled on the main thread, where setResult and finish are
                    // called.
                    Flowable.create(e -> deleteMessage(e), BackpressureStrategy.LATEST)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new ResultObserver() {
                                @Override
                                public void onError(Throwable throwable) {
                                    super.onError(throwable);
                                    // A failed delete still closes the screen, but no result code
                                    // is set.
                                    finish();
                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    // result code reported to the caller after a deletion
                                    setResult(AttachTab.RESULT_DELETED);
                                    finish();
                                }
                            });
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * The relay name and id come from the first source that applies: the chat item with a
     * non-empty account id, then the local profile for an outgoing message, then the recipient at
     * the record's address; otherwise both stay null.
     */
    public final void forward() {
        if (mediaRecord != null) {

            ForwardMessage forwardMessage = new ForwardMessage();
            List infoList = new ArrayList<>();

            ChatItemEntry chatItemEntry = DatabaseFactory.getChatItemDatabase(ApplicationContext
                    .getInstance()).getChatItemEntry(mediaRecord.chatItemId);
            String name = null;
            String accountId = null;
            if (chatItemEntry != null && !TextUtils.isEmpty(chatItemEntry.getAccountId())) {
                name = chatItemEntry.getName();
                accountId = chatItemEntry.getAccountId();
            } else if (mediaRecord.isOutgoing()) {
                name = PreferenceUtil.getProfileName(context);
                accountId = PreferenceUtil.getLocalNumber(context);
            } else if (mediaRecord.getAddress() != null) {
                Recipient recipient = Recipient.from(context, mediaRecord.getAddress(), true);
                name = recipient.getProfileName();
                accountId = recipient.getAddress().serialize();

            }
            forwardMessage.setRelay(name);
            forwardMessage.setRelayId(accountId);
            // The forward is keyed by the attachment's mms id and marked as an mms message.
            forwardMessage.setMessageId(mediaRecord.getAttachment().getMmsId());
            forwardMessage.setMms(true);
            forwardMessage.setSelectTimeStamp(System.currentTimeMillis());
            infoList.add(forwardMessage);
            // True for any transfer state other than done.
            forwardMessage.setHasUndownAttachments(mediaRecord.getAttachment().getTransferState() !=
                    Attachment.TRANSFER_PROGRESS_DONE);
            // A slide deck is attached only when the chat item is a media mms record.
            if (chatItemEntry instanceof MediaMmsMessageRecord) {
                forwardMessage.setSlideDeck(((MediaMmsMessageRecord) chatItemEntry).getSlideDeck());
            }

            // transfer state 4: the attachment failed, so it is sent again as a new message
            if (mediaRecord.getAttachment().getTransferState() == Attachment.TRANSFER_PROGRESS_EXPIRED) {
                forwardMessage.setAsNewMessage(true);
                // The dialog text is read from the base context's resources; its cancel button is
                // hidden below, so confirm is the only action.
                ConfirmDialog confirmDialog = new ConfirmDialog(PreviewDocActivity.this, getBaseContext
                        ().getResources().getString(R.string.check_is_forward_failed_message),
                        getBaseContext().getResources().getString(R.string.confirm_wfb),
                        getBaseContext().getResources().getString(R.string.cancel));

                confirmDialog.hideCancel();

                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Forwards with false as the last argument, while the normal path passes
                        // true.
                        ContactShareUtils.forwardMessages(PreviewDocActivity.this, mediaRecord.getAddress
                                ().serialize(), infoList, false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.show();
            } else {
                ContactShareUtils.forwardMessages(this, mediaRecord.getAddress().serialize(), infoList, true);
            }
        } else {
            // Shown when no record was loaded, since there is nothing to build a ForwardMessage
            // from.
            ToastUtil.showToast(this, R.string.not_support_forward_format);
        }
    }

    public final void bindSenderAndDate() {
        String date;

        // A date of zero or less shows the not_know string.
        if (mediaRecord.getDate() > 0) {
            date = DateFormatUtil.getDateFormat(context, dynamicLanguage.getCurrentLocale())
                    .format(new Date(mediaRecord.getDate()));
        } else {
            date = getString(R.string.not_know);
        }
        dateView.setText(date);

        if (mediaRecord.isOutgoing()) {
            senderView.setText(getString(R.string.me));
        } else if (mediaRecord.getAddress() != null) {
            Recipient recipient = Recipient.from(context, mediaRecord.getAddress(), true);
            // Incoming messages with an address show the recipient's short name; messages without
            // one show an empty sender.
            senderView.setText(Constant.formatDisplayName(recipient.toShortString()));
        } else {
            senderView.setText("");
        }
    }

    public final void bindFileInfo() {
        // Precondition: the extra must be present, and the attachment must have a file name,
        // because endsWith is called on it below without a null check.
        mediaRecord = getIntent().getParcelableExtra("bundle_slide");
        String fileName = mediaRecord.getAttachment().getFileName();
        // The text from TextFormatUtil.getDisplayName is shown inside the icon view, and the full
        // name goes in the name view.
        String displayName = TextFormatUtil.getDisplayName(fileName);

        fileIconView.setText(displayName);
        fileNameView.setText(fileName);

        // The icon is chosen by the end of the file name. Any name not ending with "docx"
        // or "xls" gets the generic file icon.
        if (fileName.endsWith("docx")) {
            // endsWith is case-sensitive and exact, so "Report.DOCX" and "sheet.xlsx" both get the
            // generic icon.
            fileIconView.setBackground(ThemeColors.getInstance().getDrawable(R.drawable
                    .chatting_doc_icon));
        } else if (fileName.endsWith("xls")) {
            fileIconView.setBackground(ThemeColors.getInstance().getDrawable(R.drawable
                    .chatting_xls_icon));
        } else {
            fileIconView.setBackground(ThemeColors.getInstance().getDrawable(R.drawable
                    .chatting_file_icon));
        }

        // opened from the attachment overview: no link back to it
        boolean fromAttach = getIntent().getBooleanExtra("form_attach", false);
        overviewView.setVisibility(fromAttach ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds the layout's views and routes clicks for close, title, forward, open, delete and
     * overview to onClick.
     */
    public final void findViews() {
        overviewView = findViewById(R.id.overview);
        deleteView = findViewById(R.id.delete);
        fileIconView = (TextView) findViewById(R.id.file_icon);
        fileNameView = (TextView) findViewById(R.id.file_name);
        senderView = (TextView) findViewById(R.id.sender);
        dateView = (TextView) findViewById(R.id.date);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
        findViewById(R.id.forward).setOnClickListener(this);
        findViewById(R.id.open).setOnClickListener(this);
        deleteView.setOnClickListener(this);
        overviewView.setOnClickListener(this);
    }
}
