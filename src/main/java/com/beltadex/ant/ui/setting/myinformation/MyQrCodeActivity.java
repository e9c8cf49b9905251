/*
 * Shows the user's own QR code through QrCodeView, loading it with the current locale during setup
 * and again on every resume. The time button starts disabled, its enabled state then follows the
 * view's loading callback, and tapping it opens SelectQrCodeTimeActivity.
 */
package com.beltadex.ant.ui.setting.myinformation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.setting.settings.friend_verify.SelectQrCodeTimeActivity;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

/**
 * 我的二维码
 */
public class MyQrCodeActivity extends PassphraseRequiredActionBarActivity implements QrCodeView.LoadListener {
  private QrCodeView             qrCodeView;
  private Context context;
  private ImmersiveTitleBar titleBar;
  private View timeButton;

  @Override
  protected void onCreate(Bundle savedInstanceState, boolean ready) {
    context = this;
    setContentView(R.layout.activity_my_qr_code);
    initViews();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads the code on every resume so a locale change made elsewhere is picked up.
    qrCodeView.setData(dynamicLanguage.getCurrentLocale());
  }
  private void initViews() {
    titleBar = findViewById(R.id.title_bar);
    qrCodeView = findViewById(R.id.my_qr_code_view);
    qrCodeView.setOnLoadListener(this);
    timeButton = findViewById(R.id.tv_whole_time);
    timeButton.setEnabled(false);
    timeButton.setOnClickListener(view -> onTimeButtonClick(view));
    qrCodeView.setData(dynamicLanguage.getCurrentLocale());
  }

  @Override
  public void onLoadingChanged(boolean loading) {
    // The button's enabled state mirrors the flag as given: it is clickable while loading is true.
    timeButton.setEnabled(loading);
  }

  private void onTimeButtonClick(View view) {
    SelectQrCodeTimeActivity.start(context);
  }
}
