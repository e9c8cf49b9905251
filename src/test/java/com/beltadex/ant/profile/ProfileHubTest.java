/*
 * Checks the profile hub's shown fields, the account-age picker, the name editor's length cut and
 * the avatar change, each starting from a freshly logged-in user under Robolectric. Dialog
 * contents are reached through ShadowDialog's latest dialog, and started screens through the
 * application shadow's started-activity queue. Results are fed back with receiveResult, since
 * started activities are only recorded. Outcomes are read from the views and from the in-process
 * MessagingServer.
 */
package com.beltadex.ant.profile;

import static com.beltadex.ant.home.HomeFlows.logInToHome;
import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.profile.ProfileFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.main.core.avatar.AvatarFileUtils;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.setting.myinformation.EditMyNameActivity;
import com.beltadex.ant.ui.setting.myinformation.MyInformationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile hub shows the account (name, id, phone, email, account age) and changes the
 * avatar (picked, cropped square, uploaded); the name is edited there, cut to 20 units.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileHubTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void hubShowsTheAccount() {
        User me = newUser("Mia");
        MyInformationActivity hub = openHub(logInToHome(me));

        assertEquals("Mia", textOf(hub, R.id.tv_nickname));
        assertEquals(me.number, textOf(hub, R.id.tv_account_id));
        // The hub shows the phone as "+86", a space, then the national number.
        assertEquals("+86 " + me.phone, textOf(hub, R.id.tv_phone_num_des));
        assertEquals(text(R.string.person_info_not_bind_email), textOf(hub, R.id.tv_email_status));
        // A new account shows six months as its account age before any choice is made.
        assertEquals(text(R.string.account_age_months, 6L), textOf(hub, R.id.tv_re_register));

        tap(hub, R.id.row_account_age);
        ListView months = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Picks the item at position 3 with id 3; the assertion below expects that choice to set
        // twelve months.
        months.performItemClick(months.getAdapter().getView(3, null, months), 3, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(text(R.string.account_age_months, 12L), textOf(hub, R.id.tv_re_register));
    }

    /**
     * Depth-first search of the view tree that returns the first ListView it meets, or null when
     * there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void nameIsEditedAndCutAtTwentyUnits() throws Exception {
        MyInformationActivity hub = openHub(logInToHome(newUser("Mia")));

        tap(hub, R.id.row_nickname);
        EditMyNameActivity edit = next(EditMyNameActivity.class);
        assertEquals("Mia", textOf(edit, R.id.nicknameEditText));
        // The typed name has 29 characters and the field keeps the first 20: "Mia Sophie
        // Charlotte" is 3 + 1 + 6 + 1 + 9 = 20.
        type(edit, R.id.nicknameEditText, "Mia Sophie Charlotte Andersen");
        String cut = textOf(edit, R.id.nicknameEditText);
        assertEquals("Mia Sophie Charlotte", cut);
        tap(edit, R.id.tv_save);
        // The editor finishing is taken as the sign that the save went through, before the
        // server's copy of the name is read.
        await("the name saved", edit::isFinishing);

        assertEquals(cut, serverProfileName());
        // The hub is not paused and resumed in this test, so onResume is called by hand, and the
        // shown name is expected to follow the saved one.
        hub.onResume();
        assertEquals(cut, textOf(hub, R.id.tv_nickname));
    }

    @Test
    public void avatarPickedCroppedAndUploaded() throws Exception {
        User me = newUser("Mia");
        MyInformationActivity hub = openHub(logInToHome(me));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tap(hub, R.id.iv_avatar);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.avatar_gallery));
        Intent gallery = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // The gallery chooser's result is faked with a file Uri from photo(300, 200), a non-square
        // image, so the next step has something to crop.
        shadowOf(hub).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(300, 200))));

        // The cropper (android-crop's screen) crops the photo square into the file it was given.
        Intent crop = shadowOf(app()).getNextStartedActivity();
        // The hub's next started screen must be the android-crop activity.
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop activity is only recorded, not run, so the test writes a 200 by 200 PNG into
        // the output path the hub passed and returns that Uri itself.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
        shadowOf(hub).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        assertToast(R.string.change_avatar_success);
        // Success means a non-empty local avatar file for the account's address and an avatar held
        // by the server.
        assertTrue(AvatarFileUtils.getAvatarFile(app(), Address.fromSerialized(me.number)).length() > 0);
        assertTrue(MessagingServer.get().hasAvatar(me.number));
    }
}
