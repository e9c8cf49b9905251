/*
 * Confirmation screen after a phone number change: it shows the new number from the intent extras
 * and the number stored in preferences, each as code, a space and the rest. onCreate calls
 * initViews before initData because initData writes into those views.
 */
package com.beltadex.ant.ui.setting.myinformation.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import com.beltadex.ant.util.PreferenceUtil;

public class ChangePhoneSuccessActivity extends PassphraseRequiredActionBarActivity {
    public TextView phoneNumberView;
    public TextView countryCodeView;

    /**
     * The extra keys "phone_number" and "countryCode" are the ones initData reads back.
     */
    public static void start(Context context, String phoneNumber, String countryCode){
        Intent starter = new Intent(context, ChangePhoneSuccessActivity.class);
        starter.putExtra("phone_number", phoneNumber);
        starter.putExtra("countryCode", countryCode);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_change_phone_success);

        initViews();
        initData();
    }

    public final void initData(){
        String oldPhoneNumber = PreferenceUtil.getPhoneNumber(this);
        String newPhoneNumber = getIntent().getStringExtra("phone_number");
        String newCountryCode = getIntent().getStringExtra("countryCode");

        if(!TextUtils.isEmpty(newPhoneNumber)){
            // Example: "+447700900123" with code "+44" leaves "7700900123", shown as "+44
            // 7700900123".
            newPhoneNumber = newPhoneNumber.replace(newCountryCode, "");//减去手机号前面的国家或地区码
            phoneNumberView.setText(newCountryCode + " " + newPhoneNumber);
        }

        if(!TextUtils.isEmpty(oldPhoneNumber)){
            // The stored number and code are read from preferences and shown in countryCodeView,
            // not phoneNumberView.
            oldPhoneNumber = oldPhoneNumber.replace(PreferenceUtil.getCountryCode(this), "");//减去手机号前面的国家或地区码
            countryCodeView.setText(PreferenceUtil.getCountryCode(this) + " " + oldPhoneNumber);
        }

    }

    public final void initViews(){
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        phoneNumberView = findViewById(R.id.tv_phone_number);
        countryCodeView = findViewById(R.id.tv_country_code);

        // The back icon only finishes this screen.
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackClick(view));
    }

    private void onBackClick(View view){
        finish();
    }

}
