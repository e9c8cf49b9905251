/*
 * Round hit target for one crop control point, identified by a UUID. prepare must run before
 * hitTest: it maps the Bounds.CENTER point through the current canvas matrix into centerPoint,
 * saves a copy of that matrix, and reads the radius in pixels from a dimension resource. hitTest
 * maps the touch point through the saved matrix and checks whether it lies strictly inside the
 * radius. Parceling writes the control point's ordinal and then the UUID, and CREATOR reads them
 * back in that order.
 */
package imageeditor.model;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.beltadex.ant.R;

import imagerender.Bounds;
import imagerender.RendererContext;
import imagerender.model.ParcelUtils;

import imageeditor.Renderer;

import java.util.UUID;

public class CropThumbRenderer implements Renderer, ThumbRenderer {

  public static final Parcelable.Creator<CropThumbRenderer> CREATOR = new Parcelable.Creator<CropThumbRenderer>() {
    @Override
    public CropThumbRenderer createFromParcel(final Parcel in) {
      return new CropThumbRenderer(ControlPoint.values()[in.readInt()], ParcelUtils.readUUID(in));
    }

    @Override
    public CropThumbRenderer[] newArray(final int size) {
      return new CropThumbRenderer[size];
    }
  };

  public final ControlPoint controlPoint;
  public final UUID         uuid;
  public final float[]      centerPoint  = new float[2];
  public final Matrix       inverseMatrix = new Matrix();

  /**
   * Zero until prepare runs, so no point hits before then.
   */
  public int thumbRadius;

  public CropThumbRenderer(@NonNull ControlPoint controlPoint, @NonNull UUID uuid) {
    this.controlPoint = controlPoint;
    this.uuid         = uuid;
  }

  @Override
  public ControlPoint getControlPoint() {
    return controlPoint;
  }

  /**
   * Uses the squared distance, and the test is strictly less than, so a point on the edge misses;
   * for example, with radius 20 and deltas 12 and 16, 144 + 256 = 400 is not below 400.
   */
  @Override
  public boolean hitTest(float x, float y) {
    float      unmatrixedX = x;
    float      unmatrixedY = y;
    float[]    invertedXY  = new float[2];
    inverseMatrix.mapPoints(invertedXY, new float[] { unmatrixedX, unmatrixedY });

    float deltaX = centerPoint[0] - invertedXY[0];
    float deltaY = centerPoint[1] - invertedXY[1];

    return (((deltaX * deltaX) + (deltaY * deltaY)) < (thumbRadius * thumbRadius));
  }

  @Override
  public void prepare(@NonNull RendererContext renderContext) {
    renderContext.canvasMatrix.mapPoints(centerPoint, Bounds.CENTER);
    renderContext.canvasMatrix.copyTo(inverseMatrix);

    Resources resources = renderContext.context.getResources();

    thumbRadius = resources.getDimensionPixelSize(R.dimen.image_editor_crop_thumb_radius);
  }

  @Override
  public UUID getUuid() {
    return uuid;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int i) {
    dest.writeInt(controlPoint.ordinal());
    ParcelUtils.writeUUID(dest, uuid);
  }
}
