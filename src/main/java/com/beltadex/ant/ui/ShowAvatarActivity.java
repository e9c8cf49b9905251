package com.beltadex.ant.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.database.Address;

import app.main.core.avatar.AvatarFileUtils;

/**
 * The avatar of the address given (extra "address") over the whole screen; a tap closes it.
 */
public class ShowAvatarActivity extends PassphraseRequiredActionBarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> finish());
        setContentView(image);
        String address = getIntent().getStringExtra("address");
        if (address != null) {
            Bitmap avatar = BitmapFactory.decodeFile(AvatarFileUtils.getAvatarFile(this, Address.fromSerialized(address)).getPath());
            image.setImageBitmap(avatar);
        }
    }
}
