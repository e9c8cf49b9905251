/*
 * Builds drawables for someone with no avatar. asDrawable draws the upper-cased first letter of
 * the trimmed name, white and centred, over a rectangle filled with the given colour;
 * asBackgroundDrawable gives the plain colour.
 */
package app.ant.core.contacts.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The picture of someone without an avatar: the first letter of the name on a colour.
 */
public class NameAvatar {

    private final String name;

    public NameAvatar(String name) {
        this.name = name;
    }

    /** The first letter of the name, in white, on the colour. */
    public Drawable asDrawable(Context context, int color) {
        // " bob" gives "B"; a null, empty or blank name gives "", so only the colour shows.
        String letter = TextUtils.isEmpty(name) || name.trim().isEmpty() ? "" : name.trim().substring(0, 1).toUpperCase(Locale.getDefault());
        return new LetterDrawable(letter, color);
    }

    /** The colour alone, behind a larger picture (e.g. the QR code card). */
    public Drawable asBackgroundDrawable(Context context, int color) {
        return new ColorDrawable(color);
    }

    private static final class LetterDrawable extends Drawable {
        private final String letter;
        private final Paint  background = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint  text       = new Paint(Paint.ANTI_ALIAS_FLAG);

        LetterDrawable(String letter, int color) {
            this.letter = letter;
            background.setColor(color);
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            canvas.drawRect(bounds, background);
            // The letter is half the bounds' height and is resized to the current bounds on every
            // draw.
            text.setTextSize(bounds.height() / 2f);
            // Centres the glyph vertically, with ascent negative. With height 100 (centre 50),
            // ascent -46 and descent 12, y = 50 - (-34 / 2) = 67.
            float y = bounds.exactCenterY() - (text.descent() + text.ascent()) / 2;
            canvas.drawText(letter, bounds.exactCenterX(), y, text);
        }

        @Override
        public void setAlpha(int alpha) {
            background.setAlpha(alpha);
            text.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Only the letter takes the filter; the background keeps its colour.
            text.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
