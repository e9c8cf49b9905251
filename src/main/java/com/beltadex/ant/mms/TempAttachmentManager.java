package com.beltadex.ant.mms;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.ui.friends.SelectSingleFriendActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.common.core.util.FileUriUtil;
import app.shared.core.components.location.LocationItem;
import gallery.entity.MediaEntity;
import io.reactivex.Observable;

/**
 * The attachments the user is putting on the message being written: set from a picker, the
 * camera or a recording, and handed over as a slide deck when the message is sent.
 */
public class TempAttachmentManager {

    /** What kind of media a picked file is. */
    public enum MediaType {
        IMAGE("image/jpeg"), GIF("image/gif"), AUDIO("audio/*"), VIDEO("video/*"), DOCUMENT("application/octet-stream"),
        VCARD("text/x-vcard");

        private final String defaultContentType;

        MediaType(String defaultContentType) {
            this.defaultContentType = defaultContentType;
        }

        /** The slide of a file of this type (its content type, name, size, pixels and caption). */
        public Slide createSlide(android.content.Context context, Uri uri, String fileName, String contentType, long size,
                                 int width, int height, String caption, long uploadTimestamp) {
            Attachment attachment = new Attachment(contentType != null ? contentType : defaultContentType, uri, null, fileName,
                    size, width, height, 0, false, null, null, caption, Attachment.TRANSFER_PROGRESS_DONE);
            return new Slide(context, attachment);
        }
    }

    /** Hears that an attachment was set and the message can go (true). */
    public interface AttachmentListener {
        void onAttachmentChanged(boolean ready);
    }

    /** The request code a picked document comes back with (the conversation's PICK_DOCUMENT). */
    private static final int PICK_GALLERY = 1;
    /** The longest side a photo that is not sent as the original is scaled to. */
    private static final int MAX_PHOTO_SIDE = 1600;
    /** The largest attachment the server takes. */
    private static final long MAX_ATTACHMENT_SIZE = 500L * 1024 * 1024;

    private final Activity activity;
    private final AttachmentListener listener;
    private final List<Slide> slides = new ArrayList<>();
    private Uri captureUri;

    public TempAttachmentManager(Activity activity, AttachmentListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Opens the system picker for pictures and videos (several at once when maxCount > 1). */
    public static void openGalleryPicker(Activity activity, int maxCount) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        activity.startActivityForResult(intent, PICK_GALLERY);
    }

    /** Opens the system picker for any file; the result comes back with requestCode. */
    public static void openFilePicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the friend list to pick the friend whose card is sent. */
    public static void openFriendPicker(Fragment fragment, SelectSingleFriendActivity.SelectionCallback callback) {
        new SelectSingleFriendActivity.Launcher().withCallback(callback).start(fragment);
    }

    /** Attaches the file at the uri as media of that type. */
    public void setMedia(Uri uri, MediaType mediaType, int width, int height) {
        ContentResolver resolver = activity.getContentResolver();
        String contentType = resolver.getType(uri);
        if (contentType == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (contentType == null) {
            contentType = mediaType.defaultContentType;
        }
        String fileName = uri.getLastPathSegment();
        long size = 0;
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                fileName = cursor.getString(0);
                size = cursor.getLong(1);
            }
        } catch (RuntimeException e) {
            // A file uri has no openable columns: its name and size come from the file.
        }
        if (size == 0 && "file".equals(uri.getScheme()) && uri.getPath() != null) {
            size = new File(uri.getPath()).length();
        }
        Attachment attachment = new Attachment(contentType, uri, null, fileName, size, width, height, 0, false,
                null, null, null, Attachment.TRANSFER_PROGRESS_DONE);
        slides.add(contentType.startsWith("audio/") ? new Attachment2(activity, attachment) : new Slide(activity, attachment));
        listener.onAttachmentChanged(true);
    }

    public boolean hasAttachments() {
        return !slides.isEmpty();
    }

    /** Some attachment cannot be sent: it is empty or larger than the server takes. */
    public boolean hasInvalidAttachment() {
        for (Slide slide : slides) {
            if (slide.getFileSize() <= 0 || slide.getFileSize() > MAX_ATTACHMENT_SIZE) {
                return true;
            }
        }
        return false;
    }

    /** The attachments as the deck the message is sent with. */
    public Observable<SlideDeck> getSlideDeck() {
        return Observable.just(new SlideDeck(slides));
    }

    /** Drops every attachment (and the photo the camera took for it). */
    public void clear() {
        slides.clear();
        if (captureUri != null && captureUri.getPath() != null) {
            new File(captureUri.getPath()).delete();
            captureUri = null;
        }
    }

    /** Where the camera writes the photo it takes for the message; null when no photo is being taken. */
    public Uri getCaptureUri() {
        return captureUri;
    }

    /** Names the file the camera writes the photo to (the capture uri); returns the uri the camera writes through. */
    public Uri newCaptureUri() {
        File file = new File(activity.getExternalCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        captureUri = Uri.fromFile(file);
        return FileUriUtil.getUriForFile(activity, file);
    }

    /**
     * Attaches the photo the camera took: as taken (original), or scaled so that its longest side
     * is at most {@value #MAX_PHOTO_SIDE} pixels.
     */
    public void processCapturedPhoto(boolean original) {
        Uri photo = captureUri;
        if (photo == null) {
            return;
        }
        if (!original) {
            try {
                photo = scaleDown(photo);
            } catch (IOException e) {
                // The photo is sent as taken when it cannot be scaled.
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        setMedia(photo, MediaType.IMAGE, bounds.outWidth, bounds.outHeight);
    }

    private Uri scaleDown(Uri photo) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        if (bitmap == null) {
            throw new IOException("Not a picture: " + photo);
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_PHOTO_SIDE) {
            return photo;
        }
        float scale = (float) MAX_PHOTO_SIDE / side;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        File file = new File(activity.getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        return Uri.fromFile(file);
    }

    /** Opens the system picker for a file to attach; the result comes back with requestCode. */
    public void pickFile(Activity activity, int requestCode) {
        openFilePicker(activity, requestCode);
    }

    /**
     * The slide of a picked picture or video (its edited copy when there is one); it is not
     * added to the attachments, the caller sends it in a deck of its own.
     *
     * @throws IOException "file_not_exist" when the media's file is gone
     */
    public Slide createSlide(MediaEntity media, boolean withProgress, boolean original) throws IOException {
        String path = media.getEditPath() != null && !media.getEditPath().isEmpty() ? media.getEditPath() : media.getLocalPath();
        File file = new File(path == null ? "" : path);
        if (!file.exists()) {
            throw new IOException("file_not_exist");
        }
        Uri uri = Uri.fromFile(file);
        String contentType = media.getMimeType();
        if (contentType == null) {
            contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        if (contentType == null) {
            contentType = MediaType.IMAGE.defaultContentType;
        }
        int width = 0;
        int height = 0;
        if (contentType.startsWith("image/")) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            width = bounds.outWidth;
            height = bounds.outHeight;
        }
        Attachment attachment = new Attachment(contentType, uri, null, file.getName(), file.length(), width, height, 0, false,
                null, null, null, Attachment.TRANSFER_PROGRESS_DONE);
        return new Slide(activity, attachment);
    }

    /** Attaches the map picture of a location; its caption is the location message's body (the place and its coordinates). */
    public void setLocation(Uri uri, long size, LocationItem location, int width, int height) {
        Attachment attachment = new Attachment("image/png", uri, null, location.getDescription(), size, width, height, 0, false,
                null, null, location.getMessageBody(), Attachment.TRANSFER_PROGRESS_DONE);
        slides.add(new Slide(activity, attachment));
        listener.onAttachmentChanged(true);
    }
}
