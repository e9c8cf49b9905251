/*
 * Zoomable image view that loads a pre-scaled bitmap, tracks the rotation the user applies, and
 * can write a rotated copy of the source file. loadBitmap decodes in the background and shows the
 * result through setImageBitmap, which resets the rotation counters. rotate adds to totalRotation
 * and turns the display. prepareRotatedImage later reads totalRotation on an IO thread, saves a
 * rotated JPEG into the cache directory with the source's EXIF, and delivers the path on the main
 * thread.
 */
package gallery.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.github.chrisbanes.photoview.PhotoView;

import gallery.ucrop.view.TransformImageView;

import gallery.ucrop.callback.BitmapLoadCallback;
import gallery.ucrop.util.BitmapLoadUtils;
import gallery.ucrop.util.ImageHeaderParser;

import io.reactivex.BackpressureStrategy;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class PreviewImageView extends PhotoView {
  public Matrix imageMatrix=new Matrix();
  public boolean bitmapLoaded=false;
  public int cachedMaxBitmapSize=0;
  public TransformImageView.TransformImageListener loadCallback;

  public int totalRotation;
  public int lastRotation;

  public PreviewImageView(Context context) {
    this(context,null);
  }

  public PreviewImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setPadding(1,0,1,0);
  }

  /**
   * totalRotation drives the display and is the rotation saveRotatedCopy applies. lastRotation
   * holds only the latest step. Calling rotate(90) twice gives total 180 and last 90.
   */
  public void rotate(int degrees) {
    totalRotation += degrees;
    lastRotation = degrees;
    applyRotation(totalRotation);
  }

  public final void applyRotation(int degrees) {
    setRotationTo(degrees);
  }

  /**
   * A 90 degree rotation swaps the dimensions, so a 400x300 source becomes 300x400.
   */
  public Bitmap rotateBitmap(Bitmap source, int rotation) {
    Matrix matrix = new Matrix();
    matrix.postRotate(rotation);
    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
  }

  /**
   * Writes a JPEG at quality 100 whatever the extension of savePath is. It returns false for null
   * arguments, on any exception, or when compress fails, and the stream is closed in every case.
   */
  public boolean saveBitmap(Bitmap bitmap, String savePath) {
    if (bitmap == null || savePath == null) {
      return false;
    }
    boolean flag = false;
    File file = new File(savePath);
    FileOutputStream  fos = null;
    try {
      fos = new FileOutputStream(file);
      flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return flag;
  }

  /**
   * A value of 0 or less means the size is not computed yet, so it is computed once and reused.
   */
  public int getMaxBitmapSize() {
    if (cachedMaxBitmapSize <= 0) {
      cachedMaxBitmapSize = BitmapLoadUtils.calculateMaxBitmapSize(getContext());
    }
    return cachedMaxBitmapSize;
  }

  public void loadBitmap(@NonNull Uri imageUri, @Nullable Uri outputUri) {
    // The image is decoded at most maxBitmapSize on each side. On failure, the error goes to
    // loadCallback if one is set; otherwise it is dropped.
    int maxBitmapSize = getMaxBitmapSize();
    // In order to save memory we pre-scale the image if possible
    BitmapLoadUtils.decodeBitmapInBackground(getContext(), imageUri, outputUri,
            maxBitmapSize, maxBitmapSize,
            new BitmapLoadCallback() {
              @Override
              public void onBitmapLoaded(@NonNull Bitmap bitmapResult, @NonNull gallery.ucrop.model.ExifInfo exifInfo,
                                   @NonNull String imageInputPath, @Nullable String imageOutputPath) {
                bitmapLoaded = true;
                setImageBitmap(bitmapResult);
              }

              @Override
              public void onFailure(@NonNull Exception bitmapWorkerException) {
                if (loadCallback != null)
                loadCallback.onLoadFailure(bitmapWorkerException);
              }
            });
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    setImageDrawable(new gallery.ucrop.util.FastBitmapDrawable(bm));
    super.setImageBitmap(bm);
    // A newly set image starts unrotated, so a later save does not apply the old image's rotation.
    totalRotation = 0;
    lastRotation = 0;
  }

  /**
   * Nothing runs until subscription, and totalRotation is read at that moment. Work runs on the IO
   * scheduler, and a single path or an empty string arrives on the main thread.
   */
  public Flowable<String> prepareRotatedImage(Context context, String inputFile) {
    return Flowable.<String>create(e ->
            saveRotatedCopy(inputFile, context, e), BackpressureStrategy.LATEST).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
    );
  }

  private void saveRotatedCopy(String inputFile, Context context, FlowableEmitter<String> e) throws Exception {
    String fileName = inputFile.substring(inputFile.lastIndexOf(File.separator) + 1);
    int lastDot = fileName.lastIndexOf(".");
    String type = "";
    if (lastDot >= 0) {
      type = fileName.substring(lastDot + 1);
    }

    // A random UUID is put before the original name, so repeated saves of the same file do not
    // collide.
    File newFile = new File(context.getCacheDir(), UUID.randomUUID() + fileName);
    newFile.createNewFile();

    Uri inputUri = Uri.fromFile(new File(inputFile));
    // Decodes the full-size source rather than the pre-scaled preview, so the saved copy keeps the
    // original resolution.
    Bitmap output = rotateBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), inputUri), totalRotation);
    boolean result = saveBitmap(output, newFile.getAbsolutePath());
    ExifInterface ei = null;
    try {
      ei = new ExifInterface(inputFile);
      // EXIF is copied with the rotated dimensions. An IOException here is only logged, and the
      // saved file is still reported.
      ImageHeaderParser.copyExif(ei,output.getWidth(),output.getHeight(),newFile.getAbsolutePath());

    } catch (IOException ioe) {
      ioe.printStackTrace();
    }

    // An empty string means the JPEG was not written. Exceptions from creating or decoding the
    // file reach subscribers as an error instead.
    e.onNext(result ? newFile.getAbsolutePath() : "");
    e.onComplete();
  }
}
