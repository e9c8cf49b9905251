package lib.app.main.permission;

import android.content.Context;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Asks for runtime permissions and runs an action once all of them are granted:
 * {@code PermissionUtil.with(activity).permissions(...).onGranted(action).start()}. The activity
 * forwards its onRequestPermissionsResult to {@link #handleResult}.
 */
public class PermissionUtil {

    private static final int REQUEST_CODE = 0x7E57;

    /** The request waiting for an answer, per activity. */
    private static final Map<Activity, Request> pending = new WeakHashMap<>();
    /** Activities whose user turned a request down; they are not asked again. */
    private static final Map<Activity, Boolean> refused = new WeakHashMap<>();

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /** Runs the waiting request's action when every permission it asked for was granted. */
    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Request request = pending.remove(activity);
        if (request == null || permissions.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!isObsolete(permissions[i])) {
                    refused.put(activity, true);
                    return;
                }
            }
        }
        request.grant();
    }

    /**
     * Shared storage permissions are no longer granted from Android 13 on (apps use their own
     * storage and the media pickers), so they do not hold a request back there.
     */
    private static boolean isObsolete(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission));
    }

    public static class Request {
        private final Activity activity;
        private String[] permissions = new String[0];
        private boolean rationale;
        private String rationaleMessage;
        private int rationaleIcon;
        private Runnable onGranted;

        private Request(Activity activity) {
            this.activity = activity;
        }

        public Request permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Explains the request first when the user has already turned it down once. */
        public Request rationale() {
            this.rationale = true;
            return this;
        }

        public Request rationaleMessage(String message, int iconResId) {
            this.rationaleMessage = message;
            this.rationaleIcon = iconResId;
            return this;
        }

        public Request onGranted(Runnable onGranted) {
            this.onGranted = onGranted;
            return this;
        }

        public void start() {
            List<String> missing = new ArrayList<>();
            boolean explain = false;
            for (String permission : permissions) {
                if (!isObsolete(permission)
                        && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                    explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                }
            }
            if (missing.isEmpty()) {
                grant();
                return;
            }
            // Asking again while a request is open or after a refusal would ask on every resume.
            if (pending.containsKey(activity) || refused.containsKey(activity)) {
                return;
            }
            String[] toRequest = missing.toArray(new String[0]);
            if (rationale && explain && rationaleMessage != null) {
                new AlertDialog.Builder(activity)
                        .setIcon(rationaleIcon)
                        .setMessage(rationaleMessage)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> request(toRequest))
                        .show();
            } else {
                request(toRequest);
            }
        }

        private void request(String[] toRequest) {
            pending.put(activity, this);
            ActivityCompat.requestPermissions(activity, toRequest, REQUEST_CODE);
        }

        private void grant() {
            if (onGranted != null) {
                onGranted.run();
            }
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether every one of the permissions is granted. */
    public static boolean hasAll(android.content.Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
