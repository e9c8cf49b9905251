/*
 * Lets the user pick the target language for text translation from a list and saves the choice. On
 * first use the list comes from the server with a follow-system row put in front, and it is then
 * stored as JSON in preferences so later visits parse that copy instead of asking again.
 * selectedCode starts as the stored code, changes when a row is clicked in the adapter, and is
 * written back only when the complete button is pressed. The complete button stays disabled until
 * a row other than the stored one is tapped.
 */
package com.beltadex.ant.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.sticker.data.DataRepository;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.concurrent.ListenableFuture;

import remote.api.request.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.whispersystems.signalservice.internal.push.Language;
import org.whispersystems.signalservice.internal.util.JsonUtil;

public class TextTranslationLanguageActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    @BindView(R.id.title_bar)
    ImmersiveTitleBar titleBar;
    
    @BindView(R.id.tv_complete)
    TextView tvComplete;

    @BindView(R.id.languageRecyclerView)
    RecyclerView languageRecyclerView;

    /**
     * Filled by either loading path and read directly by the adapter, so the two must stay in step
     * through notifyDataSetChanged.
     */
    private List<Language> languages = new ArrayList<>();
    private LanguageAdapter adapter = new LanguageAdapter();
    /**
     * Code of the row currently checked; it starts as the stored code and holds the pending choice
     * until it is saved.
     */
    private String selectedCode;

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        setContentView(R.layout.activity_set_translation_language);
        ButterKnife.bind(this);

        initViews();
        loadLanguages();
    }

    private void loadLanguages(){
        // An empty stored string means the list was never fetched, so the server is asked;
        // otherwise the stored copy is used and no request is made.
        if(TextUtils.isEmpty(PreferenceUtil.getTranslationLanguages(this))){
            ProgressDialogUtil.show(this);
            DataRepository.fetchTranslationLanguages(new RequestParams()).addListener(new ListenableFuture.IdentityObserver<List<Language>>() {
                @Override
                public void onSuccess(List<Language> list) {
                    // Cleared before refilling so the fixed row lands at index 0 and entries are
                    // not doubled.
                    languages.clear();
                    if (list!=null){
                        // This row takes "zz", the code that follows the system language, so it
                        // is the row checked when no language has been chosen.
                        Language language = new Language();
                        language.setCode("zz");
                        language.setName("Follow system language");
                        language.setZhName("跟随系统语言");
                        language.setZhTwName("跟隨系統語言");
                        languages.add(language);
                        languages.addAll(list);
                        adapter.notifyDataSetChanged();
                        // The stored copy already includes the added follow-system row, so the
                        // cached path does not add it again.
                        PreferenceUtil.setTranslationLanguages(getBaseContext(),JsonUtil.toJson(languages));
                    }
                    // The progress dialog is closed 300 ms later on both success and failure,
                    // whether or not a list came back.
                    ApplicationContext.getInstance().postDelayedToHandler(() -> ProgressDialogUtil.dismiss(),300);

                }

                @Override
                public void onFailure(ExecutionException e) {
                    ApplicationContext.getInstance().postDelayedToHandler(() -> ProgressDialogUtil.dismiss(),300);
                }
            });
        }else {
            String json = PreferenceUtil.getTranslationLanguages(this);
            try {
                // A malformed stored copy is only logged, and the list stays empty.
                List<Language> ls = JsonUtil.fromJsonArray(json,Language.class);
                languages.addAll(ls);
                adapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    private void initViews() {
        // Disabled at start; a row click enables it only when the tapped code differs from the
        // stored one.
        tvComplete.setEnabled(false);
        selectedCode = PreferenceUtil.getTranslationLanguageCode(getBaseContext());
        System.out.println("getTranslationLanguage code:" + selectedCode);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        languageRecyclerView.setAdapter(adapter);
    }

    @OnClick({R.id.tv_complete})
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_complete) {//保存修改的目标翻译语言
            PreferenceUtil.setTranslationLanguageCode(getBaseContext(),selectedCode);
            finish();
        }
    }

    /**
     * selectedCheckView holds the check icon that is currently visible, so a click can hide it
     * without rebinding every row.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>{

        private ImageView selectedCheckView;
        @Override
        public int getItemCount() {
            return languages == null?0:languages.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            Language language = languages.get(position);

            // Only the row whose code matches selectedCode shows the check, and its icon is
            // remembered so the click handler can hide it later.
            if (selectedCode.equals(language.getCode())){
                holder.checkView.setVisibility(View.VISIBLE);
                selectedCheckView = holder.checkView;
            }else {
                holder.checkView.setVisibility(View.GONE);
            }

            // Row labels follow the app language setting, and "zz" hands the choice to the system
            // locale tag. Either way, a tag starting with "en" shows the English name, a Chinese
            // tag containing tw or hk shows the traditional name, and anything else shows the
            // simplified name. For example, "zh-Hant-TW" lowercases to contain "tw" and uses
            // getZhTwName, while "fr-FR" falls through to getZhName.
            String lang = PreferenceUtil.getLanguage(TextTranslationLanguageActivity.this);
            if (lang.equals("zz")) {
                Locale locale = ActivityLifecycleHelper.getLocale(TextTranslationLanguageActivity.this);
                String tag = locale.toLanguageTag();
                if (tag.startsWith("en")) {
                    holder.nameView.setText(language.getName());
                } else if (tag.toLowerCase().startsWith("zh") && (tag.toLowerCase().contains("tw") || tag.toLowerCase().contains("hk"))) {
                    holder.nameView.setText(language.getZhTwName());
                } else {
                    holder.nameView.setText(language.getZhName());
                }
            } else {
                if (lang.startsWith("en")) {
                    holder.nameView.setText(language.getName());
                } else if (lang.toLowerCase().startsWith("zh") && (lang.toLowerCase().contains("tw") || lang.toLowerCase().contains("hk"))) {
                    holder.nameView.setText(language.getZhTwName());
                } else {
                    holder.nameView.setText(language.getZhName());
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the single check mark: the previous icon is hidden, this row's is
                    // shown, and its code becomes pending.
                    if(selectedCheckView!=null)
                    selectedCheckView.setVisibility(View.GONE);
                    //show this checked.
                    holder.checkView.setVisibility(View.VISIBLE);
                    selectedCheckView = holder.checkView;
                    selectedCode = language.getCode();
                    // Tapping back to the stored code disables saving again, so the button shows
                    // whether there is a change to save.
                    if(PreferenceUtil.getTranslationLanguageCode(TextTranslationLanguageActivity.this).equals(selectedCode)){
                        tvComplete.setEnabled(false);
                    }else {
                        tvComplete.setEnabled(true);
                    }
                }
            });
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.celloctor_set_translation_language_rv_item, parent, false);
            return new LanguageViewHolder(view);
        }

        class LanguageViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView checkView;
            public LanguageViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_language);
                checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            }
        }
    }
}
