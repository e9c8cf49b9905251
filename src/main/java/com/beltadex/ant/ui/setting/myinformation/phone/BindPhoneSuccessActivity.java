/*
 * Shows the newly bound number passed in by launchWithNumber, written as the country code, a
 * space, then the remaining digits. Tapping the back image closes the screen.
 */
package com.beltadex.ant.ui.setting.myinformation.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

public class BindPhoneSuccessActivity extends PassphraseRequiredActionBarActivity {

    private TextView phoneNumberView;


    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.bind_phone_success);
        initViews();
        initData();
    }

    private void initData() {
        String phoneNumber = getIntent().getStringExtra("phone_number");
        String countryCode = getIntent().getStringExtra("country_code");
        if (!TextUtils.isEmpty(phoneNumber)){
            // For example, number "+8612345" and code "+86" are shown as "+86 12345". replace
            // removes every occurrence of the code, not just the leading one.
            if (phoneNumber.contains(countryCode)){
                phoneNumber = countryCode+" "+phoneNumber.replace(countryCode,"");
            }

            phoneNumberView.setText(phoneNumber);
        }
    }

    private void initViews() {
        phoneNumberView = findViewById(R.id.text_phone_number);
        findViewById(R.id.imageview_change_back).setOnClickListener(v -> onCloseClicked(v));
    }

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * The number and code travel as string extras and are read back in initData.
     */
    public static void launchWithNumber(Context context,String phoneNumber,String countryCode){
        Intent intent = new Intent(context, BindPhoneSuccessActivity.class);
        intent.putExtra("phone_number",phoneNumber);
        intent.putExtra("country_code",countryCode);
        context.startActivity(intent);
    }

}
