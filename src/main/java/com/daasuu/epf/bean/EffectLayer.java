/*
 * Describes one drawing layer of styled text: its width, a list of color strings, a drop shadow
 * given by color, x and y offset and blur, a gradient angle and an image path. All fields stay at
 * zero or null until set.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class EffectLayer implements Serializable{


    private int width;//该层的宽度

    private ArrayList<String> color;//该层的颜色

    //投影
    private String shadowC;//投影颜色

    private int shadowX;//投影x轴偏移

    private int shadowY;//投影y轴偏移

    private int shadowR;//投影模糊

    private int gradDire;//渐变方向梯度角度

    /**
     * Exposed as getImgPath and setImgPath, so the accessor names differ from this field's name.
     */
    private String imagePath;//该层的图片地址

    public int getGradDire() {
        return gradDire;
    }

    public ArrayList<String> getColor() {
        return color;
    }

    public String getImgPath() {
        return imagePath;
    }

    public String getShadowC() {
        return shadowC;
    }

    public int getShadowR() {
        return shadowR;
    }

    public int getShadowX() {
        return shadowX;
    }

    public int getShadowY() {
        return shadowY;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through getColor.
     */
    public void setColor(ArrayList<String> color) {
        this.color = color;
    }

    public void setGradDire(int gradDire) {
        this.gradDire = gradDire;
    }

    public void setImgPath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setShadowC(String shadowC) {
        this.shadowC = shadowC;
    }

    public void setShadowR(int shadowR) {
        this.shadowR = shadowR;
    }

    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
    }

    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
