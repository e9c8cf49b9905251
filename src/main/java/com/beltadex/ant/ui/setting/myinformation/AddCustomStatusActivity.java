/*
 * Lets the user create a new quick custom status, or edit or delete an existing one, chosen by the
 * intent's operate_type and online_status extras. Setup fills the views from the passed status in
 * edit mode, or shows an empty add layout, then wires click and text listeners that keep the save
 * button's enabled state current. A shared picker popup sets either a sticker (kept in
 * selectedSticker) or a plain emoji, and records each pick in a recent list stored in preferences.
 * Save and delete each run one server call on a background AsyncTask; on success the local
 * custom-status table is changed and a refresh event is posted, and every outcome then closes the
 * screen.
 */
package com.beltadex.ant.ui.setting.myinformation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiTextView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.events.RefreshCustomStatusEvent;
import com.beltadex.ant.sticker.bean.IStickerData;
import com.beltadex.ant.sticker.bean.StickerBean;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.widget.ClearEditTextView;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import app.shared.core.sticker.StickerSelectedListener;
import com.beltadex.ant.sticker.data.StickerManager;
import app.shared.core.ui.components.emoji.StickerPopupWindow;
import app.shared.core.ui.status.ClearTimeValues;
import app.shared.core.ui.status.ClearTimeDialog;
import app.shared.core.ui.status.time.TimeFormatUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.ViewUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.CustomStatus;

import rlottie.RLottieDrawable;

/**
 * 添加快捷自定义状态
 */

public class AddCustomStatusActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {
    private final static String TAG = AddCustomStatusActivity.class.getSimpleName();
    private EmojiTextView emojiTextView;              //表情
    private ImageView stickerImageView;               //贴纸
    private ImageView addStickerButton;               //添加贴纸
    private LinearLayout clearTimeLayout;             //清除状态时间
    private TextView clearTimeTextView;               //清除状态时间
    private ClearEditTextView nameEditText;           //状态文字
    private TextView saveButton;                      //保存状态
    private ClearEditTextView longNameEditText;       //过长文字
    /**
     * Set to this activity in onCreate before bindViews, which already reads resources through it.
     */
    private Context context;
    /**
     * Taken from an entry of ClearTimeValues.CLEAR_TIME_VALUES; in edit mode it stays 0 when the
     * passed status's clear time matches none of the values checked in bindViews.
     */
    private long clearTime;                           //清除状态时间
    private SignalServiceAccountManager accountManager;
    /**
     * Set when a sticker is picked and reset to null when an emoji is picked; only a non-null
     * value makes save copy sticker fields over the emoji.
     */
    private StickerBean selectedSticker;              //选中的贴纸
    private LinearLayout deleteLayout;                //刪除快捷状态
    private int operateType = 0;//0--取得添加快捷状态，1--快捷状态刪除编辑,默认0
    /**
     * Status passed in through the intent for edit mode; save writes the edited values into this
     * same object and sends it.
     */
    private CustomStatus onlineStatus;
    /**
     * Kept in a field so the picker listener's callbacks can dismiss it; a new popup replaces it
     * on every click that opens the picker.
     */
    private StickerPopupWindow stickerPopup = null;
    /**
     * Reloaded from preferences each time the picker opens, so addToRecentStatuses merges into the
     * currently stored list.
     */
    private List<CustomStatus> recentStatuses = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        // The layout must be set before bindViews, because findViewById returns null until it is.
        setContentView(R.layout.activity_add_custom_status);
        this.context = this;
        accountManager = AccountManagerFactory.createManager(this);
        bindViews();
        bindListeners();
        // Runs last so the enabled state matches the texts and visibilities bindViews has just
        // set.
        updateSaveButton();
    }

    private void bindViews() {
        emojiTextView = findViewById(R.id.emoji_text_view);
        stickerImageView = findViewById(R.id.sticker_drawable);
        addStickerButton = findViewById(R.id.add_sticker);
        clearTimeLayout = findViewById(R.id.clear_time_layout);
        deleteLayout = findViewById(R.id.delete);
        clearTimeTextView = findViewById(R.id.text);
        nameEditText = findViewById(R.id.custom_status);
        saveButton = findViewById(R.id.save);
        longNameEditText = findViewById(R.id.custom_long_status);

        // A missing extra defaults to 0, so the screen opens in add mode unless the caller asks
        // for edit.
        operateType = getIntent().getIntExtra("operate_type", 0);
        onlineStatus = (CustomStatus) getIntent().getSerializableExtra("online_status");
        String[] clearTimeValues = context.getResources().getStringArray(R.array.custom_status_clear_time_values);
        // Edit layout is used only when type 1 and a status object were both passed; type 1
        // without a status falls through to the add layout.
        if (operateType == 1 && null != onlineStatus) {
            //名字超长截取或正常显示
            if (onlineStatus.getName().length() > 18) {
                nameEditText.setVisibility(View.GONE);
                longNameEditText.setVisibility(View.VISIBLE);
                longNameEditText.setText(onlineStatus.getName());
                //获取屏幕宽度,同时减去文字最大宽度和表情的宽度
                int width = ViewUtil.getScreenWidth(context) - ViewUtil.dpToPx(context, 110);
                Paint paint = new Paint();
                paint.setTextSize(longNameEditText.getTextSize());
                // Tries prefixes of 18, 19, … characters, each followed by "...", and shows the
                // first one whose width reaches the limit. Example: for a 25-character name where
                // the 21-character prefix plus "..." is the first to be wide enough, those 21
                // characters and "..." are shown. If no prefix reaches the width, the full name
                // set above stays.
                for (int i = 18; i < onlineStatus.getName().length(); i++) {
                    String name = onlineStatus.getName().substring(0, i) + "...";
                    int textWidth = (int) paint.measureText(name);
                    if (textWidth >= width) {
                        longNameEditText.setText(name);
                        break;
                    }
                }
            } else {
                nameEditText.setVisibility(View.VISIBLE);
                longNameEditText.setVisibility(View.GONE);
                longNameEditText.setText("");
            }
            // The editable field always holds the full name, so editing starts from the whole text
            // even when a shortened copy is shown.
            nameEditText.setText(onlineStatus.getName());

            // Hiding the add-sticker button satisfies the first condition of updateSaveButton from
            // the start of edit mode.
            addStickerButton.setVisibility(View.GONE);
            //显示贴纸
            if (!TextUtils.isEmpty(onlineStatus.getStickerOriginKey())) {
                // Adapts the status's sticker keys to IStickerData so the same loader used for
                // freshly picked stickers can draw it.
                IStickerData iStickerData = new IStickerData() {
                    @Override
                    public int getStickerType() {
                        return onlineStatus.getStickerType();
                    }

                    @Override
                    public String getThumbnailPathKey() {
                        return onlineStatus.getStickerThumbnailKey();
                    }

                    @Override
                    public String getOriginalPathKey() {
                        return onlineStatus.getStickerOriginKey();
                    }
                };
                emojiTextView.setVisibility(View.GONE);
                stickerImageView.setVisibility(View.VISIBLE);
                loadStickerView(stickerImageView, iStickerData);
            } else {
                emojiTextView.setVisibility(View.VISIBLE);
                stickerImageView.setVisibility(View.GONE);
                emojiTextView.setText(onlineStatus.getEmoji());
            }

            // Matches the stored clear time, in seconds, against 1800, 3600, 14400, 86400, 259200,
            // -1 and -2, and uses the same index 0 to 6 into both the label array and
            // CLEAR_TIME_VALUES. Both arrays must keep this order. Example: 14400 (60*60*4)
            // selects index 2 of each.
            if (onlineStatus.getClearTime() == 60 * 30) {
                clearTimeTextView.setText(clearTimeValues[0]);
                clearTime = ClearTimeValues.CLEAR_TIME_VALUES[0];
            } else if (onlineStatus.getClearTime() == 60 * 60) {
                clearTimeTextView.setText(clearTimeValues[1]);
                clearTime = ClearTimeValues.CLEAR_TIME_VALUES[1];
            } else if (onlineStatus.getClearTime() == 60 * 60 * 4) {
                clearTimeTextView.setText(clearTimeValues[2]);
                clearTime = ClearTimeValues.CLEAR_TIME_VALUES[2];
            } else if (onlineStatus.getClearTime() == 60 * 60 * 24) {
                clearTimeTextView.setText(clearTimeValues[3]);
                clearTime = ClearTimeValues.CLEAR_TIME_VALUES[3];
            } else if (onlineStatus.getClearTime() == 60 * 60 * 24 * 3) {
                clearTimeTextView.setText(clearTimeValues[4]);
                clearTime = ClearTimeValues.CLEAR_TIME_VALUES[4];
            } else if (onlineStatus.getClearTime() == -1) {
                clearTimeTextView.setText(clearTimeValues[5]);
                clearTime = ClearTimeValues.CLEAR_TIME_VALUES[5];
            } else if (onlineStatus.getClearTime() == -2) {
                clearTimeTextView.setText(clearTimeValues[6]);
                clearTime = ClearTimeValues.CLEAR_TIME_VALUES[6];
            }
        } else {
            // Add mode: no delete option, the first clear-time entry as default, and the add
            // button visible, so save stays disabled until a symbol is picked or text is typed.
            deleteLayout.setVisibility(View.GONE);
            clearTimeTextView.setText(clearTimeValues[0]);
            clearTime = ClearTimeValues.CLEAR_TIME_VALUES[0];
            addStickerButton.setVisibility(View.VISIBLE);
            emojiTextView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        stickerImageView.setOnClickListener(this);
        addStickerButton.setOnClickListener(this);
        emojiTextView.setOnClickListener(this);
        clearTimeLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first non-empty text typed while the add button is still visible puts a
                // fixed placeholder into the emoji view and hides the button, so save can be
                // enabled without picking a symbol. Once the button is hidden, this branch does
                // not run again.
                if (s.toString().length() > 0 && addStickerButton.getVisibility() == View.VISIBLE) {
                    emojiTextView.setVisibility(View.VISIBLE);
                    emojiTextView.setText(" \uD83D\uDCAD");
                    addStickerButton.setVisibility(View.GONE);
                }
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        longNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the shortened read-only copy swaps it for the full editable field,
                // moves the cursor to the end and asks for the soft keyboard.
                if (hasFocus) {
                    if (TextUtils.isEmpty(longNameEditText.getText()))
                        nameEditText.setText("");//如超长相当于已经截取,再弹出输入框，应该清空保持和长文本框一致
                    longNameEditText.setVisibility(View.GONE);
                    nameEditText.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(nameEditText.getText()))
                        nameEditText.setSelection(nameEditText.getText().length());
                    nameEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
                    if (!imm.isAcceptingText()) {
                        // If the keyboard did not take the request above, this toggles it instead.
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            }
        });
    }

    /**
     * The subscribed observer puts the drawable into the given view, or schedules another load
     * after an error.
     */
    private void loadStickerView(ImageView stickerItem, IStickerData iStickerData) {
        StickerManager.getInstance().loadSticker(context, iStickerData, "50_50").subscribe(new StickerDrawableObserver(stickerItem, iStickerData));
    }

    @Override
    public void onClick(View v) {
        // All three symbol views open the same picker; which one was tapped does not change what
        // it does.
        switch (v.getId()) {
            case R.id.sticker_drawable:
            case R.id.add_sticker:
            case R.id.emoji_text_view:
                //获取存储在sp的最新状态列表
                recentStatuses = PreferenceUtil.getRecentEmojis(context);

                // The picker's callbacks dismiss the popup through the field, which points to the
                // popup created here until the next click replaces it.
                stickerPopup = new StickerPopupWindow(this, new StickerSelectedListener() {
                    @Override
                    public void onStickerSelected(final StickerBean sticker) {
                        addStickerButton.setVisibility(View.GONE);
                        emojiTextView.setVisibility(View.GONE);
                        stickerImageView.setVisibility(View.VISIBLE);
                        IStickerData iStickerData=new IStickerData() {
                            @Override
                            public int getStickerType() {
                                return sticker.getStickerType();
                            }

                            @Override
                            public String getThumbnailPathKey() {
                                return sticker.getThumbnailKey();
                            }

                            @Override
                            public String getOriginalPathKey() {
                                return sticker.getOriginKey();
                            }
                        };
                        loadStickerView(stickerImageView,iStickerData);
                        stickerPopup.dismiss();
                        selectedSticker = sticker;
                        // This status holds only the sticker fields and is used just for the
                        // recent list, not for saving.
                        CustomStatus customStatus = new CustomStatus();
                        customStatus.setEmoji(sticker.getEmoji());
                        customStatus.setStickerOriginKey(sticker.getOriginKey());
                        customStatus.setStickerThumbnailKey(sticker.getThumbnailKey());
                        customStatus.setStickerId(sticker.getId());
                        customStatus.setStickerPackId(sticker.getStickerPackId());
                        customStatus.setStickerType(sticker.getStickerType());
                        addToRecentStatuses(customStatus);
                        updateSaveButton();
                    }

                    @Override
                    public void onStickerLongPress(StickerBean sticker) {
                        stickerPopup.dismiss();
                    }

                    @Override
                    public void onEmojiSelected(String emoji) {
                        // Clearing the sticker makes save use the emoji text rather than a sticker
                        // chosen earlier.
                        selectedSticker = null;
                        addStickerButton.setVisibility(View.GONE);
                        stickerImageView.setVisibility(View.GONE);
                        emojiTextView.setVisibility(View.VISIBLE);
                        emojiTextView.setText(emoji);
                        stickerPopup.dismiss();

                        CustomStatus customStatus = new CustomStatus();
                        customStatus.setEmoji(emoji);
                        addToRecentStatuses(customStatus);
                        updateSaveButton();
                    }

                    @Override
                    public void onKeyEvent(KeyEvent event) {
                        stickerPopup.dismiss();
                    }

                    @Override
                    public void onDismiss() {
                        stickerPopup.dismiss();
                    }
                });
                stickerPopup.showAtLocation(findViewById(R.id.rootLayout), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.save:
                // Add mode sends a new status built from the current views; edit mode changes
                // onlineStatus in place and sends it.
                if (0 == operateType) {
                    CustomStatus customStatus = new CustomStatus(emojiTextView.getText().toString(), nameEditText.getText().toString(), clearTime);
                    // Sticker fields, including the sticker's own emoji, replace the text taken
                    // from the emoji view.
                    if (selectedSticker != null) {
                        customStatus.setEmoji(selectedSticker.getEmoji());
                        customStatus.setStickerOriginKey(selectedSticker.getOriginKey());
                        customStatus.setStickerThumbnailKey(selectedSticker.getThumbnailKey());
                        customStatus.setStickerId(selectedSticker.getId());
                        customStatus.setStickerPackId(selectedSticker.getStickerPackId());
                        customStatus.setStickerType(selectedSticker.getStickerType());
                    }
                    uploadShortcutStatus(customStatus);
                } else {//编辑

                    onlineStatus.setEmoji(emojiTextView.getText().toString());
                    onlineStatus.setClearTime(clearTime);
                    onlineStatus.setName(nameEditText.getText().toString());
                    // With no new sticker, whatever sticker keys onlineStatus already held are
                    // sent unchanged.
                    if (selectedSticker != null) {
                        onlineStatus.setEmoji(selectedSticker.getEmoji());
                        onlineStatus.setStickerOriginKey(selectedSticker.getOriginKey());
                        onlineStatus.setStickerThumbnailKey(selectedSticker.getThumbnailKey());
                        onlineStatus.setStickerId(selectedSticker.getId());
                        onlineStatus.setStickerPackId(selectedSticker.getStickerPackId());
                        onlineStatus.setStickerType(selectedSticker.getStickerType());
                    }
                    updateShortcutStatus(onlineStatus);
                }
                break;
            case R.id.delete://onlineStatus ：删除为空接口避免
                // The delete request is sent only in edit mode with a status; finish() then runs
                // at once, without waiting for the request to end.
                if (null != onlineStatus && 1 == operateType) {
                    deleteShortcutStatus(onlineStatus.getShortcutStatusId());
                }
                finish();
                break;
            case R.id.clear_time_layout:
                // The listener is attached after show() and receives an index into
                // CLEAR_TIME_VALUES, so the dialog's item ids must follow that array's order.
                ClearTimeDialog clearTimeDialog = new ClearTimeDialog(context, 0);
                clearTimeDialog.show();
                clearTimeDialog.setOnClickClearTimeListener(new ClearTimeDialog.OnClickClearTimeListener() {
                    @Override
                    public void onClearTimeSelected(int selectTimeId, String selectTimeValue, Calendar calendar) {
                        clearTime = ClearTimeValues.CLEAR_TIME_VALUES[selectTimeId];
                        // For the -2 entry the label shows the chosen calendar moment: the time
                        // alone when its day of the year equals today's, otherwise date and time.
                        // Only the day of the year is compared, not the year. Other entries show
                        // the dialog's own label text.
                        if (clearTime == -2) {
                            String time;
                            if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                                time = TimeFormatUtil.formatTime(calendar);
                            } else {
                                time = TimeFormatUtil.formatDateTime(calendar);
                            }
                            clearTimeTextView.setText(time);
                        } else {
                            clearTimeTextView.setText(selectTimeValue);
                        }
                        updateSaveButton();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void updateSaveButton() {
        // Save is enabled only when the add button is hidden (a symbol was picked or text was
        // typed), a clear-time label is shown, and the name is not empty.
        if (addStickerButton.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(clearTimeTextView.getText()) && !TextUtils.isEmpty(nameEditText.getText())) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    void uploadShortcutStatus(final CustomStatus customStatus) {
        ProgressDialogUtil.show(context);
        // Runs on the thread pool executor, so it does not wait behind other AsyncTasks queued on
        // the default serial executor.
        new AsyncTask<Void, Void, Pair<Integer, CustomStatus>>() {
            // Written on the background thread and read in onPostExecute; AsyncTask makes writes
            // from doInBackground visible there.
            String errorMessage = "";

            //1成功，2其他错误，3超时，4服务器错误
            @Override
            protected Pair<Integer, CustomStatus> doInBackground(Void... voids) {
                try {
                    // The network call runs here, off the main thread.
                    CustomStatus serverStatus = accountManager.addShortcutStatus(customStatus);
                    return new Pair<>(1, serverStatus);
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.CustomStatus_error_from_server), e.getMessage());
                    return new Pair<>(4, null);
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return new Pair<>(3, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Pair<>(2, null);
                }
            }

            @Override
            protected void onPostExecute(Pair<Integer, CustomStatus> result) {
                ProgressDialogUtil.dismiss();
                // A toast reports each failure code; the screen closes after failure as well as
                // after success.
                switch (result.first()) {
                    case 2:
                        ToastUtil.showToast(AddCustomStatusActivity.this, R.string.CustomStatus_failed_to_save_status);
                        break;
                    case 3:
                        ToastUtil.showToast(AddCustomStatusActivity.this, R.string.CustomStatus_no_network_connection);
                        break;
                    case 4:
                        ToastUtil.showToast(AddCustomStatusActivity.this, errorMessage);
                        break;
                    case 1:
                        // The local table stores the status returned by the server, not the object
                        // that was sent.
                        DatabaseFactory.getCustomStatusDatabase(context).insertCustomStatus(result.second());
                        // Posting the event after the database write lets listeners that reload on
                        // it see the new row.
                        EventBusUtils.post(new RefreshCustomStatusEvent(401));
                        break;
                }
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    void deleteShortcutStatus(final int statusId) {
        ProgressDialogUtil.show(context);
        new AsyncTask<Void, Void, Pair<Integer, Integer>>() {
            String errorMessage = "";

            @Override
            protected Pair<Integer, Integer> doInBackground(Void... voids) {
                try {
                    accountManager.delShortcutStatus(statusId);
                    // The id is returned as the pair's second value so onPostExecute can remove
                    // the matching local row.
                    return new Pair<>(1, statusId);
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.CustomStatus_error_from_server), e.getMessage());
                    return new Pair<>(4, null);
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return new Pair<>(3, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Pair<>(2, null);
                }
            }

            @Override
            protected void onPostExecute(Pair<Integer, Integer> result) {
                ProgressDialogUtil.dismiss();
                switch (result.first()) {
                    case 2:
                        ToastUtil.showToast(AddCustomStatusActivity.this, R.string.CustomStatus_failed_to_save_status);
                        break;
                    case 3:
                        ToastUtil.showToast(AddCustomStatusActivity.this, R.string.CustomStatus_no_network_connection);
                        break;
                    case 4:
                        ToastUtil.showToast(AddCustomStatusActivity.this, errorMessage);
                        break;
                    case 1:
                        // The second value is null for every failure code, but it is read only in
                        // this success case, where it holds the id.
                        DatabaseFactory.getCustomStatusDatabase(context).deleteCustomStatus(result.second().intValue());
                        EventBusUtils.post(new RefreshCustomStatusEvent(401));
                        break;
                }
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    void updateShortcutStatus(final CustomStatus customStatus) {
        ProgressDialogUtil.show(context);
        new AsyncTask<Void, Void, Pair<Integer, CustomStatus>>() {
            String errorMessage = "";

            @Override
            protected Pair<Integer, CustomStatus> doInBackground(Void... voids) {
                try {
                    // The same error mapping as in uploadShortcutStatus, applied to an edit
                    // request.
                    CustomStatus serverStatus = accountManager.editShortcutStatus(customStatus);
                    return new Pair<>(1, serverStatus);
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(getString(R.string.CustomStatus_error_from_server), e.getMessage());
                    return new Pair<>(4, null);
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return new Pair<>(3, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Pair<>(2, null);
                }
            }

            @Override
            protected void onPostExecute(Pair<Integer, CustomStatus> result) {
                ProgressDialogUtil.dismiss();
                switch (result.first()) {
                    case 2:
                        ToastUtil.showToast(AddCustomStatusActivity.this, R.string.CustomStatus_failed_to_save_status);
                        break;
                    case 3:
                        ToastUtil.showToast(AddCustomStatusActivity.this, R.string.CustomStatus_no_network_connection);
                        break;
                    case 4:
                        ToastUtil.showToast(AddCustomStatusActivity.this, errorMessage);
                        break;
                    case 1:
                        // The local row is replaced with the server's returned copy of the edited
                        // status.
                        DatabaseFactory.getCustomStatusDatabase(context).updateCustomStatus(result.second());
                        EventBusUtils.post(new RefreshCustomStatusEvent(401));
                        break;
                }
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Entries equal to the new one are removed first so it appears only once, and the list is kept
     * to at most 30 entries by dropping the oldest, the first. A null list is started fresh. The
     * result is written back to preferences.
     */
    private void addToRecentStatuses(CustomStatus customStatus) {
        // Iterator.remove is used so entries can be dropped during the loop without a
        // ConcurrentModificationException.
        if (this.recentStatuses != null) {
            for (Iterator<CustomStatus> iterator = this.recentStatuses.iterator(); iterator.hasNext(); ) {
                CustomStatus recentStatus = iterator.next();
                if (recentStatus.equals(customStatus)) {
                    iterator.remove();
                }
            }
        } else {
            this.recentStatuses = new ArrayList<>();
        }
        // The new entry goes to the end, so the oldest entry stays at index 0.
        this.recentStatuses.add(customStatus);
        if (this.recentStatuses.size() > 30) {
            this.recentStatuses.remove(0);
        }
        // The whole list is written back each time, replacing the stored list.
        PreferenceUtil.setRecentCustomStatuses(context, this.recentStatuses);
    }

    /**
     * Keeps the target view and sticker data so that a failed load can be started again with the
     * same arguments.
     */
    private class StickerDrawableObserver extends ResultObserver<Drawable> {

        private final ImageView view;
        private final IStickerData data;

        public StickerDrawableObserver(ImageView view, IStickerData data) {
            this.view = view;
            this.data = data;
        }

        @Override
        public void onNext(Drawable drawable) {
            // Animated stickers come back as RLottieDrawable and do not play until started.
            this.view.setImageDrawable(drawable);
            if (drawable instanceof RLottieDrawable)
                ((RLottieDrawable) drawable).start();
        }

        @Override
        public void onError(Throwable e) {
            // On any load error the same view and data are loaded again after 5000 ms. Each
            // failure schedules another retry, with no limit while the screen is not destroyed.
            ApplicationContext.getInstance().postDelayedToHandler(new StickerRetryRunnable(), 5000);
        }

        @Override
        public void onComplete() {

        }

        /**
         * As an inner class it reaches the observer's view and data and the activity's isDestroyed
         * and loadStickerView; each retry subscribes a new observer, which can schedule the next
         * retry.
         */
        private class StickerRetryRunnable implements Runnable {

            @Override
            public void run() {
                if (!isDestroyed())
                    loadStickerView(view, data);
            }
        }
    }
}
