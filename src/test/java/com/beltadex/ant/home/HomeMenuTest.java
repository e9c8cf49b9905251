package com.beltadex.ant.home;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.PopupWindow;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.setting.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** J29: the home screen's top-right menu: create a group, scan a QR code, add a friend. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void scanReadsTheCodeFromAPicture() throws Exception {
        AntHomeActivity home = logInToHome(newUser("Alice"));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = next(ScanActivity.class, menu(home, R.id.scan));

        tap(scan, R.id.scan_album);
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPicture("hello from a QR code")));
        await("the code shown", () -> ShadowToast.showedToast("hello from a QR code"));
        assertEquals("hello from a QR code", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }

    /** Opens the options popup from the title bar and taps the entry; returns the screen it starts. */
    static Intent menu(AntHomeActivity home, int entryId) {
        tap(home, R.id.me_title_bar_lay);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        tap(popup.getContentView().findViewById(entryId));
        return nextScreen();
    }

    static <T extends Activity> T next(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    private static Uri qrPicture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        File file = new File(app().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
