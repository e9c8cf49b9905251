/*
 * Exercises the my-QR-code screen reached from the profile hub under Robolectric: fetching and
 * drawing the code, saving it, sharing it, and changing how long it stays valid. The fetched code
 * lands in preferences as getMyCodeData, which the tests poll for and compare across fetches. The
 * validity choice is stored there too, as getQrCodeExpireTime.
 */
package com.beltadex.ant.profile;

import static com.beltadex.ant.home.HomeFlows.logInToHome;
import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.profile.ProfileFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.setting.myinformation.MyInformationActivity;
import com.beltadex.ant.ui.setting.myinformation.MyQrCodeActivity;
import com.beltadex.ant.ui.setting.settings.friend_verify.SelectQrCodeTimeActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * My QR code is fetched and drawn, saved to the gallery and shared; how long it stays
 * valid is changed, which gives a new code.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void codeShownSavedAndShared() {
        MyInformationActivity hub = openHub(logInToHome(newUser("Mia")));

        tap(hub, R.id.rl_person_qr_line);
        MyQrCodeActivity qr = next(MyQrCodeActivity.class);
        // The cached code data appears only after the fetch, and the image and expiry text are
        // checked after it.
        await("the code fetched", () -> PreferenceUtil.getMyCodeData(app()) != null);
        assertNotNull(((ImageView) qr.findViewById(R.id.img_qr_code)).getDrawable());
        assertTrue(textOf(qr, R.id.tv_expire_date).length() > 0);

        // External storage is set to mounted before saving, and the success toast is expected
        // afterwards.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(qr, R.id.cl_bottom_save);
        assertToast(R.string.contact_share_dialog_message_successful);

        tap(qr, R.id.btn_share);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and that inner intent carries
        // the PNG as an EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void validityChangedGivesANewCode() {
        MyInformationActivity hub = openHub(logInToHome(newUser("Mia")));
        tap(hub, R.id.rl_person_qr_line);
        MyQrCodeActivity qr = next(MyQrCodeActivity.class);
        // The validity row becoming enabled is used as the sign that the first code has arrived,
        // before its value is read.
        await("the code fetched", () -> qr.findViewById(R.id.tv_whole_time).isEnabled());
        String firstCode = PreferenceUtil.getMyCodeData(app()).getCode();

        tap(qr, R.id.tv_whole_time);
        SelectQrCodeTimeActivity time = next(SelectQrCodeTimeActivity.class);
        ListView options = time.findViewById(R.id.qrcode_options);
        // The position of "0" in the values array is used as the row position in the options list,
        // so the options must be listed in the same order as that array; "0" is also what the test
        // then expects saved.
        int always = java.util.Arrays.asList(app().getResources().getStringArray(R.array.qrcode_expire_options_values)).indexOf("0");
        assertTrue(options.getAdapter().getView(always, null, options).performClick());
        ShadowLooper.idleMainLooper();
        tap(time, R.id.confirm_button);
        await("the validity saved", time::isFinishing);
        assertEquals("0", PreferenceUtil.getQrCodeExpireTime(app()));

        // onResume is called by hand to make the screen fetch again after the validity changed,
        // and the wait lasts until the cached code differs from the first one.
        qr.onResume();
        await("a new code fetched", () -> PreferenceUtil.getMyCodeData(app()) != null
                && !firstCode.equals(PreferenceUtil.getMyCodeData(app()).getCode()));
        assertTrue(PreferenceUtil.getMyCodeData(app()).isForeverTime());
        // A code that never expires shows an empty expiry text.
        assertEquals("", textOf(qr, R.id.tv_expire_date));
    }
}
