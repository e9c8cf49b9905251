/*
 * Lets the user pick a QR-code expiry time from a list built from two parallel string arrays, one
 * of labels and one of values. The stored choice starts checked, and the confirm button is enabled
 * only while the selection differs from it. Confirming saves the value on the server in the
 * background. Only after that succeeds is it written to preferences, with the QR code cache
 * cleared, before the screen closes.
 */
package com.beltadex.ant.ui.setting.settings.friend_verify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectQrCodeTimeActivity extends PassphraseRequiredActionBarActivity {
    public Context context;
    public ImmersiveTitleBar titleBar;
    public ListView optionList;
    public View confirmButton;

    public List<ExpireOption> options;

    /**
     * selectedExpire tracks the row the user has checked. originalExpire keeps the stored value so
     * the confirm button can tell whether anything changed.
     */
    public String selectedExpire;
    public String originalExpire;

    public ExpireOptionAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState,ready);
        context = this;
        setContentView(R.layout.activity_select_qrcode_time);

        bindViews();
        initOptions();
    }

    public static void start(Context context){
        context.startActivity(new Intent(context, SelectQrCodeTimeActivity.class));
    }

    /**
     * Pairs labels with values by index, so the values array must be at least as long as the
     * labels array.
     */
    public final void initOptions(){
        originalExpire = PreferenceUtil.getQrCodeExpireTime(context);
        selectedExpire = originalExpire;
        options = new ArrayList<>();
        String[] optionsLabels = getResources().getStringArray(R.array.qrcode_expire_options);
        String[] optionsValue = getResources().getStringArray(R.array.qrcode_expire_options_values);
        for(int i=0;i<optionsLabels.length;i++){
            ExpireOption expireOption = new ExpireOption(optionsLabels[i], optionsValue[i]);
            options.add(expireOption);
        }
        // The adapter reads options and selectedExpire straight from this activity, so both must
        // be set before it is attached.
        adapter = new ExpireOptionAdapter();
        optionList.setAdapter(adapter);
    }

    public final void bindViews(){
        titleBar = findViewById(R.id.select_qr_title_bar);

        optionList = findViewById(R.id.qrcode_options);
        confirmButton = findViewById(R.id.confirm_button);
        // Starts disabled because the initial selection equals the stored value; onOptionClicked
        // enables it.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View v){
        saveExpireTime(selectedExpire);
    }

    @SuppressLint("StaticFieldLeak")
    public final void saveExpireTime(String expireTime){

        new AsyncTask<Void, Void, Integer>(){

            @Override
            public Integer doInBackground(Void... voids) {
                try {
                    manager.setQrcodeExpireTime(expireTime);

                    return 1;
                } catch (Exception e) {
                    return 2;
                }
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);

                switch (integer){
                    case 1:
                        // Preferences are updated only after the server accepts the value, so a
                        // failed save leaves the local expiry unchanged.
                        PreferenceUtil.setQrCodeExpireTime(
                                SelectQrCodeTimeActivity.this.context, expireTime);

                        // Clears the cached QR code after the expiry changes, as turning QR adding
                        // off does in FriendVerifyActivity.
                        PreferenceUtil.setQrCodeCache(context, null);
                        finish();
                        break;
                    case 2:
                        // On failure the screen stays open with the user's selection intact, so
                        // confirm can be pressed again.
                        ToastUtil.showToast(context, R.string.server_side_error);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class ExpireOption{
        public String label;
        public String value;

        public ExpireOption(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    public class ExpireOptionAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public ExpireOption getItem(int i) {
            return options.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled, so both visibility branches must run on every bind. Otherwise a
         * reused row could keep a stale check mark.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if(view == null){
                view = getLayoutInflater().inflate(R.layout.select_expire_item, null);
            }
            TextView label = view.findViewById(R.id.label);
            View checked = view.findViewById(R.id.checked_view);
            ExpireOption option = options.get(position);
            label.setText(option.label);
            if(option.value.equals(selectedExpire)){
                checked.setVisibility(View.VISIBLE);
            }
            else{
                checked.setVisibility(View.GONE);
            }

            // The listener is rebound on each bind so a recycled row refers to the option it now
            // shows.
            view.setOnClickListener((v)->{
                onOptionClicked(option, v);
            });
            return view;
        }

        /**
         * Redraws all rows so only the chosen one is checked. Picking the original option again
         * disables confirm.
         */
        private void onOptionClicked(ExpireOption option,View view){
            selectedExpire = option.value;
            notifyDataSetChanged();
            confirmButton.setEnabled(!selectedExpire.equals(originalExpire));
        }
    }
}
