/*
 * Node in a tree of editor elements, each with an optional renderer, a fixed z-index, capability
 * flags, a committed baseMatrix and a pendingMatrix for an edit in progress. draw saves the
 * canvas, applies these matrices (the pending one and any running animation only while editing),
 * draws its own content at the current fade alpha, then its children and any fading-out removed
 * children, and restores. hitTest combines the same matrices down the tree and checks children
 * from last to first before the element itself. Parceling keeps the uuid, flags, base matrix,
 * renderer, z-index and children, in that order.
 */
package imageeditor.model;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import imagerender.RendererContext;
import imagerender.model.EditorFlags;
import imagerender.model.FadeAnimation;
import imagerender.model.MatrixAnimation;
import imagerender.model.ParcelUtils;

import imageeditor.Renderer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class EditorElement implements Parcelable {

  /**
   * addChild keeps children sorted by ascending z-index, so draw goes back to front and hitTest,
   * scanning from the end, checks the front first.
   */
  public static final Comparator<EditorElement> ORDER_COMPARATOR = (a, b) -> Integer.compare(a.zIndex, b.zIndex);

  public final EditorFlags    capabilities;
  public final Matrix         baseMatrix      = new Matrix();
  public final Matrix         pendingMatrix   = new Matrix();
  /**
   * Scratch matrices that hitTest overwrites on each call, avoiding new allocations per touch.
   */
  public final Matrix         tempMatrix      = new Matrix();
  public final Matrix         invertedMatrix  = new Matrix();
  public final List<EditorElement> children        = new LinkedList<>();
  /**
   * detachChild adds elements here so they keep drawing while they fade out.
   */
  public final List<EditorElement> removedChildren = new LinkedList<>();

  public final UUID       uuid;
  @Nullable
  public final Renderer   renderer;
  public final int        zIndex;

  @NonNull
  public MatrixAnimation transformAnimation = MatrixAnimation.NONE;
  @NonNull
  public FadeAnimation fadeAnimation      = FadeAnimation.NONE;

  public EditorElement(@Nullable Renderer renderer) {
    this(renderer, 0);
  }

  public EditorElement(@Nullable Renderer renderer, int zIndex) {
    this.uuid         = UUID.randomUUID();
    this.capabilities = new EditorFlags();
    this.renderer     = renderer;
    this.zIndex       = zIndex;
  }

  /**
   * Elements with a negative z-index are skipped here but still stay in the tree for hit testing
   * and visiting.
   */
  public static void renderList(@NonNull List<EditorElement> list, @NonNull RendererContext renderContext) {
    for (EditorElement child : list) {
      if (child.zIndex >= 0) {
        child.draw(renderContext);
      }
    }
  }

  public int getZIndex() {
    return zIndex;
  }

  @Nullable
  public EditorElement findDescendant(@NonNull EditorElement child) {
    if (children.contains(child)) {
      return this;
    }

    for (EditorElement c : children) {
      EditorElement result = c.findDescendant(child);
      if (result != null) {
        return result;
      }
    }

    return null;
  }

  public void resetTransform(@Nullable Runnable onEnd) {
    transformTo(new Matrix(), onEnd);
  }

  /**
   * The start is a copy of from with the current animation's state applied, so a new animation
   * continues from what is on screen. from is set to the target at once, so its stored value is
   * already final while the animation plays.
   */
  public final void animateMatrix(@NonNull Matrix from, @NonNull Matrix to, @Nullable Runnable onEnd) {
    Matrix startMatrixCopy = new Matrix(from);
    transformAnimation.stop();
    transformAnimation.applyTo(startMatrixCopy);

    from.set(to);

    transformAnimation = MatrixAnimation.animate(startMatrixCopy, from, onEnd);
  }

  public void scaleUp(@Nullable Runnable onEnd) {
    Matrix m = new Matrix();
    m.setScale(1.2f, 1.2f);

    // Replaces the animation without stopping the previous one first.
    transformAnimation = MatrixAnimation.pulse(m, onEnd);
  }

  public void cancelAnimation() {
    transformAnimation.stop();
  }

  /**
   * Only starts the fade-out; the element stays in children unless removeChild removed it.
   */
  public void detachChild(@NonNull EditorElement child, @Nullable Runnable onEnd) {
    removedChildren.add(child);
    child.fadeOut(onEnd);
  }

  public void addChild(@NonNull EditorElement child) {
    children.add(child);
    Collections.sort(children, ORDER_COMPARATOR);
  }

  public void transformTo(@NonNull Matrix matrix, @Nullable Runnable onEnd) {
    animateMatrix(pendingMatrix, matrix, onEnd);
  }

  public void fadeIn(@Nullable Runnable onEnd) {
    fadeAnimation = FadeAnimation.animate(0f, 1f, onEnd);
  }

  public final void fadeOut(@Nullable Runnable onEnd) {
    fadeAnimation = FadeAnimation.animate(1f, 0f, onEnd);
  }

  /**
   * Animates from the given matrix, adjusted by any running animation, toward baseMatrix, leaving
   * baseMatrix itself unchanged.
   */
  public void applyTransform(@NonNull Matrix activeTransform, @Nullable Runnable onEnd) {
    Matrix startMatrixCopy = new Matrix(activeTransform);
    transformAnimation.stop();
    transformAnimation.applyTo(startMatrixCopy);

    transformAnimation = MatrixAnimation.animate(startMatrixCopy, baseMatrix, onEnd);
  }

  public void animateBaseMatrix(@NonNull Matrix endMatrix, @Nullable Runnable onEnd) {
    animateMatrix(baseMatrix, endMatrix, onEnd);
  }

  /**
   * Walks the tree pre-order, so each element is registered before its children; an existing entry
   * with the same uuid is replaced.
   */
  public void registerAll(Map<UUID, EditorElement> selectableElements) {
    selectableElements.put(uuid, this);
    for (EditorElement c : children) {
      c.registerAll(selectableElements);
    }
  }

  /**
   * Editable elements fold the pending edit into the base matrix, pre-concatenated so it acts in
   * the base's local space, and reset pending to identity. Other elements animate pending back to
   * identity, discarding the edit.
   */
  public void commitPending() {
    if (capabilities.isEditable()) {
      baseMatrix.preConcat(pendingMatrix);
      pendingMatrix.reset();
    } else {
      resetTransform(null);
    }
  }

  /**
   * Compares by reference and keeps iterating, so every occurrence is removed and each is detached
   * with the same callback.
   */
  public void removeChild(@NonNull EditorElement child, @Nullable Runnable onEnd) {
    Iterator<EditorElement> iter = children.iterator();
    while (iter.hasNext()) {
      EditorElement next = iter.next();
      if (next == child) {
        iter.remove();
        detachChild(child, onEnd);
      }
    }
  }

  public void draw(@NonNull RendererContext renderContext) {
    // Nothing is drawn when both flags are off. save and restore keep this element's matrices from
    // affecting its siblings.
    if (capabilities.isVisible() || capabilities.isChildrenVisible()) {
      renderContext.save();
      renderContext.canvasMatrix.concat(baseMatrix);
      if (renderContext.isEditing()) {
        renderContext.canvasMatrix.concat(pendingMatrix);

        transformAnimation.applyToCanvas(renderContext.canvasMatrix);
      }

      if (capabilities.isVisible()) {
        float alpha = fadeAnimation.getValue();
        // At alpha 0 the content is skipped; afterwards the fade is reset to 1 so that children,
        // drawn next, aren't faded by this element.
        if (alpha > 0) {
          renderContext.setFade(alpha);
          renderContext.setChildren(children);
          renderContent(renderContext);
          renderContext.setFade(1f);
        }
      }

      if (capabilities.isChildrenVisible()) {
        renderList(children, renderContext);
        renderList(removedChildren, renderContext);
      }

      renderContext.restore();
    }
  }

  /**
   * Drawing work happens in the renderer's prepare, which gets the children set on the context
   * just before.
   */
  public final void renderContent(@NonNull RendererContext renderContext) {
    if (renderer == null) {
      return;
    }

    renderer.prepare(renderContext);
  }

  /**
   * tempMatrix becomes current times base times pending. If it can't be inverted, for example at
   * zero scale, the whole subtree is skipped. On a match, inverseMatrix receives the matching
   * element's inverted matrix.
   */
  public EditorElement hitTest(@NonNull Matrix current, @NonNull Matrix inverseMatrix, @NonNull HitTester tester) {
    tempMatrix.set(current);
    tempMatrix.preConcat(baseMatrix);
    tempMatrix.preConcat(pendingMatrix);

    if (tempMatrix.invert(invertedMatrix)) {
      for (int i = children.size() - 1; i >= 0; i--) {
        EditorElement result = children.get(i).hitTest(tempMatrix, inverseMatrix, tester);
        if (result != null) {
          return result;
        }
      }

      if (tester.test(this, invertedMatrix)) {
        inverseMatrix.set(invertedMatrix);
        return this;
      }
    }

    return null;
  }

  public EditorElement findElement(@NonNull EditorElement selectedElement, @NonNull Matrix current, @NonNull Matrix inverseMatrix) {
    // Finds the given element by reference and fills inverseMatrix with its inverted full matrix,
    // or returns null if it isn't in this subtree.
    return hitTest(current, inverseMatrix, (element, matrix) -> selectedElement == element);
  }

  public EditorElement findRenderableAt(float x, float y, @NonNull Matrix current, @NonNull Matrix inverseMatrix) {
    float[] localPoint = new float[2];
    float[] point      = new float[] { x, y };

    // The screen point is mapped into each element's local space before the renderer's test;
    // elements without a renderer, or not selectable, never match.
    return hitTest(current, inverseMatrix, (element, matrix) -> {
      if (element.renderer == null) {
        return false;
      } else {
        matrix.mapPoints(localPoint, point);
        return element.capabilities.isSelectable() && element.renderer.hitTest(localPoint[0], localPoint[1]);
      }
    });
  }

  public void visit(@NonNull ElementVisitor visitor) {
    visitor.visit(this);

    for (EditorElement child : children) {
      child.visit(visitor);
    }
  }

  /**
   * Indexes into the z-sorted list; an index outside 0 to getChildCount() - 1 throws.
   */
  public EditorElement getChild(int depth) {
    return children.get(depth);
  }

  public int getChildCount() {
    return children.size();
  }

  public Matrix getPendingMatrix() {
    return pendingMatrix;
  }

  public EditorFlags getCapabilities() {
    return capabilities;
  }

  public UUID getUuid() {
    return uuid;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Must stay in the same order as the Parcel constructor. The pending matrix, animations and
   * removedChildren aren't written, so a restored element starts with no edit in progress and no
   * animation.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeUUID(dest, uuid);
    dest.writeInt(capabilities.asInt());
    ParcelUtils.writeMatrix(dest, baseMatrix);
    dest.writeParcelable(renderer, flags);
    dest.writeInt(zIndex);
    dest.writeTypedList(children);
  }

  public Matrix getBaseMatrix() {
    return baseMatrix;
  }

  /**
   * Returns a new matrix, so the running animation is shown without changing baseMatrix.
   */
  public Matrix getAnimatedMatrix() {
    final Matrix m = new Matrix(baseMatrix);
    transformAnimation.applyTo(m);

    return m;
  }

  @Nullable
  public Renderer getRenderer() {
    return renderer;
  }

  public interface ElementVisitor {
    void visit(EditorElement element);
  }

  public interface HitTester {
    boolean test(EditorElement element, Matrix inverse);
  }

  public static final Creator<EditorElement> CREATOR = new Creator<EditorElement>() {
    @Override
    public EditorElement createFromParcel(Parcel in) {
      return new EditorElement(in);
    }

    @Override
    public EditorElement[] newArray(int size) {
      return new EditorElement[size];
    }
  };

  /**
   * Children are read back in their written order, which was already sorted by z-index.
   */
  public EditorElement(Parcel in) {
    this.uuid = ParcelUtils.readUUID(in);
    this.capabilities = new EditorFlags(in.readInt());
    ParcelUtils.readMatrix(this.baseMatrix, in);
    this.renderer  = in.readParcelable(Renderer.class.getClassLoader());
    this.zIndex    = in.readInt();
    in.readTypedList(children, CREATOR);
  }

}
