package com.beltadex.ant.login;

import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.login.login.EditProfileActivity;
import com.beltadex.ant.login.login.login.LoginHomeActivity;
import com.beltadex.ant.login.login.register.InputInviteCodeActivity;
import com.beltadex.ant.login.login.register.RegisterEmailVerifyCodeActivity;
import com.beltadex.ant.login.login.register.RegisterPhoneSetPswActivity;
import com.beltadex.ant.login.login.register.RegisterSetPasswordActivity;
import com.beltadex.ant.login.login.register.RegisterSuccessActivity;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import app.main.core.avatar.AvatarFileUtils;
import common.app.core.util.PasswordEncoder;

/**
 * Registering, from the login home's Register: the chooser, the mailed code, a typed password,
 * the profile, and the user session that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {

    private final MessagingServer server = MessagingServer.get();

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** The chooser's email page has a code mailed to the address and opens the code screen for it. */
    @Test
    public void registrationChooserMailsACode() {
        String email = newEmail("chooser");

        RegisterEmailVerifyCodeActivity codeScreen = registrationCodeScreen(email);

        assertNotNull(MessagingServer.latestCode(email));
        assertTrue(shows(codeScreen, email));
    }

    /** The mailed code registers a new account on this device, which goes on to set up its profile. */
    @Test
    public void mailedCodeRegistersANewAccount() throws Exception {
        String email = newEmail("code");

        registerWithCode(email);

        String number = PreferenceUtil.getLocalNumber(app());
        assertFalse(number.isEmpty());
        assertTrue(PreferenceUtil.isRegistrationComplete(app()));
        assertEquals(email, PreferenceUtil.getEmail(app()));
        assertEquals(number, AccountManagerFactory.createAccountManager(app()).getProfile(number).getNumber());
    }

    /** The mailed code and a typed password register the account; success screen, then the profile editor. */
    @Test
    public void registersWithTypedPassword() throws Exception {
        String email = newEmail("password");
        registrationCodeScreen(email);
        Activity setPassword = open(setPasswordIntent(email));

        enterPasswords(setPassword, "secret123", "secret123");
        Activity success = next(RegisterSuccessActivity.class);
        assertTrue(shows(success, email));
        tap(success, R.id.submit);

        next(EditProfileActivity.class);
        assertTrue(passwordOpens(email, "secret123"));
    }

    /** The new account's name and avatar are saved to the server; Next goes on to set a login password. */
    @Test
    public void profileNameAndAvatarAreSaved() throws Exception {
        EditProfileActivity profile = registerWithCode(newEmail("profile"));
        type(profile, R.id.name_input, "Alice");
        pickAvatarFromGallery(profile, photo(40, 30));
        tap(profile, R.id.next_button);

        next(RegisterPhoneSetPswActivity.class);
        assertEquals("Alice", serverProfileName());
        // Stored on the device only once the server took the upload.
        Address self = Address.fromSerialized(PreferenceUtil.getLocalNumber(app()));
        assertTrue(AvatarFileUtils.getAvatarFile(app(), self).length() > 0);
    }

    /** With the camera allowed, "take a photo" on the new account's profile opens the camera. */
    @Test
    public void profileTakePhotoOpensTheCamera() {
        EditProfileActivity profile = registerWithCode(newEmail("profile"));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(profile, R.id.avatar_view);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.avatar_take_photo));

        Intent camera = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the camera opened", camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    }

    /** A session start that finds no valid configuration (the device was signed out) goes back to the login home. */
    @Test
    public void sessionWithoutConfigGoesBackToLoginHome() {
        registerWithCode(newEmail("session"));
        server.setBanned(PreferenceUtil.getLocalNumber(app()), true);

        ApplicationContext.initUserSession();

        next(LoginHomeActivity.class);
    }

    /** Save on the new account's profile starts the user session, which lets the user in to the home screen. */
    @Test
    public void savedProfileStartsTheSessionAtHome() throws Exception {
        EditProfileActivity profile = registerWithCode(newEmail("profile"));
        type(profile, R.id.name_input, "Carol");
        tap(profile, R.id.save_button);

        homeScreen();
        assertEquals("Carol", serverProfileName());
        assertTrue(PreferenceUtil.isLoginComplete(app()));
    }

    // ---- Rules and error paths

    /**
     * Save on the profile of an account the server holds back for an invite code starts the
     * session on the invite code screen; a code taken lets it in to the home screen.
     */
    @Test
    public void savedProfileOfHeldBackAccountAsksForInviteCode() throws Exception {
        server.setInviteCodesRequired(true);
        try {
            String code = server.createInviteCode(server.registerAccount(newEmail("inviter"), null, PasswordEncoder.encode("secret123"), "phone"));
            EditProfileActivity profile = registerWithCode(newEmail("session"));
            type(profile, R.id.name_input, "Bob");
            tap(profile, R.id.save_button);

            InputInviteCodeActivity invite = next(InputInviteCodeActivity.class);
            assertEquals("Bob", serverProfileName());
            type(invite, R.id.invite_code_input, code);
            tap(invite, R.id.submit);
            homeScreen();
        } finally {
            server.setInviteCodesRequired(false);
        }
    }

    /** The phone page tells a number with an account to log in, and a free one to register by email. */
    @Test
    public void phonePageTellsWhereToGo() {
        String phone = newPhone();
        server.registerAccount(null, "+86" + phone, PasswordEncoder.encode("secret123"), "owner's phone");
        Activity chooser = startFromLoginHome(loginHome(), R.id.register);
        type(chooser, R.id.edCountryCode, "86");

        type(chooser, R.id.editRegisterPhoneNum, phone);
        tap(chooser, R.id.submit);
        assertToast(R.string.register_phone_already_registered);

        type(chooser, R.id.editRegisterPhoneNum, newPhone());
        tap(chooser, R.id.submit);
        assertToast(R.string.register_phone_by_email_only);
        assertTrue(noNewScreen());
    }

    /** A wrong mailed code registers nothing. */
    @Test
    public void wrongMailedCodeRegistersNothing() {
        String email = newEmail("code");
        RegisterEmailVerifyCodeActivity codeScreen = registrationCodeScreen(email);

        type(codeScreen, R.id.vcv_vertify_code, wrong(MessagingServer.latestCode(email)));
        tap(codeScreen, R.id.tv_verify);

        assertToast(R.string.checkName_error_alert2);
        assertTrue(noNewScreen());
        assertTrue(PreferenceUtil.getLocalNumber(app()).isEmpty());
    }

    /** The code mailed to an address that has an account logs in to that account instead of registering another; named, it goes home. */
    @Test
    public void mailedCodeForAnAccountsAddressLogsIn() {
        String email  = newEmail("code");
        String number = server.registerAccount(email, null, PasswordEncoder.encode("secret123"), "owner's phone");
        server.setProfileName(number, "Gus");
        RegisterEmailVerifyCodeActivity codeScreen = registrationCodeScreen(email);
        assertTrue(codeScreen.findViewById(R.id.tv_password_verify_account).isShown());

        type(codeScreen, R.id.vcv_vertify_code, MessagingServer.latestCode(email));
        tap(codeScreen, R.id.tv_verify);

        homeScreen();
        assertEquals(number, PreferenceUtil.getLocalNumber(app()));
    }

    /** A weak password and a mistyped confirmation are refused on the screen; an address taken meanwhile by the server. */
    @Test
    public void setPasswordRefusals() {
        String email = newEmail("password");
        registrationCodeScreen(email);
        Activity setPassword = open(setPasswordIntent(email));

        enterPasswords(setPassword, "abcdefg", "abcdefg");
        assertToast(R.string.password_limit_tip);
        enterPasswords(setPassword, "secret123", "secret124");
        assertToast(R.string.password_not_same);

        server.registerAccount(email, null, PasswordEncoder.encode("other123"), "owner's phone");
        enterPasswords(setPassword, "secret123", "secret123");
        assertToast(R.string.RegistrationActivity_unknown_error_register_failed);
        assertTrue(noNewScreen());
    }

    /** When the server refuses the profile (the account was signed out), the editor says so and stays. */
    @Test
    public void refusedProfileIsReported() {
        EditProfileActivity profile = registerWithCode(newEmail("profile"));
        server.setBanned(PreferenceUtil.getLocalNumber(app()), true);

        type(profile, R.id.name_input, "Alice");
        tap(profile, R.id.save_button);

        assertToast(R.string.a_set_profile_update_failed);
        assertTrue(noNewScreen());
    }

    /** Nothing in the app opens the set-password screen: the intent carries what its code reads, the code mailed just before. */
    private static Intent setPasswordIntent(String email) {
        return new Intent(app(), RegisterSetPasswordActivity.class)
                .putExtra("bundle_mail", email)
                .putExtra("bundle_code", MessagingServer.latestCode(email));
    }

    private static void enterPasswords(Activity setPassword, String password, String confirmation) {
        type(setPassword, R.id.password_input, password);
        type(setPassword, R.id.confirm_input, confirmation);
        tap(setPassword, R.id.submit);
    }
}
