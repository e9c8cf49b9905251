/*
 * Presents three mutually exclusive choices (everyone, contacts, nobody) as row layouts, each
 * paired with a radio button, plus a back button that closes the screen. Setup in onCreate runs in
 * a fixed order: inflate the layout, install the toolbar, look up the views, then attach the click
 * listeners. All clicks go through the single onClick switch on the view id. The chosen option is
 * held only in the radio buttons' checked state.
 */
package com.beltadex.ant.ui.setting.settings.privacy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.DefaultPreCreateHook;
import com.beltadex.ant.util.LifecycleDelegate;

/**
 * 谁能邀请我
 */
@Deprecated
public class AllowOthersInviteMeActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    public final LifecycleDelegate lockHelper         = new DefaultPreCreateHook();
    public final ActivityLifecycleHelper   privacyHelper      = new ActivityLifecycleHelper();   // 自定义生命周期

    public ImageView backButton;

    public RelativeLayout everyoneLayout,contactsLayout,nobodyLayout;

    public RadioButton everyoneRadio,contactsRadio,nobodyRadio;


    /**
     * Both helpers run before onCreate, in a fixed order with lockHelper first.
     */
    @Override
    public void onPreCreate() {
        //调用自定义生命周期
        lockHelper.onCreate(this);
        privacyHelper.onCreate(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_allow_others_invite_me);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        findViews();
        setListeners();

    }

    public final void setListeners() {
        everyoneLayout.setOnClickListener(this);
        contactsLayout.setOnClickListener(this);
        nobodyLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);
    }

    /**
     * Has to run before setListeners, which dereferences the layout and back-button fields and
     * would throw a NullPointerException while they are still null.
     */
    public final void findViews() {
        backButton = (ImageView) findViewById(R.id.back_button);

        everyoneRadio = findViewById(R.id.everyone_radio);
        contactsRadio = findViewById(R.id.contacts_radio);
        nobodyRadio = findViewById(R.id.nobody_radio);

        everyoneLayout = findViewById(R.id.everyone_layout);
        contactsLayout = findViewById(R.id.contacts_layout);
        nobodyLayout = findViewById(R.id.nobody_layout);

    }

    @Override
    public void onClick(View v) {
        // Each row click sets all three radios explicitly, so exactly one stays checked whichever
        // row was tapped before. Ids not listed here are ignored.
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.everyone_layout:
                everyoneRadio.setChecked(true);
                contactsRadio.setChecked(false);
                nobodyRadio.setChecked(false);
                break;
            case R.id.contacts_layout:
                everyoneRadio.setChecked(false);
                contactsRadio.setChecked(true);
                nobodyRadio.setChecked(false);
                break;
            case R.id.nobody_layout:
                everyoneRadio.setChecked(false);
                contactsRadio.setChecked(false);
                nobodyRadio.setChecked(true);
                break;
        }
    }
}
