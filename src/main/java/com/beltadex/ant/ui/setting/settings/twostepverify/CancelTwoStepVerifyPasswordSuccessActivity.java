/*
 * Final page after two-step verification is cancelled. It registers itself with
 * FinishActivityManager when created. Slide-back and the back button are both disabled, so the
 * confirm handler, which passes 1 to finishActivities, is the only way out the code offers.
 */
package com.beltadex.ant.ui.setting.settings.twostepverify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.util.FinishActivityManager;

public class CancelTwoStepVerifyPasswordSuccessActivity extends PassphraseRequiredActionBarActivity {

  public static void launch(Context context) {
    context.startActivity(new Intent(context, CancelTwoStepVerifyPasswordSuccessActivity.class));
  }

  @Override
  public void onCreate(Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);
    FinishActivityManager.getInstance().addActivity(this);
    setContentView(R.layout.cancel_two_step_verify_password_success_view);

    initViews();
  }

  public void onClickConfirm(View view) {
    FinishActivityManager.getInstance().finishActivities(1);
  }

  @Override
  public boolean supportSlideBack() {
    // Works with the empty onBackPressed so the page cannot be swiped away.
    return false;
  }

  public final void initViews() {

  }

  // Back is disabled; the user must confirm
  @Override
  public void onBackPressed() {

  }
}
