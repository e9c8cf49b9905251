/*
 * Builds a permission request, may show a rationale dialog, and asks the system under a request
 * code. The request is kept in a static map keyed by that code until the activity forwards the
 * result. The result is then reduced to granted or denied, and the matching callback runs. Codes
 * cycle from 1000 to 9999, and the map is guarded by its own lock.
 */
package app.ant.core.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions and runs a callback with the answer:
 * <pre>
 * PermissionHelper.with(activity).permissions(CAMERA).withCallbacks()
 *         .rationale(text).onGranted(...).onDenied(...).request();
 * </pre>
 * The activity passes its onRequestPermissionsResult on to
 * {@link #onRequestPermissionsResult(Activity, int, String[], int[])}.
 */
public class PermissionHelper {

    private static final int FIRST_REQUEST_CODE = 1000;
    private static final int LAST_REQUEST_CODE = 9999;

    /**
     * Requests wait here, keyed by request code, until onRequestPermissionsResult removes them.
     */
    private static final Map<Integer, Request> pending = new HashMap<>();
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Hands the system's answer to the request that asked; other request codes are ignored. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Request request;
        synchronized (pending) {
            // Removing the entry means a second result for the same code is ignored.
            request = pending.remove(requestCode);
        }
        if (request == null) {
            return;
        }
        // An empty grantResults counts as denied. Otherwise one denied permission denies the whole
        // request, so {GRANTED, DENIED} gives false.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        request.report(allGranted);
    }

    public static class Request {

        private final Activity activity;
        /**
         * With no permissions set, request() finds nothing missing and reports granted at once.
         */
        private String[] permissions = new String[0];
        private boolean skipGranted;
        private String rationale;
        private Runnable onGranted;
        private Runnable onDenied;

        private Request(Activity activity) {
            this.activity = activity;
        }

        public Request permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * The answer goes to the onGranted / onDenied callbacks, and only the permissions not
         * granted yet are asked for: when all are granted already, onGranted runs at once.
         */
        public Request withCallbacks() {
            this.skipGranted = true;
            return this;
        }

        /** Shown in a dialog before the system asks, to say why the app needs the permissions. */
        public Request rationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Request onGranted(Runnable onGranted) {
            this.onGranted = onGranted;
            return this;
        }

        public Request onDenied(Runnable onDenied) {
            this.onDenied = onDenied;
            return this;
        }

        public void request() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                // Without withCallbacks, every listed permission is asked for, granted or not.
                if (!skipGranted || !isPermissionGranted(activity, permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                report(true);
                return;
            }
            String[] toAsk = missing.toArray(new String[0]);
            if (rationale != null) {
                // The dialog can't be dismissed with back or an outside tap, so the user must
                // choose: OK asks the system, and cancel reports denied without asking.
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> ask(toAsk))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> report(false))
                        .setCancelable(false)
                        .show();
            } else {
                ask(toAsk);
            }
        }

        private void ask(String[] toAsk) {
            int requestCode;
            synchronized (pending) {
                requestCode = nextRequestCode;
                // Example: after 9999 the next code is 1000 again, so codes stay four digits.
                nextRequestCode = nextRequestCode == LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : nextRequestCode + 1;
                // The request is registered before the system is asked, so the result that comes
                // back finds it.
                pending.put(requestCode, this);
            }
            ActivityCompat.requestPermissions(activity, toAsk, requestCode);
        }

        private void report(boolean granted) {
            // If no callback is set for the answer, nothing runs.
            Runnable callback = granted ? onGranted : onDenied;
            if (callback != null) {
                callback.run();
            }
        }
    }
}
