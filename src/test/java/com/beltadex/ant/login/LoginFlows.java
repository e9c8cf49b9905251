package com.beltadex.ant.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.login.login.EditProfileActivity;
import com.beltadex.ant.login.login.login.LoginHomeActivity;
import com.beltadex.ant.login.login.login.LoginSwitchActivity;
import com.beltadex.ant.login.login.login.LoginUserEmailActivity;
import com.beltadex.ant.login.login.register.RegisterEmailVerifyCodeActivity;
import com.beltadex.ant.login.login.register.RegisterSwitchActivity;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.NewDeviceNeedVerifyException;
import org.whispersystems.signalservice.internal.push.AccountAttributes;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import common.app.core.util.PasswordEncoder;

/**
 * Drives the login and registration screens as a user does, against the server stand-in: taps,
 * typing, the screens the app opens, and the host's part (running the services the app starts,
 * letting the main looper run while the app's background work finishes).
 */
public final class LoginFlows {

    /** How long a screen may take to answer (the server is in process: it answers at once). */
    private static final long TIMEOUT_MS = 10_000;

    private static final AtomicInteger serial = new AtomicInteger();

    /** The screens the app created in this test and has not destroyed. */
    private static final List<Activity> screens = new ArrayList<>();

    /** The services the app started, to be destroyed with the screens. */
    private static final List<Service> services = new ArrayList<>();

    private LoginFlows() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each test runs on its own device, as a fresh install: a device name of its own (the server
     * counts accounts and known devices by name) and the click guard cleared (it is static, so it
     * would outlive the test's process otherwise). The screens the app creates are noted, to be
     * closed when the test ends.
     */
    public static void setUpDevice() throws Exception {
        Settings.Global.putString(app().getContentResolver(), Settings.Global.DEVICE_NAME, "test device " + unique());
        Field last = DensityUtil2.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1);
        // Each test has a data directory of its own; FileProvider keeps the paths of the first it saw.
        Field fileRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        screens.clear();
        app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { screens.add(activity); }
            @Override public void onActivityDestroyed(Activity activity) { screens.remove(activity); }
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        });
    }

    /**
     * Destroys the screens the test left open, as Android does when the app goes away. Robolectric
     * keeps them otherwise, and one still registered on the app's (static) EventBus would hear the
     * next test's events: a login home would run a second login chain whose key exchange races
     * that test's.
     */
    public static void closeScreens() {
        for (Activity screen : new ArrayList<>(screens)) {
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
        }
        // The services go too: a connection's reader left running would open its connection again
        // and act on the next test's app.
        for (Service service : services) {
            service.onDestroy();
        }
        services.clear();
        ShadowLooper.idleMainLooper();
    }

    /** A string no other test uses, for addresses on the shared server. */
    public static String unique() {
        return System.nanoTime() + "-" + serial.incrementAndGet();
    }

    public static String newEmail(String prefix) {
        return prefix + "." + unique() + "@example.com";
    }

    /** The app from its start to the login home, the privacy notice accepted. */
    public static LoginHomeActivity loginHome() {
        Activity screen = AppStart.launch();
        assertTrue("start reached " + screen, screen instanceof LoginHomeActivity);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull("privacy notice", notice);
        ((AlertDialog) notice).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return (LoginHomeActivity) screen;
    }

    /**
     * Taps Log in or Register on the login home and plays the host while its chain (domain
     * lookup, update check, key exchange) runs; returns the screen the chain opens.
     */
    public static Activity startFromLoginHome(LoginHomeActivity home, int buttonId) {
        tap(home, buttonId);
        return open(nextScreen());
    }

    public static <T extends Activity> T open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(screen, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the app opens, which has to be of the given class. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent intent = nextScreen();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** Waits until the app starts a screen, running the services it starts meanwhile. */
    public static Intent nextScreen() {
        Intent[] next = new Intent[1];
        await("a new screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        // The screen opened last is the one shown; any opened before it is behind it.
        shadowOf(app()).clearNextStartedActivities();
        return next[0];
    }

    /**
     * Lets the app work until the condition holds: the main looper runs, the services the app
     * started run, and background threads get short pauses to finish.
     */
    public static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            runStartedServices();
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app shows the message as a toast (the last tap's toasts count). */
    public static void assertToast(int messageId, Object... args) {
        String message = text(messageId, args);
        await("the toast \"" + message + "\"", () -> ShadowToast.showedToast(message));
    }

    /** True when the app has opened no screen since the last one the test followed. */
    public static boolean noNewScreen() {
        return shadowOf(app()).peekNextStartedActivity() == null;
    }

    /** The host's part for the services the app starts: each runs as Android would run it. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent().destroy();
                } else {
                    services.add(Robolectric.buildService((Class<? extends Service>) service, intent).create().startCommand(0, 1).get());
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types into a text field of the screen. */
    public static void type(Activity screen, int id, String text) {
        TextView field = screen.findViewById(id);
        assertNotNull("field " + screen.getResources().getResourceEntryName(id), field);
        field.setText(text);
    }

    public static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("view " + screen.getResources().getResourceEntryName(id), view);
        tap(view);
    }

    /**
     * A user's tap: a moment after the last one (the app drops double taps), on an enabled view.
     * Toasts shown before it are forgotten.
     */
    public static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        ShadowToast.reset();
        assertTrue(view.getResources().getResourceEntryName(view.getId()) + " is enabled", view.isEnabled());
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    public static String text(int resId, Object... args) {
        return app().getString(resId, args);
    }

    public static boolean shows(Activity screen, String text) {
        return AppStart.texts(screen.getWindow().getDecorView()).contains(text);
    }

    // ---- The paths the tests share

    /** Log in from the login home, naming the account by phone: the password screen for it. */
    public static LoginUserEmailActivity passwordScreenForPhone(String countryCode, String phone) {
        Activity login = startFromLoginHome(loginHome(), R.id.login);
        assertTrue(login instanceof LoginSwitchActivity);
        type(login, R.id.country_code, countryCode);
        type(login, R.id.phone_number, phone);
        tap(login, R.id.next);
        return next(LoginUserEmailActivity.class);
    }

    /** Log in from the login home, naming the account by email: the password screen for it. */
    public static LoginUserEmailActivity passwordScreenForEmail(String email) {
        Activity login = startFromLoginHome(loginHome(), R.id.login);
        assertTrue(login instanceof LoginSwitchActivity);
        tap(login, R.id.switch_text);
        type(login, R.id.email, email);
        tap(login, R.id.next);
        return next(LoginUserEmailActivity.class);
    }

    /** Types the password on the password screen and taps Log in. */
    public static void logIn(LoginUserEmailActivity screen, String password) {
        type(screen, R.id.login_password_edit, password);
        tap(screen, R.id.login_button);
    }

    /** Register from the login home with an email address: the screen that takes the mailed code. */
    public static RegisterEmailVerifyCodeActivity registrationCodeScreen(String email) {
        Activity chooser = startFromLoginHome(loginHome(), R.id.register);
        assertTrue(chooser instanceof RegisterSwitchActivity);
        tap(chooser, R.id.action_switch);
        type(chooser, R.id.register_email_edit, email);
        tap(chooser, R.id.submit);
        return next(RegisterEmailVerifyCodeActivity.class);
    }

    /** Registers a new account with the code mailed to the address: the profile editor it ends on. */
    public static EditProfileActivity registerWithCode(String email) {
        RegisterEmailVerifyCodeActivity codeScreen = registrationCodeScreen(email);
        type(codeScreen, R.id.vcv_vertify_code, MessagingServer.latestCode(email));
        tap(codeScreen, R.id.tv_verify);
        return next(EditProfileActivity.class);
    }

    /** A phone number of China's mobile plan that no other test uses ("+86" and 11 digits). */
    public static String newPhone() {
        return "138" + String.format(Locale.ROOT, "%08d", serial.incrementAndGet());
    }

    /**
     * Whether the password is the login password of the account (one with an email address): the
     * server lets a sign-in with it from another device past the password step, and then asks to
     * confirm that device.
     */
    public static boolean passwordOpens(String login, String password) throws IOException {
        AccountAttributes attributes = new AccountAttributes("other device secret", 1, true, null,
                "another device " + unique(), null, PasswordEncoder.encode(password), login);
        try {
            AccountManagerFactory.createAccountManager(app(), "", "").userEmailPasswordLogin(attributes);
            throw new AssertionError("signed in without confirming the new device");
        } catch (NewDeviceNeedVerifyException e) {
            return true;
        } catch (AuthorizationFailedException e) {
            return false;
        }
    }

    /** A code of the same length that is not the one sent. */
    public static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /** A PNG photo of the given size in the app's cache, as a gallery would hand one over. */
    public static File photo(int width, int height) throws IOException {
        File file = File.createTempFile("photo", ".png", app().getCacheDir());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Taps the avatar, picks the gallery (storage access granted) and picks the photo there; waits
     * until the screen has loaded it.
     */
    public static void pickAvatarFromGallery(EditProfileActivity profile, File photo) {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(profile, R.id.avatar_view);
        Dialog picker = ShadowDialog.getLatestDialog();
        tap(picker.findViewById(R.id.avatar_gallery));
        Intent gallery = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await("the picked avatar", () -> EditProfileActivity.getAvatarBytes(profile) != null);
    }

    /** The profile name the server holds for the signed-in account. */
    public static String serverProfileName() throws IOException {
        String number = PreferenceUtil.getLocalNumber(app());
        return AccountManagerFactory.createAccountManager(app()).getProfile(number).getName();
    }

    /**
     * The next screen the app opens is the home screen, and the user stays on it: the home lets a
     * signed-in user in instead of sending them on to the login home (or anywhere else).
     */
    public static AntHomeActivity homeScreen() {
        AntHomeActivity home = next(AntHomeActivity.class);
        Intent sent = shadowOf(app()).peekNextStartedActivity();
        assertNull("the home screen sent the user on to " + (sent == null ? null : sent.getComponent()), sent);
        assertFalse("the home screen closed", home.isFinishing());
        return home;
    }
}
