/*
 * Shows the same QrCodeView as a dialog over the current activity, opened through showQrCodeDialog
 * with the framework fragment manager under the tag "qrcode". onGetLayoutInflater sets up the
 * dialog and supplies an inflater from InflaterProvider, which onDestroy releases; onCreateView
 * routes the view's close callback to dismiss. onResume loads the code with the host's locale, and
 * onStart makes the window transparent and nearly screen-wide.
 */
package com.beltadex.ant.ui.setting.myinformation;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;

import ui.kit.base.res.layout.InflaterProvider;

import app.base.core.util.DensityUtil;

public class QrCodeFragment extends DialogFragment {
  private QrCodeView qrCodeView;
  public static void showQrCodeDialog(FragmentActivity activity) {
    QrCodeFragment buyStickersDialog = new QrCodeFragment();
    buyStickersDialog.show(activity.getFragmentManager(), "qrcode");
  }
  private InflaterProvider inflaterProvider;

  private void bindViews(View view) {
    qrCodeView = view.findViewById(R.id.my_qr_code_view);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // Inflates into the dialog's container, after onGetLayoutInflater has already configured the
    // dialog.
    View view = inflater.inflate(R.layout.fragment_qr_code, container);
    bindViews(view);
    qrCodeView.setQrCodeViewClose(new QrCodeView.CloseListener() {
      @Override
      public void close() {
        QrCodeFragment.this.dismiss();
      }
    });
    return view;
  }

  @Override
  public void onDestroy() {
    if (inflaterProvider != null) {
      inflaterProvider.destroy();
    }
    super.onDestroy();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState){
    super.onGetLayoutInflater(savedInstanceState);
    // The no-title feature is requested here because Android requires window features to be
    // requested before the dialog's content is set.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
    getDialog().setCancelable(true); // 可以用“返回键”取消
    getDialog().setCanceledOnTouchOutside(true); // 点击空白区域可以关闭对话框
    // The provider is kept in a field so onDestroy can release it.
    inflaterProvider = InflaterProvider.from(getActivity());
    return inflaterProvider.getInflater();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Data loads only when the host is a BaseActionBarActivity, since the locale comes from its
    // getDynamicLanguage; any other host leaves the view empty.
    if(getActivity() instanceof BaseActionBarActivity){
      BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
      qrCodeView.setData(activity.getDynamicLanguage().getCurrentLocale());
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    Window window = getDialog().getWindow();
    // Without a window there is nothing to size, so the defaults stay.
    if (window == null) {
      return;
    }
    DisplayMetrics dm = new DisplayMetrics();
    window.getWindowManager().getDefaultDisplay().getMetrics(dm);
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    WindowManager.LayoutParams lp = window.getAttributes();
    // Width is the screen width minus 20dp: on a 1080 px wide screen at density 3 that is 1080 -
    // 60 = 1020 px.
    lp.width = dm.widthPixels - DensityUtil.dp2px(window.getContext(), 20.0F);
    window.setAttributes(lp);
  }
}
