/*
 * Plays one audio attachment, given as a media record under "bundle_slide", with a play button, a
 * seek bar and the headset's play/stop key. initPlayer works out the file name, creates the
 * AudioPlayer and wires the seek bar and headset listeners. The player callbacks, the seek bar and
 * togglePlayback share the playing flag and progressFraction, a fraction of the whole length that
 * is scaled by the seek bar's max for display. Playback resumes from that fraction through
 * getPlaybackFraction. onDestroyView stops playback and releases every AudioPlayer.
 */
package com.beltadex.ant.ui.chatfile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltadex.ant.R;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.events.StopMediaPlayEvent;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.ui.call.AccountStateManager;
import com.beltadex.ant.mms.Attachment2;
import com.beltadex.ant.audio.AudioPlayer;
import core.shared.app.audio.HeadsetController;
import com.beltadex.ant.log.LogUtil;
import app.shared.core.util.ImageCompressor;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaPlayFragment extends Fragment implements View.OnClickListener {
    private SeekBar seekBar;
    private TextView titleView;
    private TextView fileNameView;
    private ImageView playButton;
    private AudioPlayer player;
    private Context context;
    private HeadsetController headsetListener;
    private boolean playing;
    private MediaDatabase.MediaRecord mediaRecord;
    private double progressFraction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (getArguments() != null) {
            // initPlayer reads mediaRecord without a null check, so callers must pass it under
            // "bundle_slide".
            mediaRecord = getArguments().getParcelable("bundle_slide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_player_layout, container, false);
        bindViews(view);
        initPlayer();
        EventBusUtils.register(this);
        return view;
    }

    private void initPlayer() {
        Attachment2 attachment = (Attachment2) ImageCompressor.toAttachment(context, mediaRecord.getAttachment());
        String fileName = attachment.getFileName().orNull();
        // An empty name shows the app name instead. A name without a dot gets the MIME subtype as
        // its extension, e.g. "memo" with "audio/aac" becomes "memo.aac". A name that already has
        // a dot is kept as it is.
        if (TextUtils.isEmpty(fileName)) {
            fileName = context.getString(R.string.echo_app_name);
        } else if (!fileName.contains(".")) {
            fileName = fileName + "." + getMimeSubtype(attachment.getContentType());
        }
        fileNameView.setText(fileName);
        setTimeLabel(0);

        double durationSecond = Math.ceil(attachment.getVoiceDuration() / 1000d);

        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        player = AudioPlayer.create(context, attachment, new AudioPlayer.AudioPlayerListener() {
            @Override
            public void onProgress(double progress, long millis) {
                progressFraction = progress;
                // Scales the reported fraction to the seek bar and rounds down, e.g. 0.257 with a
                // max of 100 gives position 25.
                int position = (int) Math.floor((progress * seekBar.getMax()));
                seekBar.setProgress(position);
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
                // Reset the progress once playback stopped near the end
                if (seekBar.getProgress() + 5 >= seekBar.getMax()) {
                    // This applies within 5 steps of the end, e.g. 96 of 100. The bar and
                    // progressFraction go back to 0, so the next play starts from the beginning.
                    onProgress(0, 0);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int process, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Leaves the playing flag and the button state unchanged while the user drags.
                if (player != null) player.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The dragged-to position becomes the fraction, e.g. 30 of a max of 120 gives
                // 0.25. Playback then starts from there after every drag, and a drag to 0 starts
                // from the beginning.
                progressFraction = (double) seekBar.getProgress() / seekBar.getMax();
                try {
                    if (player != null)
                        player.play(getPlaybackFraction());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        headsetListener = new HeadsetController(getContext(), new HeadsetController.HeadsetListener() {
            @Override
            public void onPlayStopPressed() {
                LogUtil.error("testheadset", "onPlayStopPressed 1->");
                // The headset key uses the same toggle as the play button.
                togglePlayback();
            }
        });
    }

    /**
     * Returns the part after the last '/', e.g. "audio/aac" gives "aac". A type without '/' comes
     * back whole, and "/" alone splits into no parts and gives an empty string.
     */
    private String getMimeSubtype(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return "";
        }

        String[] arg = mimeType.split("/");
        if (arg.length == 0) {
            return "";
        }

        return arg[arg.length - 1];
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_title);
        fileNameView = view.findViewById(R.id.tv_file_name);
        playButton = view.findViewById(R.id.btn_play_exception);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar_play);
        playButton.setOnClickListener(this);
        seekBar = view.findViewById(R.id.seek_bar_play);
    }

    private void setTimeLabel(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.format(date);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so each created view registers once and
        // unregisters once.
        EventBusUtils.unregister(this);
        stopPlayback();
        AudioPlayer.releaseAll();
        headsetListener.unregister();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopMedia(StopMediaPlayEvent event) {
        stopPlayback();
    }

    private void stopPlayback() {
        // Does nothing when not playing; unlike togglePlayback, it never starts playback.
        if (playing) {
            player.pause();
            playButton.setSelected(false);
            playing = false;
        }
    }

    private void togglePlayback() {
        if (playing) {
            player.pause();
            playButton.setSelected(false);
            playing = false;
        } else {
            // While AccountStateManager reports busy, playback is not started and the connecting
            // message is shown instead.
            if (AccountStateManager.getInstance().isBusy()) {
                ToastUtil.showToast(context, R.string.connecting);
                return;
            }
            try {
                if (player != null)
                    player.play(getPlaybackFraction());
                // The button and flag are set only after play returns, so an IOException leaves
                // both unchanged.
                playButton.setSelected(true);
                playing = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resumes from the stored fraction (the last reported or dragged-to one) only when the bar shows
     * progress; with progress 0 or max 0 it starts from the beginning.
     */
    private double getPlaybackFraction() {
        if (seekBar.getProgress() > 0 && seekBar.getMax() > 0) {
            return progressFraction;
        } else {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.btn_play_exception == vId) {
            togglePlayback();
        }
    }
}
