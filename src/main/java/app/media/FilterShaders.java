package app.media;

import com.daasuu.epf.filter.GlFilter;

/**
 * Shader pairs of the split, soul-out and swing filters.
 */
public class FilterShaders {

    /**
     * The default quad vertex shader moves no vertices. In FRAGMENT_SHADER the soul copy's weight
     * falls linearly: 0.4 at scale 1, 0.2 at 1.25, 0 at 1.5. Above 1.5 the weight turns negative,
     * so scale is kept between 1 and 1.5. In SWING_FRAGMENT_SHADER, at progress 0.125 the angle is
     * 0.2 × 1 × 0.875 = 0.175 rad. Samples pushed off the frame are drawn opaque black.
     */
    public static final String VERTEX_SHADER = GlFilter.DEFAULT_VERTEX_SHADER;

    /**
     * Shared by the 4-split and soul-out filters: with scale left at 0 (the split filter sets no
     * uniform) the frame shows four times in a 2x2 grid; with scale from 1 to 1.5 (soul-out) a
     * copy zoomed by scale fades out over the frame.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform float scale;\n" +
            "void main() {\n" +
            "    if (scale == 0.0) {\n" +
            "        gl_FragColor = texture2D(inputTexture, fract(textureCoordinate * 2.0));\n" +
            "        return;\n" +
            "    }\n" +
            "    vec4 color = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec4 soul = texture2D(inputTexture, vec2(0.5) + (textureCoordinate - vec2(0.5)) / scale);\n" +
            "    float alpha = 0.4 * (1.0 - (scale - 1.0) * 2.0);\n" +
            "    gl_FragColor = mix(color, soul, alpha);\n" +
            "}\n";

    /**
     * Rotates the picture about its centre, swinging back and forth and settling as progress goes
     * from 0 to 1; at 0 and 1 the frame is unchanged.
     */
    public static final String SWING_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform float progress;\n" +
            "void main() {\n" +
            "    float angle = 0.2 * sin(progress * 12.566371) * (1.0 - progress);\n" +
            "    vec2 p = textureCoordinate - vec2(0.5);\n" +
            "    p = mat2(cos(angle), sin(angle), -sin(angle), cos(angle)) * p + vec2(0.5);\n" +
            "    if (p.x < 0.0 || p.x > 1.0 || p.y < 0.0 || p.y > 1.0) {\n" +
            "        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "    } else {\n" +
            "        gl_FragColor = texture2D(inputTexture, p);\n" +
            "    }\n" +
            "}\n";

    /**
     * Swings the quad itself like a pendulum hung from the top edge, settling as progress goes
     * from 0 to 1.
     */
    public static final String SWING2_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform float progress;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    float angle = 0.15 * sin(progress * 12.566371) * (1.0 - progress);\n" +
            "    vec2 p = aPosition.xy - vec2(0.0, 1.0);\n" +
            "    p = mat2(cos(angle), sin(angle), -sin(angle), cos(angle)) * p + vec2(0.0, 1.0);\n" +
            "    gl_Position = uMVPMatrix * vec4(p, aPosition.zw);\n" +
            "    textureCoordinate = aTextureCoord.xy;\n" +
            "}\n";

    /**
     * Swing2's movement is all in SWING2_VERTEX_SHADER; at progress 0.125 its angle is 0.15 × 1 ×
     * 0.875 ≈ 0.131 rad.
     */
    public static final String SWING2_FRAGMENT_SHADER = GlFilter.DEFAULT_FRAGMENT_SHADER;
}
