/*
 * Shows one audio attachment from a chat with its sender, date, file name and a progress bar, and
 * lets the user play or pause it, delete it, forward it or open the chat's attachment overview.
 * The record arrives in the "bundle_slide" extra. onCreate first binds the views, then setupPlayer
 * reads the record and builds the player and the headset listener, and only then does
 * bindSenderAndDate run, because it reads the record that setupPlayer stored. The playing flag and
 * playProgress are shared state: the player callbacks write them, and togglePlayback,
 * pausePlayback and the seek bar listener read them. Playback pauses when the activity stops or a
 * StopMediaPlayEvent arrives.
 */
package com.beltadex.ant.ui.chatfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.database.model.MediaMmsMessageRecord;
import com.beltadex.ant.events.StopMediaPlayEvent;
import com.beltadex.ant.jobs.MultiDeviceOperationUpdataJob;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.share.ForwardMessage;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.audio.AudioPlayer;
import core.shared.app.audio.HeadsetController;
import com.beltadex.ant.mms.Attachment2;
import com.beltadex.ant.database.DatabaseFactory;
import core.shared.app.database.MmsDatabase;
import com.beltadex.ant.database.model.ChatItemEntry;
import com.beltadex.ant.contactshare.ContactShareUtils;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import com.beltadex.ant.ui.call.AccountStateManager;
import com.beltadex.ant.util.DateFormatUtil;
import com.beltadex.ant.util.rx.ResultObserver;
import app.shared.core.util.ImageCompressor;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import app.ant.core.util.MessageDeleter;
import app.ant.core.ui.attach.AttachTab;

import io.reactivex.BackpressureStrategy;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.api.messages.multidevice.OperationMessage;

public class PreviewAudioActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate so that anonymous listeners and dialogs can reach the activity
     * context without a qualified this.
     */
    public Context context;
    public HeadsetController headsetController;
    public View overviewView;
    public View deleteView;
    public TextView senderView;
    public TextView dateView;
    public TextView fileNameView;
    public ImageView playButton;
    public SeekBar seekBar;
    public TextView positionView;
    public TextView durationView;
    public AudioPlayer audioPlayer;
    public MediaDatabase.MediaRecord mediaRecord;
    /**
     * True from a successful play request or the player's onStart until a pause or the player's
     * onStop; togglePlayback uses it to decide whether a click pauses or plays.
     */
    public boolean playing;
    /**
     * Last fraction of the track, from 0 to 1, reported by onProgress; getPlaybackPosition returns
     * it as the point where playback resumes.
     */
    public double playProgress;

    /**
     * The record travels as a Parcelable extra under "bundle_slide", the same key setupPlayer
     * reads, so both places must change together.
     */
    public static void launch(Context context, MediaDatabase.MediaRecord slide) {
        Intent intent = new Intent(context, PreviewAudioActivity.class);
        intent.putExtra("bundle_slide", slide);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        this.context = this;
        setContentView(R.layout.preview_audio_activity);
        // Must run before setupPlayer, which writes into fileNameView, positionView, durationView
        // and seekBar and would fail on unbound views.
        findViews();
        setupPlayer();
        // Runs after setupPlayer because mediaRecord is only assigned there.
        bindSenderAndDate();
    }

    @Override
    public boolean supportSlideBack() {
        return false;
    }

    @Override
    public void onDestroy() {
        // The static call releases every player the AudioPlayer class holds, not just this
        // screen's; the headset controller is unregistered after the superclass teardown.
        AudioPlayer.releaseAll();
        super.onDestroy();
        headsetController.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The event bus subscription lasts from onResume until onStop, so StopMediaPlayEvent only
        // reaches this screen while it is subscribed.
        EventBusUtils.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusUtils.unregister(this);
        // Pausing on stop keeps audio from playing on after the screen is hidden.
        pausePlayback();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopMedia(StopMediaPlayEvent stopMediaPlayEvent) {
        pausePlayback();
    }

    @Override
    public void onClick(View v) {
        // Close and title share one branch, so tapping either one finishes the screen.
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
            case R.id.close:
            case R.id.title:
                finish();
                break;
            case R.id.play_button:
                togglePlayback();
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void showDeleteDialog() {
        if (mediaRecord != null && mediaRecord.getAttachment() != null) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.delete_message), getString(R.string.delete_media_message_tips), getString(R.string.delete), getString(R.string.cancel));
            confirmDialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.background_theme_color));
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {

                }

                // Runs the deletion and reports the result through the emitter. A missing
                // attachment ends in onError, so the activity finishes without RESULT_DELETED.
                private void deleteMessage(FlowableEmitter e) throws Exception {
                    if (mediaRecord.getAttachment() == null) {
                        e.onError(new Throwable());
                        return;
                    }
                    MmsDatabase mmsDatabase = DatabaseFactory.getMmsDatabase(PreviewAudioActivity.this);
                    List<String> uuid = new ArrayList<>();
                    // Looks up the message uuid by the attachment's mms id and keeps only the
                    // first row's msg_uuid; with no row the list stays empty and no linked-device
                    // job is queued.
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
                        ApplicationContext.getInstance().getJobManager().add(new MultiDeviceOperationUpdataJob(PreviewAudioActivity.this,
                                new OperationMessage().deleteMessage(mediaRecord.getAddress().serialize(), uuid)));
                    }
                    e.onComplete();
                }

                @Override
                public void onConfirm() {

                    // The emitter never sends items and only completes or fails, so the
                    // backpressure strategy has no effect; the work runs on the io scheduler and
                    // the result arrives on the main thread, where setResult and finish are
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
     * The sender name and id for the relay come from the first source that applies: the chat item
     * if it has a non-empty account id, then the local profile for an outgoing message, then the
     * recipient at the record's address; if none applies, both stay null.
     */
    public final void forward() {
        if (mediaRecord != null) {
            ForwardMessage forwardMessage = new ForwardMessage();
            // A raw list holding the single ForwardMessage built below, handed to forwardMessages.
            List infoList = new ArrayList<>();

            ChatItemEntry chatItemEntry = DatabaseFactory.getChatItemDatabase(ApplicationContext.getInstance()).getChatItemEntry(mediaRecord.chatItemId);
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
            // True for any transfer state other than done, so attachments that are pending, failed
            // or expired all count as not downloaded.
            forwardMessage.setHasUndownAttachments(mediaRecord.getAttachment().getTransferState() != Attachment.TRANSFER_PROGRESS_DONE);
            // A slide deck is attached only when the chat item is a media mms record; otherwise
            // the ForwardMessage has none.
            if (chatItemEntry instanceof MediaMmsMessageRecord) {
                forwardMessage.setSlideDeck(((MediaMmsMessageRecord) chatItemEntry).getSlideDeck());
            }

            // transfer state 4: the attachment failed, so it is sent again as a new message
            if (mediaRecord.getDatabaseAttachment().getTransferState() == Attachment.TRANSFER_PROGRESS_EXPIRED) {
                forwardMessage.setAsNewMessage(true);
                // The cancel button is hidden, so the dialog only offers confirm; a confirm
                // forwards with false as the last argument, while the normal path below passes
                // true.
                ConfirmDialog confirmDialog = new ConfirmDialog(this,getString(R.string.check_is_forward_failed_message),getString(R.string.confirm_wfb),getString(R.string.cancel));
                confirmDialog.hideCancel();
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        ContactShareUtils.forwardMessages(PreviewAudioActivity.this, mediaRecord.getAddress().serialize(), infoList, false);

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.show();

            }else {
                ContactShareUtils.forwardMessages(this, mediaRecord.getAddress().serialize(), infoList, true);
            }

        } else {
            // Shown when no record was loaded, since there is nothing to build a ForwardMessage
            // from.
            ToastUtil.showToast(this,R.string.not_support_forward_format);
        }
    }

    public final void bindSenderAndDate() {
        String date;

        // A date of zero or less counts as unknown and shows the not_know string.
        if (mediaRecord.getDate() > 0) {
            // java.sql.Date extends java.util.Date, so the locale-aware date format accepts it
            // directly.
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
            // Incoming messages with an address show the recipient's short name, formatted by
            // Constant.formatDisplayName; messages without an address show an empty sender.
            senderView.setText(Constant.formatDisplayName(recipient.toShortString()));
        } else {
            senderView.setText("");
        }
    }

    public final void setupPlayer() {
        // Precondition: the "bundle_slide" extra must be present, since the next line dereferences
        // the record without a null check.
        mediaRecord = getIntent().getParcelableExtra("bundle_slide");

        // The forward button is hidden for voice notes, so only plain audio files can be forwarded
        // from here.
        if ((mediaRecord).getAttachment().isVoiceNote()) {
            findViewById(R.id.forward).setVisibility(View.GONE);
        }

        // The attachment is converted through ImageCompressor.toAttachment and cast to Attachment2
        // to get its file name, content type and voice duration.
        Attachment2 audio = (Attachment2) ImageCompressor.toAttachment(context, mediaRecord.getAttachment());
        String fileName = audio.getFileName().orNull();

        // An empty name falls back to the generic audio message label; a name without a dot gets
        // the subtype of the content type, so "recording" with "audio/mp4" becomes
        // "recording.mp4".
        if (TextUtils.isEmpty(fileName)) {
            fileName = context.getString(R.string.service_audio_message);
        } else if (!fileName.contains(".")) {
            fileName = fileName + "." + getLastPathSegment(audio.getContentType());
        }

        fileNameView.setText(fileName);
        // The position label starts at 00:00 before any progress arrives.
        showPosition(0);

        // rounded up to whole seconds
        long duration = (long) Math.ceil(audio.getVoiceDuration() / 1000.0) * 1000;

        // mm:ss in UTC formats a millisecond count as elapsed time rather than a clock time;
        // 65,400 ms rounds up to 66,000 and shows "01:06". Only minutes and seconds appear, so any
        // hours are not shown.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        durationView.setText(sdf.format(duration));

        // The player reports progress, start and stop through this listener, which keeps the
        // button, bar, labels and shared fields in step.
        audioPlayer = AudioPlayer.create(context, audio, new AudioPlayer.AudioPlayerListener() {
            @Override
            public void onProgress(double currentProgress, long currentPosition) {
                PreviewAudioActivity.this.playProgress = currentProgress;
                // The fraction is scaled to the bar's range and floored; 0.257 with a max of 100
                // gives 25.
                int seekTo = (int) Math.floor(currentProgress * seekBar.getMax());
                seekBar.setProgress(seekTo);
                showPosition(currentPosition);
            }

            @Override
            public void onStart() {
                playButton.setSelected(true);
                playing = true;
            }

            @Override
            public void onStop() {
                playButton.setSelected(false);
                playing = false;

                // stopped at (or near) the end: rewind to the start
                if ((seekBar.getProgress() + 5) >= seekBar.getMax()) {
                    // The rewind applies when the bar is within 5 steps of the end: with a max of
                    // 100, a progress of 95 gives 100 >= 100. Calling onProgress(0, 0) resets
                    // playProgress, the bar and the position label, so the next play starts from
                    // the beginning.
                    onProgress(0, 0);
                }
            }
        });

        // Dragging pauses the player, and releasing resumes it at getPlaybackPosition; touches
        // that findViews consumes never reach this listener.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (PreviewAudioActivity.this.audioPlayer != null) {
                    PreviewAudioActivity.this.audioPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (PreviewAudioActivity.this.audioPlayer != null) {
                        // Resumes from playProgress, or from 0 when the bar is at its start.
                        PreviewAudioActivity.this.audioPlayer.play(getPlaybackPosition());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // A headset play/stop press toggles playback just as a click on the play button does;
        // onDestroy unregisters the controller.
        headsetController = new HeadsetController(getApplicationContext(), new HeadsetController.HeadsetListener() {
            @Override
            public void onPlayStopPressed() {
                LogUtil.error("testheadset", "onPlayStopPressed 1->");
                togglePlayback();
            }
        });
    }

    /**
     * Binds the layout's views and routes clicks for close, title, forward, delete, overview and
     * play to onClick.
     */
    public final void findViews() {
        overviewView = findViewById(R.id.overview);
        deleteView = findViewById(R.id.delete);
        senderView = (TextView) findViewById(R.id.sender);
        dateView = (TextView) findViewById(R.id.date);
        fileNameView = (TextView) findViewById(R.id.audio_file_name);
        playButton = (ImageView) findViewById(R.id.play_button);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        positionView = (TextView) findViewById(R.id.position);
        durationView = (TextView) findViewById(R.id.duration);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
        findViewById(R.id.forward).setOnClickListener(this);
        deleteView.setOnClickListener(this);
        overviewView.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // the seek bar only shows progress; touches are consumed
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Returns the text after the last "/", so "audio/mpeg" gives "mpeg"; null or empty input gives
     * "", and so does "/" alone, because split drops trailing empty strings and returns an empty
     * array.
     */
    public final String getLastPathSegment(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return "";
        }

        String[] pieces = contentType.split("/");

        if (pieces.length == 0) {
            return "";
        }

        return pieces[pieces.length - 1];
    }

    /**
     * Returns 0 when the bar is at its start or has no range, which covers the rewind done by the
     * player's onStop; otherwise it returns the last reported fraction.
     */
    public final double getPlaybackPosition() {
        if (seekBar.getProgress() <= 0 || seekBar.getMax() <= 0) {
            return 0;
        }

        return playProgress;
    }

    /**
     * Formats a millisecond position as mm:ss in UTC, so 83,000 shows "01:23".
     */
    public final void showPosition(long position) {
        java.util.Date date = new java.util.Date(position);
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        positionView.setText(sdf.format(date));
    }

    /**
     * Does nothing when not playing, so repeated calls from onStop and stop events do no harm.
     */
    public final void pausePlayback() {
        if (playing) {
            audioPlayer.pause();
            playButton.setSelected(false);
            playing = false;
        }
    }

    /**
     * A pause always goes ahead; a play is refused with a toast while the account is re-logging
     * in.
     */
    public final void togglePlayback() {
        if (playing) {
            audioPlayer.pause();
            playButton.setSelected(false);
            playing = false;
        } else {
            if (AccountStateManager.getInstance().isRelogining()) {
                ToastUtil.showToast(this, R.string.wating_net_config);
                return;
            }

            try {
                if (audioPlayer != null) {
                    audioPlayer.play(getPlaybackPosition());
                }

                // The button and flag are set right away, before the player's onStart callback
                // arrives.
                playButton.setSelected(true);
                playing = true;
            } catch (IOException e) {
                // If play throws, the button and flag are left as they were, so the screen still
                // shows paused.
                e.printStackTrace();
            }
        }
    }
}
