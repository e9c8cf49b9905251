/*
 * Lets the user report an address by choosing a reason fetched from the server, writing a
 * description and attaching up to four gallery images, then sending it all. Picked images pass
 * through onActivityResult and loadMedia into mediaList, which MediaAdapter shows followed by an
 * add slot. onClickReportReason loads the reasons on a background task and keeps the chosen id in
 * reasonId. onClickReport then sends each image through uploadMedia, which prepares it with
 * createMediaSlide, encrypts it with the key from deriveKey and collects the returned ids in
 * reportMediaList before the report request goes out.
 */
package com.beltadex.ant.ui.friends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.databinding.ReportViewBinding;
import com.beltadex.ant.mms.TempAttachmentManager;

import gallery.entity.MediaEntity;

import picker.MediaSizeFilter;
import picker.PickerSession;
import picker.config.MediaPickerBuilder;
import picker.config.media.filter.MediaFilterConfig;
import picker.ui.task.MediaLoadTask;

import com.app.core.AntPaths;
import com.beltadex.ant.push.AccountManagerFactory;
import lib.im.base.AppLogger;
import com.beltadex.ant.mms.AvatarCacheFactory;
import shared.app.core.media.ContentStreams;
import com.beltadex.ant.mms.Slide;
import shared.app.core.ui.dialog.ReasonDialog;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import shared.app.core.util.AddressValidator;
import shared.app.core.util.AttachmentPreparer;
import app.shared.core.util.ImageCompressor;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import shared.app.core.util.view.LazyView;
import com.beltadex.ant.dialog.ProgressDialogUtil;

import com.beltadex.ant.theme.ThemeColors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.params.KeyParameter;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.crypto.AttachmentCipherOutputStream;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentStream;
import org.whispersystems.signalservice.api.push.exceptions.ReportLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.crypto.PaddingInputStream;
import org.whispersystems.signalservice.internal.push.AntNoticeLanguages;
import org.whispersystems.signalservice.internal.push.PushAttachmentData;
import org.whispersystems.signalservice.internal.push.ReportReason;
import org.whispersystems.signalservice.internal.push.ReportRequest;
import org.whispersystems.signalservice.internal.push.http.AttachmentCipherOutputStreamFactory;
import org.whispersystems.signalservice.internal.util.Base64;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;

public class ReportActivity extends PassphraseRequiredActionBarActivity {

    public ReportViewBinding binding;
    public RecyclerView recyclerView;
    public EditText descriptionEdit;
    public TextView reasonView;
    public SignalServiceAccountManager accountManager;
    public MediaAdapter adapter;
    public List<MediaEntity> mediaList;
    /**
     * Filled by uploadMedia with one entry per uploaded image, and cleared at the start of each
     * onClickReport run.
     */
    public List<ReportRequest.ReportMedia> reportMediaList;
    public String reportedAddress;
    /**
     * Stays 0 until a reason is chosen in the dialog, and is sent as it stands in the report
     * request.
     */
    public int reasonId;
    /**
     * Result codes of the report task. Because they are final constants, they can serve as case
     * labels in onPostExecute, next to the literal codes 3 (timeout), 4 (I/O or upload failure)
     * and 6 (server error).
     */
    public final int successCode = 1;
    public final int limitCode = 2;
    /** The request code the gallery pick comes back with. */
    public static final int PICK_IMAGES = 1;

    /**
     * The address goes in the "address" extra, which initData reads back into reportedAddress.
     */
    public static void start(Context context, String reportedAddress) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("address", reportedAddress);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        // The content view is set before initViews runs, because that method looks up views with
        // findViewById.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.report_view, null, false);
        setContentView(binding.getRoot());
        // Created here, before any click handler or upload can use it.
        accountManager = AccountManagerFactory.createAccountManager(this);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared default picker session when this screen is destroyed.
        PickerSession.getDefault().clear();
    }

    /**
     * Runs PBKDF2 with HMAC-SHA256 over the passphrase bytes for 1000 iterations and asks for 64 *
     * 8 = 512 bits, so the key is 64 bytes. The same passphrase gives the same bytes on each call.
     * uploadMedia uses the key both to build the cipher stream and, Base64-encoded, in
     * sendAttachment.
     */
    public final byte[] deriveKey() {
        PKCS5S2ParametersGenerator kdf = new PKCS5S2ParametersGenerator(new SHA256Digest());
        kdf.init(PreferenceUtil.getPassphrase(this).getBytes(), "SALT_PLACEHOLDER".getBytes(), 1000);
        KeyParameter keyParameter = (KeyParameter) kdf.generateDerivedMacParameters(64 * 8);
        return keyParameter.getKey();
    }

    /**
     * Each reason title is a JSON object of translations, and the one shown is chosen by substring
     * tests on the locale's language tag, in this order: en; then zh with CN or Hans for zh_CN;
     * then zh with TW or HK for zh_TW. It falls back to the default language when the match is
     * absent or its text is empty, so zh-Hant-TW gives zh_TW.
     */
    public final String[] getReasonTitles(List<ReportReason> reportReasonList) {
        String[] reportReasonTitles = new String[reportReasonList.size()];
        for (int i = 0; i < reportReasonList.size(); i++) {
            String languageTag = ActivityLifecycleHelper.getLocale(this).toLanguageTag();
            ReportReason item = reportReasonList.get(i);
            LogUtil.debug("ReportActivity","getReportReasonContent id:" + item.getId());
            LogUtil.debug("ReportActivity","getReportReasonContent title:" + item.getTitle());
            AntNoticeLanguages antNoticeLanguages;
            try {
                // If parsing fails, that slot stays null. The array still has one entry per
                // reason, so dialog positions line up with list positions.
                antNoticeLanguages = JsonUtil.fromJson(item.getTitle(), AntNoticeLanguages.class);
                LogUtil.debug("ReportActivity","getReportReasonContent antNoticeLanguages:" + antNoticeLanguages.toString());
                if (languageTag.contains("en") && !TextUtils.isEmpty(antNoticeLanguages.getEn())) {
                    reportReasonTitles[i] = antNoticeLanguages.getEn();
                } else if ((languageTag.contains("zh") && languageTag.contains("CN")
                        || languageTag.contains("zh") && languageTag.contains("Hans")) && !TextUtils.isEmpty(antNoticeLanguages.getZh_CN())) {
                    reportReasonTitles[i] = antNoticeLanguages.getZh_CN();
                } else if ((languageTag.contains("zh") && languageTag.contains("TW")
                        || languageTag.contains("zh") && languageTag.contains("HK")) && !TextUtils.isEmpty(antNoticeLanguages.getZh_TW())) {
                    reportReasonTitles[i] = antNoticeLanguages.getZh_TW();
                } else {
                    reportReasonTitles[i] = antNoticeLanguages.getDefaultLanguage();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return reportReasonTitles;
    }

    /**
     * Turns a picked image into an image Slide, using the edited copy when there is one. Images
     * not flagged for compression, or of at most 50 * 1000 = 50,000 bytes, go through
     * AttachmentPreparer. Larger flagged ones are compressed to a cached JPEG whose progress is
     * kept in preferences. Throws IOException when the chosen file is missing.
     */
    public final Slide createMediaSlide(MediaEntity mediaEntity) throws IOException {
        Slide slide;
        BitmapFactory.Options options;
        long length;
        String createDateUri;
        int width;
        int height;
        String localPath = TextUtils.isEmpty(mediaEntity.getEditPath()) ? mediaEntity.getLocalPath() : mediaEntity.getEditPath();
        File localImageFile = new File(localPath);
        if (!localImageFile.exists()) {
            throw new IOException("file_not_exist");
        }
        String filePath = localImageFile.getAbsolutePath();
        if (!mediaEntity.isNeedCompress() || mediaEntity.getSize() <= 50 * 1000) {
            // The target name flattens the source path by dropping separators, colons and dots and
            // appending _cpir.t. For example, /sdcard/a/b.png becomes sdcardabpng_cpir.t under
            // AntPaths.BASE_DIR on external storage, so the same source always maps to the same
            // file.
            String str = new StringBuilder(AntPaths.BASE_DIR).append(File.separator).
                    append(filePath.replace(File.separator, "").replace(":", "").replace(".", "")).append("_cpir").append(".").append("t").toString();
            File compressedImageFile = new File(Environment.getExternalStorageDirectory(), str);
            AttachmentPreparer.PreparedImage preparedImage = AttachmentPreparer.prepare(this, filePath, compressedImageFile.getAbsolutePath(), mediaEntity.getMimeType());
            Uri thumbnailUri;
            // A null result falls back to the file itself, taking its size from the entity and its
            // dimensions from a bounds-only decode that loads no pixels.
            if (preparedImage != null) {
                thumbnailUri = preparedImage.uri;
                width = preparedImage.width;
                height = preparedImage.height;
                length = preparedImage.size;
            } else {
                BitmapFactory.Options bitmapSize = new BitmapFactory.Options();
                bitmapSize.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, bitmapSize);
                Uri dataImageUri = Uri.fromFile(new File(filePath));
                width = bitmapSize.outWidth;
                height = bitmapSize.outHeight;
                length = mediaEntity.getSize();
                thumbnailUri = dataImageUri;
            }
            // The name is the part after the last separator, and a missing description becomes ""
            // so the caption passed here is never null.
            slide = TempAttachmentManager.MediaType.IMAGE.createSlide(this, thumbnailUri, filePath.substring(filePath.lastIndexOf(File.separator) + 1), mediaEntity.getMimeType(), length, width, height, TextUtils.isEmpty(mediaEntity.getDescription()) ? "" : mediaEntity.getDescription(), System.currentTimeMillis());
        } else {
            String cpFilePath;
            // A compressed copy recorded on the entity by an earlier call is reused if its file
            // still exists.
            if (TextUtils.isEmpty(mediaEntity.getCompressPath())) {
                cpFilePath = null;
            } else {
                File file2 = new File(mediaEntity.getCompressPath());
                cpFilePath = file2.exists() ? file2.getAbsolutePath() : null;
            }
            boolean useOriginImage = false;
            if (cpFilePath == null) {
                // Uses the same flattened name as above but with the _cpi suffix, so compressed
                // copies and prepared copies land in different files.
                File compressFile = new File(Environment.getExternalStorageDirectory(), new StringBuilder(AntPaths.BASE_DIR).
                        append(File.separator).append(filePath.replace(File.separator, "").replace(":", "").replace(".", "")).append("_cpi").append(".").append("t").toString());
                // 0: not compressed yet, 1: compressed, 2: compression failed
                int state = 0;
                if (compressFile.exists()) {
                    // A stored state is read only when the file exists, so a missing file leaves
                    // state 0 and forces a fresh compression.
                    state = PreferenceUtil.getCompressState(this, compressFile.getAbsolutePath());
                }
                if (state == 0) {
                    // Marks the path as pending, then records 1 if the compressed file appeared or
                    // 2 if it did not. A later call that finds state 2 goes straight to the
                    // uncompressed image.
                    PreferenceUtil.setCompressState(this, compressFile.getAbsolutePath(), 0);
                    // The size target is 70% of the source, so a 1,000,000-byte image asks for
                    // 700,000 bytes.
                    ImageCompressor.compress(filePath, compressFile.getAbsolutePath(), (int) (mediaEntity.getSize() * .7));
                    if (compressFile.exists()) {
                        PreferenceUtil.setCompressState(this, compressFile.getAbsolutePath(), 1);
                        cpFilePath = compressFile.getAbsolutePath();
                    } else {
                        PreferenceUtil.setCompressState(this, compressFile.getAbsolutePath(), 2);
                        useOriginImage = true;
                    }
                } else if (state == 2) {
                    useOriginImage = true;
                } else {
                    // State 1 means the cached compressed file is used without compressing again.
                    cpFilePath = compressFile.getAbsolutePath();
                }
            }
            if (!useOriginImage) {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cpFilePath, options);
                AppLogger.log("testsend", "compress image-> " + new File(cpFilePath).exists() + " - " + cpFilePath + " - " + options.outWidth + " - " + options.outHeight + " - " + mediaEntity.getSize() + " | " + new File(cpFilePath).length());
                // Storing the path lets the next call for this entity take the reuse branch above.
                mediaEntity.setCompressPath(cpFilePath);
                // The regex replaces everything from the first dot with .jpg to match the
                // image/jpeg type, so IMG.1.png becomes IMG.jpg.
                createDateUri = filePath.substring(filePath.lastIndexOf(File.separator) + 1).replaceAll("\\..+", ".jpg");
                slide = TempAttachmentManager.MediaType.IMAGE.createSlide(this, Uri.fromFile(new File(cpFilePath)), createDateUri, "image/jpeg", new File(cpFilePath).length(), options.outWidth, options.outHeight, TextUtils.isEmpty(mediaEntity.getDescription()) ? "" : mediaEntity.getDescription(), System.currentTimeMillis());
            } else {
                // When compression failed, the uncompressed file, its type and size are sent, with
                // dimensions from a bounds-only decode.
                BitmapFactory.Options bitmapSize = new BitmapFactory.Options();
                bitmapSize.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, bitmapSize);
                slide = TempAttachmentManager.MediaType.IMAGE.createSlide(this, Uri.fromFile(new File(filePath)), filePath.substring(filePath.lastIndexOf(File.separator) + 1), mediaEntity.getMimeType(), mediaEntity.getSize(), bitmapSize.outWidth, bitmapSize.outHeight, TextUtils.isEmpty(mediaEntity.getDescription()) ? "" : mediaEntity.getDescription(), System.currentTimeMillis());
            }
        }
        return slide;
    }

    public final void initData() {
        reportMediaList = new ArrayList<>();
        // Null only when the activity was started without the extra; start always sets it.
        reportedAddress = getIntent().getStringExtra("address");
    }

    public final void initViews() {
        // Initial labels: the describe prompt as the summary until a reason is chosen, a media
        // count of 0 and a character count of 0.
        binding.setSummary(getResources().getString(R.string.ReportActivity_please_describe_the_incompatible_situation_in_detail));
        binding.setTitle(String.format(getString(R.string.ReportActivity_media_d_3), "0"));
        binding.setSubtitle(String.format(getString(R.string.ReportActivity_chars_d), String.valueOf(0)));
        recyclerView = findViewById(R.id.rv_report_media);
        reasonView = findViewById(R.id.tv_report_reason);
        descriptionEdit = findViewById(R.id.et_report_description);
        mediaList = new ArrayList<>();
        // The adapter attaches itself to the RecyclerView in its constructor.
        adapter = new MediaAdapter(this, recyclerView);
        adapter.setListener(new MediaAdapter.OnMediaActionListener() {
            @Override
            public void onAddClick() {
                // The gallery pick comes back in onActivityResult, which loads the picked images.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), PICK_IMAGES);
            }

            @Override
            public void onRemoveClick(int position) {
                // Remove buttons show only on image rows, so position indexes an image.
                // refreshMedia then rebinds every row, giving the remaining buttons their new
                // positions.
                ReportActivity.this.mediaList.remove(position);
                binding.setTitle(String.format(ReportActivity.this.getString(R.string.ReportActivity_media_d_3), String.valueOf(ReportActivity.this.mediaList.size())));
                ReportActivity.MediaAdapter.refreshMedia(adapter, ReportActivity.this.mediaList);
            }
        });
        descriptionEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Counts the characters of the whole description and is updated on every edit.
                binding.setSubtitle(String.format(ReportActivity.this.getString(R.string.ReportActivity_chars_d), String.valueOf(s.length())));
            }
        });
    }

    /** The images picked in the gallery join the report's, up to 4 in all. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than a successful pick carrying data is ignored, including a cancelled
        // picker.
        if (requestCode != PICK_IMAGES || resultCode != RESULT_OK || data == null) return;
        List<Uri> uris = new ArrayList<>();
        // A multi-select comes back as ClipData, while a single pick may arrive only through
        // getData.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Starts from the images already kept, so the limit of 4 counts them too. With 3 kept and
        // 2 picked, only the first new one is added.
        List<MediaEntity> picked = new ArrayList<>(mediaList);
        for (Uri uri : uris) {
            if (picked.size() == 4) break;
            String path = ImageCompressor.getPath(this, uri);
            // Uris that cannot be resolved to a file path are skipped.
            if (path == null) continue;
            MediaEntity entity = new MediaEntity();
            entity.setLocalPath(path);
            // Falls back to image/jpeg when the content resolver reports no type.
            entity.setMimeType(getContentResolver().getType(uri) != null ? getContentResolver().getType(uri) : "image/jpeg");
            entity.setSize(new File(path).length());
            picked.add(entity);
        }
        loadMedia(picked);
    }

    public final void loadMedia(List<MediaEntity> picked) {
        // The images kept and picked are handed in, and the list is replaced in place from
        // onLoaded. After the first refresh, this activity and the adapter hold the same list.
        new MediaLoadTask(ReportActivity.this, 3, picked) {
            @Override
            public void onLoaded(List<MediaEntity> mediaList) {
                ReportActivity.this.mediaList.clear();
                ReportActivity.this.mediaList.addAll(mediaList);
                ReportActivity.MediaAdapter.refreshMedia(adapter, ReportActivity.this.mediaList);
                dismiss();
                binding.setTitle(String.format(ReportActivity.this.getString(R.string.ReportActivity_media_d_3), String.valueOf(ReportActivity.this.mediaList.size())));
            }
        }.execute(new MediaPickerBuilder.MediaPickerBuilderImpl()
                .setFilter(MediaFilterConfig.getDefault())
                .setSizeFilter(new MediaSizeFilter<Long>() {
                    @Override
                    public boolean accept(Long size) {
                        // Returns true for sizes above 10 * 1024 * 1024 = 10,485,760 bytes.
                        return size > 10 * 1024 * 1024;
                    }
                }).build());
    }

    /**
     * Shows a progress dialog, fetches the reasons off the main thread and, on success, offers
     * their localized titles in a ReasonDialog. The result pairs a code (1 success, 2 I/O failure,
     * 3 timeout, 6 server error) with the list, which is null on every failure.
     */
    @SuppressLint("StaticFieldLeak")
    public void onClickReportReason(View view) {
        ProgressDialogUtil.show(this);

        new AsyncTask<Void, Void, Pair<Integer, List<ReportReason>>>() {

            public String errorMessage = "";

            @Override
            public Pair<Integer, List<ReportReason>> doInBackground(Void... voids) {
                List<ReportReason> reportReasonList = null;
                try {
                    reportReasonList = accountManager.getReportReasonList();
                } catch (ServiceErrorException e) {
                    // The message is built on the background thread and read afterwards in
                    // onPostExecute.
                    errorMessage = String.format(ReportActivity.this.getString(R.string.dialog_error_ff), e.getMessage());
                    return new Pair<>(6, reportReasonList);
                } catch (TimeOutException e) {
                    return new Pair<>(3, reportReasonList);
                } catch (IOException e) {
                    e.printStackTrace();
                    return new Pair<>(2, reportReasonList);
                }
                return new Pair<>(1, reportReasonList);
            }

            @Override
            public void onPostExecute(Pair<Integer, List<ReportReason>> reportReasons) {
                super.onPostExecute(reportReasons);
                // The progress dialog is dismissed first for every code, including codes that show
                // no toast.
                ProgressDialogUtil.dismiss();
                switch (reportReasons.first()) {
                    case 6:
                        ToastUtil.showToast(ReportActivity.this, errorMessage);
                        break;
                    case 2:
                        ToastUtil.showToast(ReportActivity.this, R.string.toast_network_unstable);
                        break;
                    case 3:
                        ToastUtil.showToast(ReportActivity.this, R.string.tips_upload_media_timeout);
                        break;
                    case 1:
                        String[] reasonTitles = getReasonTitles(reportReasons.second());
                        // An empty reason list returns without showing a dialog.
                        if (reasonTitles == null || reasonTitles.length == 0) {
                            return;
                        }
                        ReasonDialog reasonDialog = new ReasonDialog(ReportActivity.this, reasonTitles);
                        // The position indexes both the title array and the reason list, which
                        // have the same length and order.
                        reasonDialog.setOnClickListener(position -> {
                            binding.setSummary(reasonTitles[position]);
                            reasonId = reportReasons.second().get(position).getId();
                            // reasonView is enabled once a reason has been chosen.
                            reasonView.setEnabled(true);
                        });
                        if (!reasonDialog.isShowing()) reasonDialog.show();
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uploads one image and, on success, adds the returned id to reportMediaList. On IOException
     * it only prints the trace and adds nothing, which onClickReport detects by comparing list
     * sizes. Entities that are null or have no local path are skipped without error. It makes
     * network calls, so it runs from onClickReport's background task.
     */
    @SuppressLint("StaticFieldLeak")
    public final void uploadMedia(MediaEntity mediaEntity) {
        if (mediaEntity != null && !TextUtils.isEmpty(mediaEntity.getLocalPath())) {
            try {
                byte[] key1 = deriveKey();
                // The slide supplies the possibly compressed file and its metadata. A missing
                // source file ends the upload here with IOException.
                Attachment attachmentInfo = createMediaSlide(mediaEntity).asAttachment();
                InputStream inputStream1 = ContentStreams.openStream(this, attachmentInfo.getDataUri());
                SignalServiceAttachment signalServiceAttachment = SignalServiceAttachment.newStreamBuilder()
                        .withStream(inputStream1)
                        .withContentType(attachmentInfo.getContentType())
                        .withLength(attachmentInfo.getSize())
                        .withFileName(attachmentInfo.getFileName())
                        .withVoiceNote(attachmentInfo.isVoiceNote())
                        .withWidth(attachmentInfo.getWidth())
                        .withHeight(attachmentInfo.getHeight())
                        .withDuration(attachmentInfo.getDuration())
                        .withWaveValue(attachmentInfo.getWaveValue())
                        .withCaption(TextUtils.isEmpty(attachmentInfo.getCaption()) ? "" : attachmentInfo.getCaption())
                        .withUploadTimestamp(attachmentInfo.getUploadTimestamp())
                        .withExpireTimestamp(0L)
                        .build();

                SignalServiceAttachmentStream attachmentStream = signalServiceAttachment.asStream();
                // The ciphertext length is computed from the padded size, because the stream below
                // pads the plaintext before it is encrypted.
                long ciphertextLength = AttachmentCipherOutputStream.getCiphertextLength(PaddingInputStream.getPaddedSize(attachmentStream.getLength()));
                PushAttachmentData attachmentData = new PushAttachmentData(
                        attachmentStream.getContentType(),
                        new PaddingInputStream(attachmentStream.getInputStream(), attachmentStream.getLength()),
                        ciphertextLength,
                        new AttachmentCipherOutputStreamFactory(key1),
                        null
                );
                // The first element of the returned pair is stored as the string id of a
                // ReportMedia, which is added with 0 as its second value.
                Pair upload = accountManager.sendAttachment(this, -1L,
                        attachmentData, Base64.encodeBytes(key1), 3);
                reportMediaList.add(new ReportRequest.ReportMedia(String.valueOf(upload.first()), 0));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads every picked image, then sends the report with the address, its type, the
     * description, the reason id and the uploaded media. Result codes: 1 success, 2 report limit,
     * 3 timeout, 4 other I/O or upload failure, and 6 server error with its message.
     */
    @SuppressLint("StaticFieldLeak")
    public void onClickReport(View view) {
        ProgressDialogUtil.show(this);

        new AsyncTask<Void, Void, Integer>() {

            public String errorMessage = "";

            @Override
            public Integer doInBackground(Void... voids) {
                try {
                    // Cleared so that a retry after a failure does not carry over ids from the
                    // earlier attempt.
                    reportMediaList.clear();
                    for (MediaEntity entity : mediaList) {
                        int uploaded = reportMediaList.size();
                        uploadMedia(entity);
                        // uploadMedia swallows its errors, so an unchanged list size for an entity
                        // it should have uploaded becomes an IOException here. That aborts the
                        // report with code 4 instead of sending it with images missing.
                        if (reportMediaList.size() == uploaded && entity != null && !TextUtils.isEmpty(entity.getLocalPath())) {
                            throw new IOException("upload_failed");
                        }
                    }

                    ReportRequest request = new ReportRequest();
                    request.setBeReport(reportedAddress);
                    // The type is 1 when AddressValidator accepts the address, otherwise 0.
                    request.setBeReportType(AddressValidator.isValid(reportedAddress) ? 1 : 0);
                    request.setDescription(descriptionEdit.getText().toString());
                    request.setReportMediaList(new ArrayList<>());
                    // This is 0 if the user never chose a reason.
                    request.setReportReasonId(reasonId);
                    request.setReportMediaList(reportMediaList);
                    accountManager.report(request);
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(ReportActivity.this.getString(R.string.dialog_error_ff), e.getMessage());
                    return 6;
                } catch (ReportLimitException e) {
                    return limitCode;
                } catch (TimeOutException e) {
                    return 3;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 4;
                }
                return 1;
            }

            @Override
            public void onPostExecute(Integer errorProfilePic) {
                ProgressDialogUtil.dismiss();
                switch (errorProfilePic) {
                    case successCode:
                        // On success the confirmation screen opens and this one finishes.
                        ReportSuccessfulActivity.start(ReportActivity.this);
                        finish();
                        break;
                    case 6:
                        ToastUtil.showToast(ReportActivity.this, errorMessage);
                        break;
                    case 3:
                        ToastUtil.showToast(ReportActivity.this, R.string.tips_upload_media_timeout);
                        // falls through
                    case 4:
                        ToastUtil.showToast(ReportActivity.this, R.string.toast_network_unstable);
                        break;
                    case limitCode:
                        ToastUtil.showToast(ReportActivity.this, R.string.toast_report_limit);
                        break;
                    default:
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows a horizontal list of picked image thumbnails followed by an add slot, which is dropped
     * once 4 images are shown. Taps are forwarded to OnMediaActionListener, while the activity
     * owns the list contents and pushes them in with refreshMedia.
     */
    public static class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

        public Context context;
        public List<MediaEntity> mediaList;
        public LinearLayoutManager layoutManager;
        public OnMediaActionListener listener;

        /**
         * Attaches itself to the given RecyclerView with a horizontal layout, so constructing it
         * is enough to display it. The empty starting list shows a single add slot.
         */
        public MediaAdapter(Context context, RecyclerView recyclerView) {
            this.context = context;
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(this);
            mediaList = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            // With 2 images there are 3 items, the last being the add slot at position 2. With 4
            // images there is no add slot.
            return mediaList.size() == 4 ? mediaList.size() : mediaList.size() + 1;

        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
            // Positions past the images are the add slot: mediaStub, which holds the add icon, is
            // shown and addButtonStub is hidden. Image rows do the reverse.
            if (position >= mediaList.size()) {
                holder.addIcon.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.ic_report_media_add));
                holder.mediaStub.get().setVisibility(View.VISIBLE);
                holder.addButtonStub.get().setVisibility(View.GONE);
                holder.addIcon.setOnClickListener(this::onAddClick);
            } else {
                holder.addButtonStub.get().setVisibility(View.VISIBLE);
                holder.mediaStub.get().setVisibility(View.GONE);
                AvatarCacheFactory.with(ApplicationContext.getInstance())
                        .load(new File(mediaList.get(position).getLocalPath()))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate()
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                return false;
                            }
                        }).into(holder.thumbnail);
                // The listener captures the position at bind time. updateMedia rebinds all rows
                // after each change, so the captured position stays current.
                holder.removeButton.setOnClickListener(view -> onRemoveClick(position, view));
            }
        }

        private void onAddClick(View view) {
            if (listener != null) listener.onAddClick();
        }

        private void onRemoveClick(int position, View view) {
            if (listener != null) listener.onRemoveClick(position);
        }

        @NonNull
        @Override
        public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // The item view is inflated without a parent.
            View inflate = LayoutInflater.from(context).inflate(R.layout.report_media_item, null);
            return new MediaViewHolder(inflate);
        }

        public static void refreshMedia(MediaAdapter mediaAdapter, List<MediaEntity> mediaList) {
            mediaAdapter.updateMedia(mediaList);
        }

        public final void updateMedia(List<MediaEntity> mediaList) {
            if (mediaList == null) return;
            // The list is stored by reference rather than copied, and notifyDataSetChanged rebinds
            // every row.
            this.mediaList = mediaList;
            notifyDataSetChanged();
        }

        public void setListener(OnMediaActionListener listener) {
            this.listener = listener;
        }

        public class MediaViewHolder extends RecyclerView.ViewHolder {

            public LazyView<View> addButtonStub;
            public LazyView<View> mediaStub;
            public ImageView addIcon;
            public ImageView thumbnail;
            public ImageView removeButton;

            public MediaViewHolder(@NonNull View itemView) {
                super(itemView);
                // Both stubs are resolved here, so each holder holds both layouts and binding only
                // toggles their visibility.
                addButtonStub = new LazyView<>((ViewStub) itemView.findViewById(R.id.add_button_stub));
                mediaStub = new LazyView<>((ViewStub) itemView.findViewById(R.id.media_stub));
                addIcon = mediaStub.get().findViewById(R.id.report_media_add_btn);
                thumbnail = addButtonStub.get().findViewById(R.id.report_media_thumbnail);
                removeButton = addButtonStub.get().findViewById(R.id.report_media_remove_btn);
            }
        }

        /**
         * Implemented by the activity: add opens the gallery pick, and remove drops an image by
         * its position.
         */
        public interface OnMediaActionListener {
            void onAddClick();

            void onRemoveClick(int position);
        }
    }
}
