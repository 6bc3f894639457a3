/*
 * Holds the settings of one effect as a serializable bean: its type and source, timing values,
 * placement, opacity, gif frame arrays, font, transform data, color and a z-order. Apart from
 * plain getters and setters, the only behavior is compareTo, which orders beans by zIndex
 * ascending, so a sort puts lower layers first. Nothing here validates or links fields, and each
 * value is stored exactly as given.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;

public class EffectBean implements Serializable, Comparable<EffectBean> {

    /**
     * This is the only field with an initializer; every other primitive starts at zero, and every
     * object field, including the arrays, starts as null until its setter runs.
     */
    private boolean openWatermark = false;

    private String type;

    private int effect;

    private int sourceId;

    private int effectImageNum;

    private PointBean pointBean;

    /**
     * The setters for this array and effectGifTime keep the caller's array itself, so later
     * changes the caller makes to it are visible through the getters.
     */
    private int[] effectGifList;

    private int[] effectGifTime;

    private long gifAddTime;

    private int opacity;

    /**
     * start, end and duration are set separately; nothing here derives one from the others or
     * checks that end is not before start.
     */
    private long start;

    private long end;

    private long duration;

    private String position;

    private EffectSource source;

    private TransBean transBean;

    private String color;

    private int zIndex;//表示层级

    private String tempPath;

    private String lottieJsonObject;

    private EffectFont font;

    public String getColor() {
        return color;
    }

    public long getDuration() {
        return duration;
    }

    public int getEffect() {
        return effect;
    }

    public int[] getEffectGifList() {
        return effectGifList;
    }

    public int[] getEffectGifTime() {
        return effectGifTime;
    }

    public int getEffectImageNum() {
        return effectImageNum;
    }

    public long getEnd() {
        return end;
    }

    public EffectFont getFont() {
        return font;
    }

    public long getGifAddTime() {
        return gifAddTime;
    }

    public String getLottieJsonObject() {
        return lottieJsonObject;
    }

    public int getOpacity() {
        return opacity;
    }

    public PointBean getPointBean() {
        return pointBean;
    }

    public String getPosition() {
        return position;
    }

    public EffectSource getSource() {
        return source;
    }

    public int getSourceId() {
        return sourceId;
    }

    public long getStart() {
        return start;
    }

    public String getTempPath() {
        return tempPath;
    }

    public TransBean getTransBean() {
        return transBean;
    }

    public String getType() {
        return type;
    }

    public int getzIndex() {
        return zIndex;
    }


    public boolean isOpenWatermark() {
        return openWatermark;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    /**
     * The parameter is named gifEffectList but is stored into effectGifList.
     */
    public void setEffectGifList(int[] gifEffectList) {
        this.effectGifList = gifEffectList;
    }

    public void setEffectGifTime(int[] effectGifTime) {
        this.effectGifTime = effectGifTime;
    }

    public void setEffectImageNum(int effectImageNum) {
        this.effectImageNum = effectImageNum;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setFont(EffectFont font) {
        this.font = font;
    }

    public void setGifAddTime(long gifAddTime) {
        this.gifAddTime = gifAddTime;
    }

    public void setLottieJsonObject(String lottieJsonObject) {
        this.lottieJsonObject = lottieJsonObject;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setOpenWatermark(boolean openWatermark) {
        this.openWatermark = openWatermark;
    }

    public void setPointBean(PointBean pointBean) {
        this.pointBean = pointBean;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSource(EffectSource source) {
        this.source = source;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public void setTransBean(TransBean transBean) {
        this.transBean = transBean;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * Sorts by zIndex ascending: with zIndex 2 here and 5 in the argument, the result is 2 - 5 =
     * -3, so this bean comes first; equal zIndex gives 0.
     */
    @Override
    public int compareTo(EffectBean effectBean) {
        return getzIndex() - effectBean.getzIndex();
    }
}
