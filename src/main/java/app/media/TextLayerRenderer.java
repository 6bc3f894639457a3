/*
 * Renders an effect's text into a transparent bitmap of the box size. The constructor captures the
 * text, the starting font size and a paint built from the font settings. getBitmap then resolves
 * the alignment, optionally shrinks the text size to fit the box height, and draws each configured
 * layer onto one canvas. A layer is drawn as a solid colour, a two-colour gradient, or an image
 * tiled inside the glyph shapes. With no layers, the text is drawn once in the effect colour.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.EffectFont;
import com.daasuu.epf.bean.EffectLayer;

import java.util.ArrayList;

public class TextLayerRenderer {

    private Context context;
    private TextPaint paint;
    private EffectBean effect;
    private String text, fontPath;
    /**
     * Every bitmap produced is this size, cast to int so fractions are dropped, and boxWidth is
     * also the wrap width of every StaticLayout.
     */
    private float boxWidth, boxHeight;
    /**
     * fitTextSize counts down from this value, not from the paint's current size, so repeated
     * getBitmap calls start from the same size.
     */
    private int fontSize;

    public TextLayerRenderer(Context context, EffectBean effect, String fontPath, float boxWidth, float boxHeight) {
        this.context = context;
        this.effect = effect;
        this.fontPath = fontPath;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        text = effect.getFont().getText();
        fontSize = effect.getFont().getSize();
        initPaint();
    }

    private void initPaint() {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // An empty path keeps the default typeface.
        if (!fontPath.isEmpty()) {
            Typeface typeface = Typeface.createFromFile(fontPath);
            paint.setTypeface(typeface);
        }

        if (effect.getFont().isBold()) {
            paint.setFakeBoldText(true);
        }

        // opacity is a percentage, alpha ranges from 0 to 255
        int alpha = (effect.getOpacity() * 255) / 100;
        // Integer division rounds down: an opacity of 50 gives 12750 / 100 = 127.
        paint.setAlpha(alpha);
        paint.setTextSize(effect.getFont().getSize());
        paint.setLetterSpacing(effect.getFont().getWordS());
        paint.setUnderlineText(effect.getFont().isUnderLine());
        paint.setStrikeThruText(effect.getFont().isStrikeThru());
        paint.setTextSkewX(effect.getFont().getIncline());
    }

    private Bitmap drawLayers() {
        Layout.Alignment align = resolveAlignment();
        // The size must be settled before any layout or shader is built, because every layer and
        // the per-line gradient height depend on it.
        fitTextSize(align);

        Canvas canvas;
        final Bitmap bitmap = Bitmap.createBitmap((int) boxWidth, (int) boxHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();

        // Layers are painted in list order on one canvas, so later layers cover earlier ones, and
        // paint settings not reset below carry over from one layer to the next.
        ArrayList<EffectLayer> layer = effect.getFont().getLayer();
        if (layer.size() > 0) {
            for (EffectLayer l : layer) {
                // With FILL_AND_STROKE the stroke widens each glyph, so a wide layer under a
                // narrower one shows as an outline.
                paint.setStrokeWidth(l.getWidth());

                // An empty shadow colour sets a zero-radius shadow, which clears any shadow left
                // by the previous layer.
                if (l.getShadowC().equals("")) {
                    paint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.GRAY);
                } else {
                    paint.setShadowLayer(l.getShadowR(), l.getShadowX(), l.getShadowY(), Color.parseColor(l.getShadowC()));
                }

                if (l.getImgPath().equals("")) {
                    ArrayList<String> color = l.getColor();
                    // With two or more colours only the first two form the gradient.
                    if (color.size() > 1) {
                        switch (l.getGradDire()) {
                            case 1:
                                // Horizontal gradient across the full box width.
                                Shader gradient = new LinearGradient(0, 0, boxWidth, 0, Color.parseColor(color.get(0)), Color.parseColor(color.get(1)), Shader.TileMode.REPEAT);
                                paint.setShader(gradient);
                                break;
                            case 2:
                                // Vertical gradient one line tall (descent minus ascent), so with
                                // REPEAT it restarts on every line.
                                Shader gradient_v = new LinearGradient(0, 0, 0, paint.descent() - paint.ascent(), Color.parseColor(color.get(0)), Color.parseColor(color.get(1)), Shader.TileMode.REPEAT);
                                paint.setShader(gradient_v);
                                break;
                            default:
                                // Any other direction value gives a vertical gradient over the
                                // whole laid-out text, measured with a throwaway layout.
                                StaticLayout sl1 = new StaticLayout(text, paint, (int) boxWidth, align, 1, effect.getFont().getLineS(), false);
                                Shader mShader1 = new LinearGradient(0, 0, 0, sl1.getHeight(), Color.parseColor(color.get(0)), Color.parseColor(color.get(1)), Shader.TileMode.REPEAT);
                                paint.setShader(mShader1);
                        }
                    } else {
                        // The shader is cleared so the solid colour shows, and alpha is reapplied
                        // because setColor overwrites it.
                        paint.setShader(null);
                        paint.setColor(Color.parseColor(color.get(0)));
                        paint.setAlpha((effect.getOpacity() * 255) / 100);
                    }

                    StaticLayout sl = new StaticLayout(text, paint, (int) boxWidth, align, 1, effect.getFont().getLineS(), false);
                    canvas.translate(0, 0);
                    sl.draw(canvas);
                    canvas.save();
                } else {
                    // The image path is the temp path joined to the layer path with no separator
                    // added.
                    Bitmap imgLayer = drawImageLayer(align, effect.getFont().getLineS(), effect.getTempPath() + l.getImgPath());
                    canvas.drawBitmap(imgLayer, 0, 0, null);
                }
            }
        } else {
            // With no layers the text is filled once in the effect colour, or in black when that
            // colour is null or empty.
            if (effect.getColor() != null && !effect.getColor().equals("")) {
                paint.setColor(Color.parseColor(effect.getColor()));
                paint.setAlpha((effect.getOpacity() * 255) / 100);
                StaticLayout sl = new StaticLayout(text, paint, (int) boxWidth, align, 1, effect.getFont().getLineS(), false);
                canvas.translate(0, 0);
                sl.draw(canvas);
                canvas.save();
            } else {
                paint.setColor(Color.BLACK);
                paint.setAlpha((effect.getOpacity() * 255) / 100);
                StaticLayout sl = new StaticLayout(text, paint, (int) boxWidth, align, 1, effect.getFont().getLineS(), false);
                canvas.translate(0, 0);
                sl.draw(canvas);
                canvas.save();
            }
        }
        canvas.restore();
        return bitmap;
    }

    // Tiles the image over the box and masks it with the shape of the text.
    private Bitmap drawImageLayer(Layout.Alignment align, float lineSpacing, String imgPath) {
        final Bitmap bitmap = Bitmap.createBitmap((int) boxWidth, (int) boxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();

        // The mask is drawn with the current paint, so this layer's stroke width, shadow and alpha
        // shape where the image shows.
        StaticLayout sl = new StaticLayout(text, paint, (int) boxWidth, align, 1, lineSpacing, false);
        canvas.translate(0, 0);
        sl.draw(canvas);

        // One tile is as wide as an "X" glyph and as tall as one laid-out line at the current
        // size.
        StaticLayout singleText = new StaticLayout("X", paint, (int) boxWidth, align, 1, lineSpacing, false);
        int tileWidth = (int) singleText.getLineWidth(0);
        int tileHeight = singleText.getHeight();

        Bitmap image = BitmapFactory.decodeFile(imgPath);
        Matrix matrix = new Matrix();
        // Width and height are scaled separately, so the image's aspect ratio is not kept.
        matrix.postScale((float) tileWidth / image.getWidth(), (float) tileHeight / image.getHeight());
        Bitmap scaledBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(),matrix, false);

        Paint imagePaint = new Paint();

        Bitmap tempBitmap = Bitmap.createBitmap((int) boxWidth, (int) boxHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);

        // For a 300x100 box and 30x40 tiles, rows start at 0, 40 and 80, with ten columns each,
        // and edge tiles are clipped by the bitmap.
        for(int i = 0; i * tileHeight < boxHeight; i++) {

            for(int j = 0; j * tileWidth < boxWidth; j++) {
                tempCanvas.drawBitmap(scaledBitmap, j * tileWidth, i * tileHeight, imagePaint);
            }
        }

        // DST_IN keeps the tiled pixels only where the text mask has alpha, scaled by that alpha.
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        tempCanvas.drawBitmap(bitmap, 0f, 0f, imagePaint);

        imagePaint.setXfermode(null);
        tempCanvas.save();
        tempCanvas.restore();

        return tempBitmap;
    }

    /**
     * Maps the font's alignment string to a layout alignment. Any unmatched value falls back to
     * centre.
     */
    private Layout.Alignment resolveAlignment() {
        String align = effect.getFont().getAlign();
        switch (align) {
            case EffectFont.LEFT:
                return Layout.Alignment.ALIGN_NORMAL;
            case EffectFont.CENTER:
                return Layout.Alignment.ALIGN_CENTER;
            case EffectFont.RIGHT:
                return Layout.Alignment.ALIGN_OPPOSITE;
        }
        return Layout.Alignment.ALIGN_CENTER;
    }

    // Shrinks the text size until the laid-out text fits into the box height.
    private void fitTextSize(Layout.Alignment align) {
        // When zoom is off, the size set in initPaint stays. Otherwise sizes fontSize, fontSize-1
        // and so on are tried, and the first whose layout height fits is kept. If none fits, the
        // paint ends at size 1.
        boolean zoom = effect.getFont().isZoom();
        if (zoom) {
            for(int i = fontSize; i > 0; i--) {
                paint.setTextSize(i);
                StaticLayout sl = new StaticLayout(text, paint, (int)boxWidth, align, 1, effect.getFont().getLineS(), false);

                if (boxHeight >= sl.getHeight()) {
                    return;
                }
            }
        }
    }

    /**
     * Each call draws a fresh bitmap, so later changes to the paint are not reflected in earlier
     * results.
     */
    public Bitmap getBitmap() {
        return drawLayers();
    }
}
