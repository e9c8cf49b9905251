package com.beltadex.ant.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.database.Address;

import app.main.core.avatar.AvatarFileUtils;

/**
 * An avatar (of the user, a friend or a group, by the address in the extra "address") shown
 * large, as this device keeps it; a tap closes it.
 */
public class ShowAvatarActivity extends PassphraseRequiredActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        ImageView avatar = new ImageView(this);
        avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        avatar.setBackgroundColor(0xFF000000);
        String address = getIntent().getStringExtra("address");
        if (address != null) {
            avatar.setImageBitmap(BitmapFactory.decodeFile(
                    AvatarFileUtils.getAvatarFile(this, Address.fromSerialized(address)).getAbsolutePath()));
        }
        avatar.setOnClickListener(v -> finish());
        setContentView(avatar);
    }
}
