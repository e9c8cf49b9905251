package app.shared.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.beltadex.ant.R;
import com.beltadex.ant.WebRtcCallActivity;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.service.WebRtcCallService;
import com.beltadex.ant.ui.call.AccountStateManager;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import lib.app.main.ui.task.PermissionRequest;

/**
 * Starts a call to a recipient: asks for the microphone (and the camera for video), then starts
 * the call service and the call screen.
 */
public class CallUtils {

    /** @param callType 1 for a video call, any other value for a voice call */
    public static void startCall(Activity activity, Recipient recipient, int callType) {
        if (activity == null) {
            return;
        }
        if (AccountStateManager.getInstance().isSignedOut()) {
            ToastUtil.showToast(activity, R.string.nosign_nocall_toast);
            return;
        }
        String reason = activity.getString(callType == 1 ? R.string.request_permission_for_audio_and_video_call : R.string.request_permission_for_audio_call,
                                           Constant.formatName(recipient.toShortString()));
        String[] permissions = callType == 1
                ? new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                : new String[] {Manifest.permission.RECORD_AUDIO};
        PermissionRequest.request(activity, reason, permissions)
                .subscribe(new ResultObserver<Boolean>() {
                    @Override
                    public void onComplete() {
                        Intent serviceIntent = new Intent(activity, WebRtcCallService.class);
                        serviceIntent.setAction("CALL_OUTGOING");
                        serviceIntent.putExtra("remote_address", recipient.getAddress());
                        serviceIntent.putExtra("EXTRA_IS_VIDEO_CALL", callType);
                        activity.startService(serviceIntent);
                        Intent activityIntent = new Intent(activity, WebRtcCallActivity.class);
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activityIntent.putExtra("EXTRA_IS_VIDEO_CALL", callType);
                        if (!DatabaseFactory.getRecipientDatabase(activity).isFriend(recipient.getAddress().serialize())) {
                            activityIntent.putExtra("not_friend_hangup", true);
                        }
                        activity.startActivity(activityIntent);
                    }
                });
    }
}
