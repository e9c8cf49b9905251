/*
 * Hosts the first step of password recovery and lets the user toggle between a phone fragment and
 * an email fragment in one container. currentTab and currentFragment track the active side. The
 * show*Tab methods only update that state and the toggle label, so each caller must commit the
 * fragment transaction afterwards. The Next button is debounced and hands the work to the active
 * fragment's refreshContent. Fragments report back through onSwitchResult, which enables or
 * disables Next.
 */
package com.beltadex.ant.login.login.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.login.login.BaseSwitchFragment;

import com.beltadex.ant.util.DensityUtil2;

/**
 * 找回密码 
 */
public class PswSwitchActivity extends BaseActionBarActivity implements View.OnClickListener, BaseSwitchFragment.SwitchListener {

	private TextView       switchText;
	private TextView       nextView;
	private BaseSwitchFragment currentFragment;
	private BaseSwitchFragment phoneFragment;
	private BaseSwitchFragment emailFragment;
	/**
	 * 0 means the phone tab and 1 the email tab; as an unset int field it starts at 0, so the
	 * phone tab opens first.
	 */
	private int            currentTab;


    public static void start(Context context) {
        context.startActivity(new Intent(context, PswSwitchActivity.class));
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext.getInstance().registerActivity(this);
		setContentView(R.layout.password_switch_activity);
		initViews();
		initFragments();
	}

	private void initFragments() {
		phoneFragment = new PswPhoneFragment();
		emailFragment = new PswEmailFragment();
		phoneFragment.setListener(this);
		emailFragment.setListener(this);

        Bundle bundle = new Bundle();
		// Only the phone fragment is given the current locale, under the key "locale_extra".
		if (currentTab == 0) {
			bundle.putSerializable("locale_extra", dynamicLanguage.getCurrentLocale());
			showPhoneTab();
		} else {
			showEmailTab();
		}

		// Arguments go only to the first fragment added. Both fragment instances are kept and
		// reused by later replace calls, so they are never recreated on a switch.
		currentFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.switch_content, currentFragment).commitNowAllowingStateLoss();
	}

	private void initViews() {
		switchText = findViewById(R.id.switch_text);
		nextView = findViewById(R.id.psw_switch_next_btn);
		switchText.setOnClickListener(this);
		nextView.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	private void showPhoneTab() {
		currentTab = 0;
		currentFragment = phoneFragment;
		switchText.setText(R.string.switch_email_tip);
	}

	private void showEmailTab() {
		currentTab = 1;
		currentFragment = emailFragment;
		switchText.setText(R.string.switch_mobile_tip);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Flips the tab state, then swaps the container's fragment with fade animations; the two
		// fragments themselves stay alive across switches.
		if (id == R.id.switch_text) {
			if (currentTab == 0) {
				showEmailTab();
			} else {
				showPhoneTab();
            }
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out, R.anim.fragment_fade_out_anim, R.anim.fragment_fade_in_anim)
					.replace(R.id.switch_content, currentFragment).commitNowAllowingStateLoss();
        } else if(id == R.id.back) {
			finish();
		} else if (id == R.id.psw_switch_next_btn) {
			// Drops a tap that comes too soon after the last one, so refreshContent is not run
			// twice.
			if (DensityUtil2.isFastDoubleClick()) {
                return;
            }
			currentFragment.refreshContent();
		}
	}

	@Override
	public void onSwitchResult(boolean success) {
		// Whichever fragment is showing decides, through this callback, whether Next can be
		// pressed.
		nextView.setEnabled(success);
	}
}
