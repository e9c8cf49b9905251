/*
 * Shows a last-seen privacy screen with three mutually exclusive choices and a row that opens the
 * block list. onPreCreate runs the two delegates before onCreate inflates the layout. onCreate
 * then fills the view fields in initViews before setClickListeners attaches this activity to them.
 * Every click goes to the single onClick, which switches on the view id: a choice row ticks its
 * radio and clears the other two, the block-list row opens BlockListActivity, and the back button
 * finishes the screen.
 */
package com.beltadex.ant.ui.setting.settings.privacy;

import android.content.Intent;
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

@Deprecated
public class ShowLastTimeOnlineActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {
  /**
   * Both delegates receive this activity in onPreCreate, the theme one first and then the locale
   * one, before any layout is inflated.
   */
  public final LifecycleDelegate themeDelegate = new DefaultPreCreateHook();
  public final ActivityLifecycleHelper localeDelegate = new ActivityLifecycleHelper();
  /**
   * These view fields stay null until initViews runs inside onCreate, so nothing may touch them
   * earlier.
   */
  public ImageView backButton;
  public RadioButton everyoneRadio;
  public RadioButton contactsRadio;
  public RadioButton nobodyRadio;
  public RelativeLayout everyoneLayout;
  public RelativeLayout contactsLayout;
  public RelativeLayout nobodyLayout;
  public RelativeLayout blockListLayout;

  @Override
  public void onPreCreate() {
    themeDelegate.onCreate(this);
    localeDelegate.onCreate(this);
  }
  
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState, boolean readyListener) {
    setContentView(R.layout.activity_show_last_online);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    // Views must be looked up before listeners are set, or setClickListeners would dereference
    // null fields.
    initViews();
    setClickListeners();
  }
  
  public final void setClickListeners() {
    // The whole rows take the taps, not the radio buttons, so a tap anywhere on a row counts as a
    // choice.
    everyoneLayout.setOnClickListener(this);
    contactsLayout.setOnClickListener(this);
    nobodyLayout.setOnClickListener(this);
    blockListLayout.setOnClickListener(this);
    backButton.setOnClickListener(this);
  }
  
  public final void initViews() {
    backButton = (ImageView) findViewById(R.id.back_button);
    everyoneRadio = (RadioButton) findViewById(R.id.everyone_selected_ib);
    contactsRadio = findViewById(R.id.contacts_selected_ib);
    nobodyRadio = (RadioButton) findViewById(R.id.nobody_selected_ib);
    everyoneLayout = (RelativeLayout) findViewById(R.id.everyone_rl);
    contactsLayout = (RelativeLayout) findViewById(R.id.contacts_rl);
    nobodyLayout = (RelativeLayout) findViewById(R.id.nibody_rl);
    blockListLayout = (RelativeLayout) findViewById(R.id.blocking_conntacts_rl);
  }
  
  // The radio choices only change what is shown; nothing is saved.
  @Override
  public void onClick(View v) {
    // One listener serves five views, so the view id alone decides the action, and unknown ids
    // fall through to default and do nothing.
    switch (v.getId()) {
      case R.id.back_button:
        finish();
        break;
      case R.id.everyone_rl:
        // Each row sets all three buttons explicitly, so exactly one stays checked after any row
        // tap, for example contacts then nobody leaves only nobody checked.
        everyoneRadio.setChecked(true);
        contactsRadio.setChecked(false);
        nobodyRadio.setChecked(false);
        break;
      case R.id.contacts_rl:
        everyoneRadio.setChecked(false);
        contactsRadio.setChecked(true);
        nobodyRadio.setChecked(false);
        break;
      case R.id.nibody_rl:
        everyoneRadio.setChecked(false);
        contactsRadio.setChecked(false);
        nobodyRadio.setChecked(true);
        break;
      case R.id.blocking_conntacts_rl:
        // The block list opens on top of this screen without finishing it, so back returns here.
        Intent intent = new Intent(this, BlockListActivity.class);
        startActivity(intent);
        break;
      default:break;
    }
  }
}
