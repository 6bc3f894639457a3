/*
 * Composites up to five overlay textures onto the input frame in one fragment-shader pass, each
 * placed by its own offset-and-scale vector. createTexture turns each effect bean into GL
 * textures: text rendered to a bitmap, gif frames with their delays, or a decoded image file. It
 * records every id in imageNumber so release can delete them. initProgramHandle builds three
 * parallel arrays for slots 0 to 4. onDrawFrameBegin then binds, for slot i, bean i's current
 * texture and placement if its time window covers the frame, or the blank texture otherwise, so
 * bean order sets stacking order with slot 4 on top.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;

import app.media.GifDecoder;
import app.media.TextLayerRenderer;
import app.gl.TextureLoader;

import com.daasuu.epf.bean.EffectBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class GlBaseFilter extends GlFilter {
    /**
     * Transforms positions by uMVPMatrix and passes the texture coordinates through unchanged.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                   \n" +
                    "attribute vec4 aPosition;                                  \n" +
                    "attribute vec4 aTextureCoord;                              \n" +
                    "varying vec2 textureCoordinate;                            \n" +
                    "void main() {                                              \n" +
                    "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                    "    textureCoordinate = aTextureCoord.xy;                  \n" +
                    "}                                                          \n";
    /**
     * Each overlay coordinate is ((x - point.r) * point.b, ((1 - y) - point.g) * point.a), so r
     * and g shift the overlay's origin, b and a scale it, and y is flipped; e.g. r = 0.25 and b =
     * 2 map frame x = 0.25 to u = 0 and x = 0.75 to u = 1. The nested mixes blend by each
     * overlay's alpha in the order image, mip, text, logo, logo2, so later samplers cover earlier
     * ones.
     */
    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D textTexture;\n" +
                    "uniform sampler2D mipTexture; \n" +
                    "uniform sampler2D logoTexture; \n" +
                    "uniform sampler2D imageTexture; \n" +
                    "uniform sampler2D logo2Texture;\n" +
                    "uniform vec4 gifPoint;\n" +
                    "uniform vec4 textPoint;\n" +
                    "uniform vec4 imagePoint;\n" +
                    "uniform vec4 logoPoint;\n" +
                    "uniform vec4 logo2Point;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    vec4 fromColor = texture2D(inputTexture, textureCoordinate);\n" +
                    "    vec2 toTexture = vec2(((textureCoordinate.x-gifPoint.r)*gifPoint.b),((1.0-textureCoordinate.y)-gifPoint.g)*gifPoint.a);\n" +
                    "    vec4 mipColor = texture2D(mipTexture, toTexture);\n" +
                    "\n" +
                    "    vec2 toTextTexture = vec2(((textureCoordinate.x-textPoint.r)*textPoint.b),((1.0-textureCoordinate.y)-textPoint.g)*textPoint.a);\n" +
                    "    vec4 textColor = texture2D(textTexture, toTextTexture);\n" +
                    "\n" +
                    "    vec2 toImageTexture = vec2(((textureCoordinate.x-imagePoint.r)*imagePoint.b),((1.0-textureCoordinate.y)-imagePoint.g)*imagePoint.a);\n" +
                    "    vec4 imageColor = texture2D(imageTexture, toImageTexture);\n" +
                    "\n" +
                    "    vec2 toLogoTexture = vec2(((textureCoordinate.x-logoPoint.r)*logoPoint.b),((1.0-textureCoordinate.y)-logoPoint.g)*logoPoint.a);\n" +
                    "    vec4 logoColor = texture2D(logoTexture, toLogoTexture);\n" +
                    "\n" +
                    "    vec4 glcolor = mix(mix(mix(mix(fromColor,imageColor,imageColor.a),mipColor,mipColor.a),textColor,textColor.a),logoColor,logoColor.a);\n" +
                    "\n" +
                    "        vec2 toLogo2Texture = vec2(((textureCoordinate.x-logo2Point.r)*logo2Point.b),((1.0-textureCoordinate.y)-logo2Point.g)*logo2Point.a);\n" +
                    "        vec4 logo2Color = texture2D(logo2Texture, toLogo2Texture);\n" +
                    "        gl_FragColor = mix(glcolor,logo2Color,logo2Color.a);\n" +
                    "\n" +
                    "}";

    /**
     * Filled by initProgramHandle in slot order; together with pointHandles and textureUnits,
     * index i always refers to the same overlay slot.
     */
    private int[] textureHandles;
    /**
     * Units GL_TEXTURE1 to GL_TEXTURE5; slot i uses unit i + 1, which is the integer passed to
     * glUniform1i for its sampler.
     */
    private int[] textureUnits;
    private int[] pointHandles;
    /**
     * Texture id of the blank asset bound to unused or inactive slots; stays 0 if createTexture
     * returned early on an empty bean list.
     */
    public int nullImage;
    private Context context;
    /**
     * Bean i feeds overlay slot i; only indices 0 to 4 are ever bound, though createTexture loads
     * textures for every bean.
     */
    private ArrayList<EffectBean> effectBeans;
    /**
     * Frame time divided by 1,000,000, captured at the end of createTexture; gif animation phase
     * is measured from it.
     */
    private long lastTime = 0;

    /**
     * Uses the shaders above; only this constructor stores context and beans, so the
     * three-argument form leaves both null.
     */
    public GlBaseFilter(Context context, ArrayList<EffectBean> effectBeans) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
        this.context = context;
        this.effectBeans = effectBeans;
    }

    public GlBaseFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.BASE;
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        final int imageTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "imageTexture");
        final int gifTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "mipTexture");
        final int textTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "textTexture");
        final int logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        final int logo2TextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logo2Texture");
        final int imagePointHandle = GLES30.glGetUniformLocation(mProgramHandle, "imagePoint");
        final int gifPointHandle = GLES30.glGetUniformLocation(mProgramHandle, "gifPoint");
        final int textPointHandle = GLES30.glGetUniformLocation(mProgramHandle, "textPoint");
        final int logoPointHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoPoint");
        final int logo2PointHandle = GLES30.glGetUniformLocation(mProgramHandle, "logo2Point");
        // Sampler and point arrays list slots in the same order as the shader's mix chain, so a
        // slot's index also fixes its stacking order.
        textureHandles = new int[]{
                imageTextureHandle, gifTextureHandle, textTextureHandle, logoTextureHandle, logo2TextureHandle
        };
        pointHandles = new int[]{
                imagePointHandle, gifPointHandle, textPointHandle, logoPointHandle, logo2PointHandle
        };
        textureUnits = new int[]{
                GLES30.GL_TEXTURE1, GLES30.GL_TEXTURE2, GLES30.GL_TEXTURE3, GLES30.GL_TEXTURE4, GLES30.GL_TEXTURE5
        };
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // All five slots get a point vector, texture and unit every frame whether or not a bean
        // fills them; a bean shows only if it has a source, the scaled time lies in its window
        // and, for a gif, frames were decoded.
        for (int i = 0; i < textureHandles.length; i++) {
            if (effectBeans.size() > i) {
                // Time is divided by 1,000,000 to compare it with the bean's start and end. Both
                // bounds are inclusive. A gif that left no frames in createTexture stays blank.
                if (effectBeans.get(i).getSource() != null && thistime / 1000000L >= effectBeans.get(i).getStart() && thistime / 1000000L <= effectBeans.get(i).getEnd() && !(effectBeans.get(i).getSource().getFilename().contains(".gif") && effectBeans.get(i).getGifAddTime() == 0)) {
                    if (effectBeans.get(i).getSource().getFilename().contains(".gif")) {
                        // The animation phase is measured from lastTime, the value set in
                        // createTexture. It wraps at the total gif duration, which the check above
                        // keeps non-zero.
                        long time = (thistime / 1000000L - lastTime) % effectBeans.get(i).getGifAddTime();
                        // Picks the frame by walking cumulative delays; e.g. with delays {100, 50,
                        // 200} the total is 350, so a frame 470 after lastTime gives time 120 and
                        // frame 1.
                        int frameIndex = findFrameIndex(time, effectBeans.get(i).getEffectGifTime());
                        // Offset x, offset y, scale x and scale y, read by the shader as r, g, b
                        // and a of this slot's point vector.
                        GLES30.glUniform4f(pointHandles[i], effectBeans.get(i).getPointBean().getWidePoint(), effectBeans.get(i).getPointBean().getLongPoint(), effectBeans.get(i).getPointBean().getWideTimes(), effectBeans.get(i).getPointBean().getLongTimes());
                        GLES30.glActiveTexture(textureUnits[i]);
                        GLES30.glBindTexture(getTextureType(), effectBeans.get(i).getEffectGifList()[frameIndex]);
                        //采样器对应纹理单元 i+1，即 textureUnits[i]
                        GLES30.glUniform1i(textureHandles[i], i + 1);
                    } else {
                        // Non-gif beans use the single texture id stored on the bean by
                        // createTexture.
                        GLES30.glUniform4f(pointHandles[i], effectBeans.get(i).getPointBean().getWidePoint(), effectBeans.get(i).getPointBean().getLongPoint(), effectBeans.get(i).getPointBean().getWideTimes(), effectBeans.get(i).getPointBean().getLongTimes());
                        GLES30.glActiveTexture(textureUnits[i]);
                        GLES30.glBindTexture(getTextureType(), effectBeans.get(i).getEffectImageNum());
                        //采样器对应纹理单元 i+1，即 textureUnits[i]
                        GLES30.glUniform1i(textureHandles[i], i + 1);
                    }
                } else {
                    // A zero vector collapses every overlay coordinate to (0, 0), so the whole
                    // slot samples one texel of the blank texture.
                    GLES30.glUniform4f(pointHandles[i], 0.0f, 0.0f, 0.0f, 0.0f);
                    GLES30.glActiveTexture(textureUnits[i]);
                    GLES30.glBindTexture(getTextureType(), nullImage);
                    //采样器对应纹理单元 i+1，即 textureUnits[i]
                    GLES30.glUniform1i(textureHandles[i], i + 1);
                }
            } else {
                // Slots beyond the bean count are bound exactly like inactive ones.
                GLES30.glUniform4f(pointHandles[i], 0.0f, 0.0f, 0.0f, 0.0f);
                GLES30.glActiveTexture(textureUnits[i]);
                GLES30.glBindTexture(getTextureType(), nullImage);
                //采样器对应纹理单元 i+1，即 textureUnits[i]
                GLES30.glUniform1i(textureHandles[i], i + 1);
            }
        }
    }

    /**
     * Returns the first frame whose running delay total exceeds time; e.g. delays {100, 50, 200}
     * and time 150 give totals 100, 150, 350, so index 2. Falls back to 0 when no total exceeds
     * time, which the caller's modulo by the summed delays rules out for non-negative time.
     */
    private int findFrameIndex(long time, int[] delays) {
        long total = 0;
        for (int k = 0; k < delays.length; k++) {
            total += delays[k];
            if (total > time) {
                return k;
            }
        }
        return 0;
    }

    /**
     * Every texture id this filter creates, blank texture and gif frames included, so release can
     * delete them in one call.
     */
    private ArrayList<Integer> imageNumber = new ArrayList<>();

    @Override
    public void release() {
        super.release();
        // Deletes only textures recorded by createTexture; the list itself is not cleared here.
        if (imageNumber != null && imageNumber.size() != 0) {
            int[] images = new int[imageNumber.size()];
            for (int i = 0; i < imageNumber.size(); i++) {
                images[i] = imageNumber.get(i);
            }
            GLES30.glDeleteTextures(images.length, images, 0);
        }
    }

    @Override
    public void createTexture() {
        // With no beans nothing is loaded, and nullImage and lastTime keep their earlier values.
        if (effectBeans == null || effectBeans.size() == 0) {
            return;
        }
        //加载空白图片纹理
        nullImage = TextureLoader.loadAssetTexture(context, "nullpng.png");
        imageNumber.add(nullImage);
        for (int i = 0; i < effectBeans.size(); i++) {
            EffectBean effectBean = effectBeans.get(i);
            // Text beans are rendered to a bitmap sized from their position string and uploaded as
            // one texture.
            if (effectBean.getType().equals("font")) {
                Bitmap bitmap = initText(context, effectBean);
                int texture = TextureLoader.loadBitmapTexture(context, bitmap);
                imageNumber.add(texture);
                effectBean.setEffectImageNum(texture);
            } else if (effectBean.getType().equals("trans")) {
                // 转场：本身没有纹理，继续加载后续效果
                continue;
            } else {
                //紧接着有文件名后缀判断是否是gif图片 gif图片list——>int[]{gif动画时间}
                if (effectBean.getSource().getFilename().contains(".gif")) {
                    File file;
                    FileInputStream inputStream = null;
                    try {
                        // The decoded file comes from tempPath plus filepath, while the gif test
                        // above reads filename.
                        file = new File(effectBean.getTempPath() + effectBean.getSource().getFilepath());
                        inputStream = new FileInputStream(file);
                        GifDecoder gifDecoder = new GifDecoder();
                        int result = gifDecoder.open(inputStream);
                        // If the decoder does not return 0, the bean keeps no gif frames or
                        // timings, and its slot is drawn blank.
                        if (result == 0) {
                            int[] frameTextures = new int[gifDecoder.getFrameCount()];
                            int[] frameDelays = new int[gifDecoder.getFrameCount()];
                            long addTime = 0;
                            // load each frame as a texture and record its delay
                            for (int k = 0; k < gifDecoder.getFrameCount(); k++) {
                                int texture = TextureLoader.loadBitmapTexture(context, gifDecoder.getFrame(k));
                                imageNumber.add(texture);
                                frameTextures[k] = texture;
                                frameDelays[k] = gifDecoder.getDelay(k);
                                // addTime is the full loop length used as the modulus in
                                // onDrawFrameBegin; it stays 0 if every delay is 0, which keeps
                                // the bean hidden.
                                addTime += frameDelays[k];
                            }
                            effectBean.setEffectGifList(frameTextures);
                            effectBean.setEffectGifTime(frameDelays);
                            effectBean.setGifAddTime(addTime);
                        }
                    } catch (FileNotFoundException e) {
                        // A missing file is only logged; as with a failed decode, the bean keeps
                        // no frames and is hidden.
                        e.printStackTrace();
                    }
                } else if (effectBean.getSource().getFilename().contains(".png")) {
                    // Any other filename containing .png is decoded from tempPath plus filepath.
                    Bitmap viewBitmap = BitmapFactory.decodeFile(effectBean.getTempPath() + effectBean.getSource().getFilepath());
                    int texture = TextureLoader.loadBitmapTexture(context, viewBitmap);
                    imageNumber.add(texture);
                    effectBean.setEffectImageNum(texture);
                } else {
                    // Other sources load only when filepath is non-empty; otherwise the bean
                    // points at the blank texture, which is not added to imageNumber again.
                    if (effectBean.getSource().getFilepath() != null && !effectBean.getSource().getFilepath().equals("")) {
                        Bitmap viewBitmap = BitmapFactory.decodeFile(effectBean.getTempPath() + effectBean.getSource().getFilepath());
                        int texture = TextureLoader.loadBitmapTexture(context, viewBitmap);
                        imageNumber.add(texture);
                        effectBean.setEffectImageNum(texture);
                    } else {
                        effectBean.setEffectImageNum(nullImage);
                    }
                }
            }
        }
        // Anchors gif phase at the moment textures were created, so all gifs in this filter share
        // one phase origin.
        lastTime = thistime / 1000000L;
    }

    private Bitmap initText(Context context, EffectBean effectBean) {
        String tempPath = "";
        // An empty filepath leaves tempPath empty rather than the bare temp directory.
        if (!effectBean.getSource().getFilepath().isEmpty()){
            tempPath = effectBean.getTempPath() + effectBean.getSource().getFilepath();
        }
        // Position has the form x1,y1;x2,y2, and width and height are the differences; e.g.
        // 10,20;110,70 gives w = 100 and h = 50. A string lacking ';' or a ',' in each part throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] split = effectBean.getPosition().split(";");
        String[] split1 = split[0].split(",");
        String[] split2 = split[1].split(",");
        float w = Float.parseFloat(split2[0]) - Float.parseFloat(split1[0]);
        float h = Float.parseFloat(split2[1]) - Float.parseFloat(split1[1]);
        TextLayerRenderer textLayerRenderer = new TextLayerRenderer(context, effectBean, tempPath, w, h);
        return textLayerRenderer.getBitmap();
    }

}
