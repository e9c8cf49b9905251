/*
 * Developer settings screen with two feature switches stored in preferences and a row that clears
 * the data repository's cache. onCreate binds the views, loads each switch from its stored value,
 * and then attaches this activity as the single click handler for all three rows, telling them
 * apart by view id.
 */
package com.beltadex.ant.ui.setting.aboutme;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import com.beltadex.ant.sticker.data.DataRepository;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

public class DeveloperActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

  private static final String TAG = DeveloperActivity.class.getSimpleName();

  private final ActivityLifecycleHelper lockHelper = new ActivityLifecycleHelper();

  private Context selfContext;

  private RelativeLayout firstRow;
  private RelativeLayout secondRow;
  private RelativeLayout clearRow;

  private Switch firstSwitch;
  private Switch secondSwitch;

  @Override
  public void onClick(View v) {
    // The whole row acts as the toggle: the new value is the opposite of the switch's current
    // state, and it is saved first and then shown on the switch so both stay equal.
    switch (v.getId()) {
      case R.id.developer_rl_first_feature:
        boolean firstEnabled = !firstSwitch.isChecked();
        PreferenceUtil.setFirstSwitchEnabled(this, firstEnabled);
        firstSwitch.setChecked(firstEnabled);
        break;
      case R.id.developer_rl_second_feature:
        boolean secondEnabled = !secondSwitch.isChecked();
        PreferenceUtil.setSecondSwitchEnabled(this, secondEnabled);
        secondSwitch.setChecked(secondEnabled);
        break;
      case R.id.developer_rl_clear:
        // The cache is cleared before the toast appears, so the message follows the call.
        DataRepository.clearCache();
        ToastUtil.showToast(this, R.string.DeveloperActivity_clear_success);
        break;
    }
  }

  private void onBackClicked(View view) {
    finish();
  }

  private void initClickListeners() {
    firstRow.setOnClickListener(this);
    secondRow.setOnClickListener(this);
    clearRow.setOnClickListener(this);
  }

  private void loadSwitchStates() {
    // The switches start from the stored values, so the screen opens in its saved state.
    firstSwitch.setChecked(PreferenceUtil.isFirstSwitchEnabled(this));
    secondSwitch.setChecked(PreferenceUtil.isSecondSwitchEnabled(this));
  }

  private void bindViews() {
    firstRow = findViewById(R.id.developer_rl_first_feature);
    secondRow = findViewById(R.id.developer_rl_second_feature);
    firstSwitch = findViewById(R.id.developer_sc_first_feature);
    secondSwitch = findViewById(R.id.developer_sc_second_feature);
    clearRow = findViewById(R.id.developer_rl_clear);
    ImmersiveTitleBar titleBar = findViewById(R.id.title_bar);
    titleBar.setBackClickListener(this::onBackClicked);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);
    selfContext = this;
    setContentView(R.layout.activity_developer);
    // Binding must run first, because loading the states and setting the listeners both use the
    // fields it fills.
    bindViews();
    loadSwitchStates();
    initClickListeners();
  }

  @Override
  protected void onPreCreate() {
    lockHelper.attach(this);
  }

}
