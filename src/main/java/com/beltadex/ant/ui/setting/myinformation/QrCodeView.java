/*
 * Shows the signed-in user's QR code card, with an avatar, the profile name, an expiry label and
 * the QR image, and lets the user save that card to the gallery or share it. The host calls
 * setData(locale), which stores the locale, starts the avatar load and a background fetch of a
 * fresh code through loadAvatarBackground, then immediately draws any cached MyCodeData from
 * preferences. When the fetch finishes, loadMyCode's result either switches to a no-QR state or
 * redraws and caches the new code, and reports the outcome to the LoadListener. Saving and sharing
 * both capture captureView into a bitmap while the share button is hidden, then write it as a PNG.
 */
package com.beltadex.ant.ui.setting.myinformation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.WriterException;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.NoExternalStorageException;
import com.beltadex.ant.ui.setting.settings.friend_verify.FriendVerifyActivity;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.widget.RoundImageView;

import ui.kit.base.res.layout.InflaterProvider;
import com.beltadex.ant.theme.ThemeColors;

import app.ant.core.contacts.avatar.NameAvatar;
import com.beltadex.ant.mms.AvatarCacheFactory;
import app.main.core.avatar.AvatarFileUtils;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.contactshare.ContactShareUtils;
import com.beltadex.ant.util.DateFormatUtil;
import com.beltadex.ant.log.LogUtil;
import app.ant.core.util.StorageUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import app.ant.core.util.RandomStringUtil;
import com.beltadex.ant.util.DensityUtil2;
import app.ant.core.util.qrcode.QrCodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.internal.push.MyCodeData;

/**
 * Inflates its own layout in every constructor and is the click listener for the save area, the QR
 * image and the share button. Sharing casts the context to AppCompatActivity, so the view must be
 * created with such an activity as its context.
 */
public class QrCodeView extends FrameLayout implements View.OnClickListener{
    private RoundImageView backgroundImage;
    private RoundImageView avatarImage;
    private ImageView qrCodeImage;
    private TextView nameText;
    private TextView expiredText;
    private View captureView;
    private View saveView;
    private LoadListener loadListener;
    private Button shareButton;
    private CloseListener closeListener;
    private Context context;
    /**
     * Set by setData and read when the fetched code's expiry is formatted; it stays null until
     * setData runs.
     */
    private Locale locale;
    //二维码过期时间
    private long expireTime;
    //二维码过期描述
    private TextView expireText;
    //为true时点击二维码进入好友验证页面
    private boolean friendVerifyEnabled;

    /**
     * 加载状态回调
     */
    public interface LoadListener{
        /**
         * 加载状态改变时触发
         * @param loaded false：加载失败，true：加载成功，二维码可用
         */
        void onLoadingChanged(boolean loaded);
    }

    /**
     * 关闭QrCodeView监听
     */
    public interface CloseListener{
        /**
         * Called right after the share intent is launched, so the host can dismiss the card.
         */
        void close();
    }


    public QrCodeView(@NonNull Context context) {
        this(context, null);
    }

    public QrCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and the context is stored before initViews because initViews
     * reads the profile name through it.
     */
    public QrCodeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Kept only so onDetachedFromWindow can release it.
     */
    private InflaterProvider loader;

    private void initViews() {
        loader = InflaterProvider.from(getContext());
        // The layout is attached to this FrameLayout, so the returned view is this view, and the
        // lookups below behave like findViewById on this.
        View view = loader.getInflater().inflate(R.layout.my_qr_code_layout, this, true);
        backgroundImage = view.findViewById(R.id.background_img);
        nameText = view.findViewById(R.id.text_name);
        avatarImage = view.findViewById(R.id.avatar_img);
        qrCodeImage = view.findViewById(R.id.img_qr_code);
        expiredText = view.findViewById(R.id.text_expired);
        expireText = view.findViewById(R.id.tv_expire_date);
        captureView = view.findViewById(R.id.view_capture);
        shareButton = view.findViewById(R.id.btn_share);
        //显示昵称
        nameText.setText(PreferenceUtil.getProfileName(context));

        saveView = findViewById(R.id.cl_bottom_save);
        //点击保存
        saveView.setOnClickListener(this);
        //二维码点击
        qrCodeImage.setOnClickListener(this);
        //点击分享
        shareButton.setOnClickListener(this);


    }



    /**
     * The background step packs its outcome into a Pair: first is "1" with a null second on
     * authorization failure, first is null with the data on success, and the whole pair is null on
     * any other exception.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadMyCode() {
        new AsyncTask<Void, Void, Pair<String,MyCodeData>>() {
            @Nullable
            @Override
            protected Pair<String,MyCodeData> doInBackground(Void... voids) {
                String result = null;
                MyCodeData myCodeData = null;
                Pair<String,MyCodeData> pair = null;
                try {
                    // If getMyCode returned null, getExpire below would throw
                    // NullPointerException, which the generic catch turns into a null pair.
                    myCodeData = AccountManagerFactory.createManager(context).getMyCode();
                    expireTime = myCodeData.getExpire();
                     pair = new Pair<>(result,myCodeData);
                }catch (AuthorizationFailedException e){
                    result = "1";
                    pair = new Pair<>(result,null);
                }catch (Exception e){
                    e.printStackTrace();
                    pair = null;
                }
                return pair;
            }

            @Override
            protected void onPostExecute(@Nullable Pair<String, MyCodeData> network) {
                // A null pair only reports false to the listener and leaves the view unchanged;
                // "1" shows the no-QR state and lets a tap on the QR open friend verification.
                if(network != null){
                    // Comparing from the literal means the null first of a success pair falls to
                    // the else branch without throwing.
                    if("1".equals(network.first)){
                        friendVerifyEnabled = true;
                        showNoQrState();
                    }else {
                        friendVerifyEnabled = false;
                        // The listener hears true before the QR is drawn, so it fires even when
                        // encoding later fails.
                        boolean result = true;
                        if(loadListener != null){
                            loadListener.onLoadingChanged(result);
                        }
                        //code获取成功后状态
                        MyCodeData data = network.second;
                        long expireTimeNetWork = data.getExpire();
                        // Updates the label only for a nonzero, non-permanent expiry; otherwise
                        // any text set by setData stays.
                        if(expireTimeNetWork != 0 && !data.isForeverTime()){
                            String date = DateFormatUtil.formatDate(context,locale, expireTimeNetWork);
                            expireText.setText(String.format(context.getString(R.string.qr_code_expire),date));
                        }
                        try {
                            // Builds the same URI as setData, so cached and fresh codes encode the
                            // same way.
                            showQrCode("ant://u?code=" + data.getCode());
                            // Caching happens only after showQrCode returns, so a WriterException
                            // leaves the older cached data for the next setData.
                            PreferenceUtil.setMyCodeData(context, data);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }

                    }
                }else if(loadListener != null){
                    loadListener.onLoadingChanged(false);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private Bitmap getDefaultPlaceHolderLogoBitmap() {
        // A blank 1×1 bitmap passed to the encoder as its logo argument.
        return Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
    }

    /**
     * An empty code changes nothing. Otherwise it reverses showNoQrState by showing the avatar and
     * background and hiding the expired label, then asks for an 800×800 bitmap.
     */
    private void showQrCode(String code) throws WriterException {
        if(TextUtils.isEmpty(code)){
            return;
        }
        setAvatarVisibility(View.VISIBLE);
        backgroundImage.setVisibility(View.VISIBLE);
        expiredText.setVisibility(View.GONE);
        Bitmap qrCodeBitmap = QrCodeEncoder.createQrCode(code, 800, 800, getDefaultPlaceHolderLogoBitmap());
        if (qrCodeBitmap == null) {
            // If there is no bitmap, the app logo takes the QR slot and the avatar is hidden, and
            // the save area is left as it was.
            showPlaceholder();
            return;
        } else {
            new StringBuilder(context.getString(R.string.setting_my_qr_code_title)).append(" ").append(formatDate(expireTime));
            qrCodeImage.setImageBitmap(qrCodeBitmap);
            // The save area appears only once a real QR bitmap has been set.
            saveView.setVisibility(VISIBLE);
        }
    }

    private void showPlaceholder(){
        setAvatarVisibility(GONE);
        qrCodeImage.setImageResource(R.drawable.icon_logo);
    }


    @Override
    public void onClick(View view) {
        // Taps the helper reports as too quick are dropped, so a double tap does not save or share
        // twice.
        if (DensityUtil2.isFastDoubleClick()){
            return;
        }
        int i = view.getId();
        if (i == R.id.btn_share) {
            shareQrCode();

        } else if (i == R.id.cl_bottom_save) {
            /**
             * 点击保存到相册，隐藏button
             */
            shareButton.setVisibility(GONE);
            // The share button is hidden only while the capture runs and is restored right after.
            saveBitmapToGallery(viewToBitmap(captureView));
            shareButton.setVisibility(VISIBLE);

        } else if (i == R.id.img_qr_code) {
            /**
             * 点击已是好友二维码图标
             */
            if(friendVerifyEnabled){
                // Opens only when the last fetch ended in an authorization failure, which is what
                // sets friendVerifyEnabled.
                Intent friendVerifyIntent = new Intent(context, FriendVerifyActivity.class);
                context.startActivity(friendVerifyIntent);
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The inflater helper was needed only for inflation in initViews and is released when the
        // view leaves the window.
        if (loader != null) {
            loader.destroy();
        }
    }

    private void setAvatarVisibility(int visibility){
        avatarImage.setVisibility(visibility);
    }

    /**
     * 保存二维码
     * @param bit
     */
    public void saveBitmapToGallery(Bitmap bit) {

        try {
            //如果文件夹不存在则创建
            File dirFile = StorageUtil.getImageDir();
            // mkdir creates only the final directory level when it is missing.
            if (!dirFile .exists()) { //不存在
                dirFile .mkdir();
            }

            // The file is named by the current epoch milliseconds plus ".png".
            String fileName = System.currentTimeMillis() + ".png";
            File file = new File(dirFile, fileName);
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bit.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } finally {
                // Closing in finally releases the stream even if compress or flush throws.
                outputStream.close();
            }

            /**
             * 保存图片后通知媒体库扫描
             */
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);

            // The toast appears only after the file is written; an IOException or a missing
            // external store is only logged, with no toast.
            ToastUtil.showToast(context,R.string.contact_share_dialog_message_successful);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoExternalStorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the view into its drawing cache and copies it, so the result survives
     * destroyDrawingCache. The view needs a nonzero size, because getDrawingCache returns null
     * otherwise and createBitmap(null) throws.
     */
    public static Bitmap viewToBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 保存二维码到 cache dir
     * @param bit
     * @return 保存的文件，失败时为null
     */
    public File saveBitmapToCache(Bitmap bit) {

        try {
            //如果文件夹不存在则创建
            File dirFile = getContext().getCacheDir();
            if (!dirFile.exists()) {                    //不存在
                dirFile.mkdir();
            }

            //文件夹存在，开始保存

            String fileName = System.currentTimeMillis() + ".png";
            File file = new File(dirFile, fileName);
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                bit.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // A null result tells shareQrCode to stop without sending an intent.
            return null;
        }
    }

    /**
     * 分享二维码
     */
    public void shareQrCode() {
        // Same hide, capture and restore as for saving; a failed cache write ends the share here.
        shareButton.setVisibility(View.GONE);
        File file = saveBitmapToCache(viewToBitmap(captureView));
        shareButton.setVisibility(View.VISIBLE);
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");

        if (Build.VERSION.SDK_INT >= 24) {
            try {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.beltadex.ant.fileprovider", file));
                // setFlags replaces any existing flags with only the read grant the receiving app
                // needs for the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

            }
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }

        // Throws ClassCastException if the context is not an AppCompatActivity; the close listener
        // runs after the share starts.
        ContactShareUtils.startShare((AppCompatActivity) context, intent);
        if (closeListener != null) {
            closeListener.close();
        }
    }

    /**
     * 设置并加载二维码数据
     */
    public void setData(Locale locale){
        // Stored first so the network result later formats its expiry with this locale.
        this.locale = locale;
        // This starts the avatar load and, at its end, the network fetch; that result arrives
        // later and replaces whatever the cached data draws below.
        loadAvatarBackground();

        MyCodeData myCodeData = PreferenceUtil.getMyCodeData(context);
        if(myCodeData!= null){
            LogUtil.debug("QrCodeView:","1");
            saveView.setVisibility(View.VISIBLE);
            //Expire 过期时间
            long expireTime = myCodeData.getExpire();
            if(!myCodeData.isForeverTime()){
                // Current time is adjusted by Constant.getServerTime before the comparison. An
                // expired, non-permanent cached code hides the save area and returns without
                // drawing the QR, leaving the fetch to fill it.
                long currentTime = Constant.getServerTime(System.currentTimeMillis());
                if(currentTime > expireTime){
                    saveView.setVisibility(View.GONE);
                    return;
                }
            }

            // A zero or permanent expiry clears the label instead of showing a date.
            if(expireTime != 0 && !myCodeData.isForeverTime()) {
                //显示过期时间
                String date = DateFormatUtil.formatDate(context,this.locale, expireTime);
                expireText.setText(String.format(context.getString(R.string.qr_code_expire),date));
            }else {
                expireText.setText("");
            }

            try {
                showQrCode("ant://u?code=" + myCodeData.getCode());
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }else {
            // With no cached code the label is cleared and saving is hidden until the fetch
            // succeeds.
            LogUtil.debug("QrCodeView:","2");
            expireText.setText("");
            saveView.setVisibility(View.GONE);
        }

    }

    public void setOnLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    public void setQrCodeViewClose(CloseListener listener){
        this.closeListener = listener;
    }

    /**
     * 加载头像背景
     */
    @SuppressLint("StaticFieldLeak")
    public void loadAvatarBackground(){
        // Without a local number this returns before anything else, so loadMyCode never runs and
        // no code is fetched.
        if(PreferenceUtil.getLocalNumber(context) == null){
            return;
        }
        Address address = Address.fromSerialized(PreferenceUtil.getLocalNumber(context));
        // The stored color gets a '#' prefix; if parsing throws, for example a null preference
        // giving "#null", the fixed fallback color is used.
        String colorStr = "#"+PreferenceUtil.getAvatarColor(context);
        int backgroundColor;
        try {
            backgroundColor = Color.parseColor(colorStr);
        }catch (IllegalArgumentException e){
            backgroundColor = Color.parseColor("#7882ff");
        }


        // The avatar file must exist and be non-empty; its bytes are then read off the main
        // thread.
        if(AvatarFileUtils.getAvatarFile(context,address).exists()
                && AvatarFileUtils.getAvatarFile(context,address).length() > 0){
            // An effectively final copy that the anonymous task can capture.
            int finalBackgroundColor = backgroundColor;
            new AsyncTask<Void, Void, byte[]>() {
                @Override
                protected byte[] doInBackground(Void... voids) {
                    try {
                        byte[] content = RandomStringUtil.readFully(AvatarFileUtils.openAvatarStream(context, address));
                        return content;
                    } catch (IOException e) {
                        // A read failure returns null, which makes onPostExecute draw the name
                        // avatar instead.
                        return null;
                    }
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                protected void onPostExecute(byte[] bytes) {
                    if(bytes != null){
                        // The same bytes are loaded twice with RoundedCorners(8), once into the
                        // avatar and once into the background image.
                        AvatarCacheFactory.with(ApplicationContext.getInstance())
                                .load(bytes)
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(8)))
                                .into(avatarImage);

                        AvatarCacheFactory.with(ApplicationContext.getInstance())
                                .load(bytes)
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(8)))
                                .into(backgroundImage);
                    }else {
                        // The name-based fallback uses the same color for both: asDrawable for the
                        // avatar and asBackgroundDrawable for the background.
                        avatarImage.setImageDrawable(new NameAvatar(PreferenceUtil.getProfileName(context))
                                .asDrawable(context, finalBackgroundColor));
                        backgroundImage.setImageDrawable(new NameAvatar(PreferenceUtil.getProfileName(context))
                                .asBackgroundDrawable(context, finalBackgroundColor));
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            // No usable avatar file means the name-based drawables are set at once, without a
            // background task.
            avatarImage.setImageDrawable(new NameAvatar(PreferenceUtil.getProfileName(context))
                    .asDrawable(context, backgroundColor));
            backgroundImage.setImageDrawable(new NameAvatar(PreferenceUtil.getProfileName(context))
                    .asBackgroundDrawable(context, backgroundColor));
        }


        // The fetch is started after either avatar branch, so it runs whenever a local number
        // exists.
        loadMyCode();
    }

    /**
     * 加载失败显示占位布局
     */
    private void showNoQrState(){
        // The avatar is not hidden here; only the background image and the save area are hidden,
        // and the expired label is shown.
        qrCodeImage.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.icon_no_qr_code));
        backgroundImage.setVisibility(GONE);
        expiredText.setVisibility(VISIBLE);
        saveView.setVisibility(GONE);
        if(loadListener != null){
            loadListener.onLoadingChanged(false);
        }
    }

    /**
     * 时间戳转统一格式年/月/日
     * @param timestamp 时间戳
     * @return 格式化后的日期字符串
     */
    private String formatDate(long timestamp) {
        // Uses a fixed yyyy/MM/dd pattern with Locale.CHINA whatever the user's locale. A
        // timestamp of zero or less, such as 0, gives an empty string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        String date = "";
        if (timestamp > 0) {
            date = dateFormat.format(new Date(timestamp));
        }
        return date;
    }
}
