package com.beltadex.ant.login.login.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.signalservice.internal.util.JsonUtil;

/**
 * The server the user chooses on the login home: its name and description are stored as the
 * {@link ServerData} that the login home shows, with the app's logo, and that makes Log in and
 * Register check the server's licence.
 */
public class SetServerActivity extends BaseActionBarActivity implements View.OnClickListener {

    private EditText appNameEdit;
    private EditText appInfoEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_server);
        appNameEdit = findViewById(R.id.server_app_name);
        appInfoEdit = findViewById(R.id.server_app_info);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.save) {
            String appName = appNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(appName)) {
                ToastUtil.showToast(this, R.string.set_server_name_empty);
                return;
            }
            ServerData serverData = new ServerData(R.drawable.logo_ant, appName, appInfoEdit.getText().toString().trim());
            PreferenceUtil.setServerData(this, JsonUtil.toJson(serverData));
            finish();
        }
    }
}
