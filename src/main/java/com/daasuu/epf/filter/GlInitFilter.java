/*
 * Copies the input texture to the output through coordinates that are shifted and shrunk slightly.
 * A thin margin at the texture edges is cropped off and the rest is stretched to fill the frame.
 */
package com.daasuu.epf.filter;

public class GlInitFilter extends GlFilter {

    /**
     * Transforms each vertex by uMVPMatrix and passes its texture coordinate to the fragment stage
     * unchanged.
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


    // 片段着色器
    private static final String FRAGMENT_SHADER =
               "precision highp float;\n" +                                        // 着色器精度
                    "varying highp vec2 textureCoordinate;\n" +                     // 顶点着色器传入的纹理坐标
                     "uniform sampler2D inputTexture;\n" +
                     "\n" +
                     "void main()\n" +
                     "{\n" +
                     "    vec2 toTexture = vec2(((textureCoordinate.x+0.002)*0.996),((textureCoordinate.y)+0.001)*0.996);\n" +
                     "    vec4 fromColor = texture2D(inputTexture, toTexture);\n" +         // 内置函数, 获取该像素点位
                     "        gl_FragColor = fromColor;\n" +                                // gl_FragColor 最终设置的颜色值
                     "\n" +
                     "}";

    /**
     * Pairs this vertex shader with the cropping fragment shader. x = 0 samples 0.001992 and x = 1
     * samples 0.997992, while y runs from 0.000996 to 0.996996, so the outermost input texels are
     * never read.
     */
    public GlInitFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public GlInitFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Init;
    }
}
