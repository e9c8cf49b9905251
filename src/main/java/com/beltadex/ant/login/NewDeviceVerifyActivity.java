package com.beltadex.ant.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.PreferenceUtil;

/**
 * Shown when the server wants a login from an unknown device confirmed: tells the user so and
 * opens NewDeviceVerifyEmailCodeActivity, which sends a code to the account's email address and
 * finishes the login with it. Of LoginUserEmailActivity's extras it passes on "email",
 * "phone_number", "user_name" and the encoded "password".
 */
public class NewDeviceVerifyActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that the finished login, which closes all registered screens, closes it.
        ApplicationContext.getInstance().registerActivity(this);
        setContentView(R.layout.activity_new_device_verify);

        String email = getIntent().getStringExtra("email");
        TextView tip          = findViewById(R.id.new_device_tip);
        TextView verifyButton = findViewById(R.id.verify_by_email);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        if (TextUtils.isEmpty(email)) {
            tip.setText(R.string.new_device_no_email);
            verifyButton.setEnabled(false);
            return;
        }
        tip.setText(getString(R.string.new_device_tip, email));
        verifyButton.setOnClickListener(v -> {
            if (DensityUtil2.isFastDoubleClick()) return;
            // The code screen sends its code to the email stored here.
            PreferenceUtil.setEmail(this, email);
            Intent intent = new Intent(this, NewDeviceVerifyEmailCodeActivity.class);
            intent.putExtra("email", email);
            intent.putExtra("phone_number", getIntent().getStringExtra("phone_number"));
            intent.putExtra("password", getIntent().getStringExtra("password"));
            intent.putExtra("user_name", getIntent().getStringExtra("user_name"));
            startActivity(intent);
        });
    }
}
