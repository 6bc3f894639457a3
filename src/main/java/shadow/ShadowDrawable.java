/*
 * Draws a background shape with a soft drop shadow: first a shadow pass with a transparent paint
 * carrying a shadow layer, then the fill in one color or a horizontal gradient. setBounds shrinks
 * and shifts the drawing rectangle so the blurred, offset shadow fits inside, and draw reads that
 * rectangle, so bounds must be set first. Instances come only from Builder; apply builds one and
 * installs it as a view background.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;

public class ShadowDrawable extends Drawable {
    private int colors[];
    /**
     * This is the shadow paint; setAlpha and setColorFilter change only this paint, not the fill
     * paint made in draw.
     */
    private Paint paint;
    private int shadowBlur;
    private int shape;

    private int dx;
    private int dy;
    private int radius;
    private RectF bounds;


    private ShadowDrawable(int shape, int colors[], int radius, int shadowColor, int blur, int dx, int dy) {
        this.shape = shape;
        this.colors = colors;
        this.radius = radius;
        this.shadowBlur = blur;
        this.dx = dx;
        this.dy = dy;
        this.paint = new Paint();
        this.paint.setColor(Color.TRANSPARENT);
        this.paint.setAntiAlias(true);
        this.paint.setShadowLayer(blur, dx, dy, shadowColor);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
    }

    public void draw(Canvas canvas) {

        // A new fill paint is made on each call: one color gives a solid fill, two or more give a
        // gradient, and null colors leave the paint's default color.
        Paint p = new Paint();
        if (this.colors != null) {
            if (this.colors.length == 1) {
                p.setColor(this.colors[0]);
            } else {
                // Both end points use the same y, so the gradient runs left to right across the
                // bounds; null positions spread the colors evenly.
                p.setShader(new LinearGradient(this.bounds.left, this.bounds.height() / 2, this.bounds.right, this.bounds.height() / 2, this.colors, null, Shader.TileMode.CLAMP));
            }
        }
        p.setAntiAlias(true);
        // The shadow pass goes first so the fill lands on top of it, with the same radius on both
        // axes.
        if (this.shape == 1) {
            canvas.drawRoundRect(this.bounds, this.radius, this.radius, this.paint);
            canvas.drawRoundRect(this.bounds, this.radius, this.radius, p);
            return;
        }
        // Any other shape draws a circle centered in the bounds, its diameter equal to the shorter
        // side.
        canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), Math.min(this.bounds.width(), this.bounds.height()) / 2.0f, this.paint);
        canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), Math.min(this.bounds.width(), this.bounds.height()) / 2.0f, p);
    }

    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Insets each side by the blur and shifts by -dx, -dy so the offset shadow stays inside.
     * Example: 200 by 100 with blur 18, dx 0, dy 4 gives left 18, top 14, right 182, bottom 78.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        this.bounds = new RectF(left + this.shadowBlur - this.dx, top + this.shadowBlur - this.dy, right - this.shadowBlur - this.dx, bottom - this.shadowBlur - this.dy);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    public static void apply(View view, int color, int radius, int shadowColor, int blur, int dx, int dy) {
        ShadowDrawable drawable = new Builder().setColor(color).setRadius(radius).setShadowColor(shadowColor).setBlur(blur).setDx(dx).setDy(dy).build();
        // Shadow layers on shapes rely on software rendering.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }


    public static class Builder {
        private int[] colors;
        private int dx = 0;
        private int dy = 0;
        private int blur = 18;
        private int shadowColor;
        private int radius;
        private int shape = 1;

        public Builder() {
            this.radius = 12;
            this.shadowColor = Color.parseColor("#4d000000");
            // The array always has one entry, so setColor overwrites index 0 and built drawables
            // get a solid fill; that entry starts as 0, a fully transparent color.
            this.colors = new int[1];
            this.colors[0] = 0;
        }


        public ShadowDrawable build() {
            return new ShadowDrawable(this.shape, this.colors, this.radius, this.shadowColor, this.blur, this.dx, this.dy);
        }

        public Builder setColor(int color) {
            this.colors[0] = color;
            return this;
        }

        public Builder setDx(int dx) {
            this.dx = dx;
            return this;
        }

        public Builder setDy(int dy) {
            this.dy = dy;
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setBlur(int blur) {
            this.blur = blur;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }
    }
}
