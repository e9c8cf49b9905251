/*
 * Shows a QR code built from a string that launch passes in. onCreate reads the extra, encode
 * turns it into a 512 by 512 black and white bitmap, and the image view shows it. If ZXing cannot
 * encode the text, the screen closes at once.
 */
package com.beltadex.ant.ui.setting.syncmessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The screen that shows the chat-history migration QR code, for the other device to scan: it
 * carries the account, the key and digest of the uploaded history and its token at the server.
 */
public class MigrateMessageQrCodeActivity extends PassphraseRequiredActionBarActivity {

    private static final String EXTRA_CONTENT = "content";
    /**
     * Side in pixels of both the QR matrix and the bitmap, so each matrix cell read in encode maps
     * to exactly one pixel.
     */
    private static final int    SIZE          = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.migrate_message_qr_code_view);
        ImageView codeView = findViewById(R.id.qr_code_view);
        try {
            codeView.setImageBitmap(encode(getIntent().getStringExtra(EXTRA_CONTENT)));
        } catch (WriterException e) {
            // Closing here leaves no blank screen when the text cannot be encoded, for example
            // when it is too long for a QR code.
            finish();
        }
    }

    public static void launch(Context context, String content) {
        Intent intent = new Intent(context, MigrateMessageQrCodeActivity.class);
        intent.putExtra(EXTRA_CONTENT, content);
        context.startActivity(intent);
    }

    private static Bitmap encode(String content) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE);
        // RGB_565 has no alpha, which a two-colour code does not need; each pixel is black for a
        // set module and white otherwise.
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.RGB_565);
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
