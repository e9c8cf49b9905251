package lib.app.main.ui.task;

import android.app.Activity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import lib.app.main.permission.PermissionUtil;

/**
 * Asks for runtime permissions, explaining why first when the user turned them down before. The
 * returned flow completes once every permission is granted; a refusal leaves it open.
 */
public class PermissionRequest {

    public static Flowable<Boolean> request(Activity activity, String reason, String... permissions) {
        return Flowable.create(emitter -> PermissionUtil.with(activity)
                                                        .permissions(permissions)
                                                        .rationale()
                                                        .rationaleMessage(reason, 0)
                                                        .onGranted(emitter::onComplete)
                                                        .start(),
                               BackpressureStrategy.LATEST);
    }
}
