package com.beltadex.ant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android does: the Application from the manifest, then the launcher
 * intent, then every screen the app itself opens from there. Prints each screen and the texts it
 * shows. Run it with the README's start command (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        int failures = new JUnitCore().run(AppStart.class).getFailureCount();
        System.exit(failures == 0 ? 0 : 1);
    }

    /** Launches the launcher activity and follows the screens it opens; returns the last one. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return follow(launcher);
    }

    /** Opens the screen of the intent, prints it, and goes on with each screen it starts. */
    public static Activity follow(Intent intent) {
        Activity activity = null;
        while (intent != null && intent.getComponent() != null) {
            try {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // As Android does, a screen that finishes in onCreate is not started or resumed.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
                activity = controller.get();
                if (!activity.isFinishing()) controller.start().postCreate(null).resume().visible();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
            System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
            for (String text : texts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog:");
                for (String text : texts(dialog.getWindow().getDecorView())) {
                    System.out.println("    " + text);
                }
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    @Test
    public void start() {
        launch();
    }
}
