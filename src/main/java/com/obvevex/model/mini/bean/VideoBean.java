package com.obvevex.model.mini.bean;

import java.io.Serializable;

/**
 * A template holder as the server gives it (p, w, h, x, y, bg, replaceable and the face flags as
 * "1"/"0"), and a replaceable slot made from it (the Lottie image name, its size and its kind).
 */
public class VideoBean implements Serializable {
    // holder, as the template detail gives it
    private String p;
    /**
     * The server's holder values. The flags stay "1"/"0" strings here.
     */
    private int w;
    private int h;
    private int x;
    private int y;
    private String bg;
    /**
     * The "1"/"0" flags and the slot's booleans below are separate fields. Nothing here keeps them
     * in step.
     */
    private String replaceable;
    private String isface;
    private String onface;
    private String ishair;

    // slot
    private String lottiePath;
    /**
     * The size of the slot's Lottie image, set when the slot is made.
     */
    private int lottieWidth;
    private int lottieHeight;
    private boolean face;
    private boolean onFace;
    private boolean hair;

    public String getP() {
        return p;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public int getX() {
        return x;
    }

    /**
     * x, y and bg can be overwritten after the server sets them.
     */
    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getReplaceable() {
        return replaceable;
    }

    public String getIsface() {
        return isface;
    }

    public String getOnface() {
        return onface;
    }

    public String getIshair() {
        return ishair;
    }

    public String getLottiePath() {
        return lottiePath;
    }

    public void setLottiePath(String lottiePath) {
        this.lottiePath = lottiePath;
    }

    public int getLottieWidth() {
        return lottieWidth;
    }

    public void setLottieWidth(int lottieWidth) {
        this.lottieWidth = lottieWidth;
    }

    public int getLottieHeight() {
        return lottieHeight;
    }

    public void setLottieHeight(int lottieHeight) {
        this.lottieHeight = lottieHeight;
    }

    public boolean isFace() {
        return face;
    }

    public void setFace(boolean face) {
        this.face = face;
    }

    public boolean isOnFace() {
        return onFace;
    }

    public void setOnFace(boolean onFace) {
        this.onFace = onFace;
    }

    public boolean isHair() {
        return hair;
    }

    public void setHair(boolean hair) {
        this.hair = hair;
    }
}
