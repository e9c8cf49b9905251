package com.beltadex.ant.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.beans.MigrateCodeResult;
import com.beltadex.ant.events.JoinGroupEvent;
import com.beltadex.ant.ui.setting.syncmessage.MigrateMessageCodeActivity;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.JoinGroupUtils;
import com.beltadex.ant.util.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.Collections;

/**
 * Reads a QR code. The camera is a device that is not here: the code is read from a picture picked
 * from the gallery. A group invite link (…/g/join/&lt;hash&gt;) is joined as a tapped link is
 * (JoinGroupEvent); another device's chat-history code (ant://migrateMessages?…) is checked on
 * MigrateMessageCodeActivity; any other text is shown. The text goes back to the caller as the
 * result (extra "result").
 */
public class ScanActivity extends BaseActionBarActivity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        findViewById(R.id.scan_album).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String text = decode(data.getData());
            if (text == null) {
                ToastUtil.showToast(this, R.string.scan_no_qr_code);
            } else {
                onScanned(text);
            }
        }
    }

    private String decode(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(source));
            try {
                return new QRCodeReader().decode(image).getText();
            } catch (ReaderException e) {
                // The finder misses some codes; a picture that holds only the code is read as such.
                return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void onScanned(String text) {
        int join = text.indexOf("/g/join/");
        MigrateCodeResult migration = MigrateCodeResult.fromContent(text);
        if (join != -1) {
            EventBusUtils.post(new JoinGroupEvent(text.substring(join + "/g/join/".length()), null, JoinGroupUtils.Type.LINK));
        } else if (migration != null) {
            MigrateMessageCodeActivity.launch(this, migration);
        } else {
            ToastUtil.showToast(this, text);
        }
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }
}
