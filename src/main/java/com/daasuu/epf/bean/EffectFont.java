/*
 * Describes the text styling of an effect: alignment, bold, underline, strike-through, incline,
 * size, text, spacing values and a list of EffectLayer entries for the layered look of the text.
 * It is a serializable bean with plain accessors and no logic between fields.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class EffectFont implements Serializable {

    /**
     * Values meant for align; setAlign accepts any string and does not check it against these
     * three.
     */
    public static final String LEFT="left";

    public static final String RIGHT="right";

    public static final String CENTER="center";

    /**
     * Starts left-aligned, while isZoom starts true and every other flag starts false.
     */
    private String align = LEFT;

    private boolean bold = false;

    private boolean underLine = false;

    private boolean strikeThru = false;

    private int incline = 0;//斜体（字体倾斜）

    private boolean editable;//文字可否编辑

    private boolean isZoom = true;//文字可否缩放

    private int size;

    private String text;

    private float wordS = 0f;

    private float lineS = 0f;

    /**
     * Starts as an empty list, so getLayer returns non-null until setLayer replaces it; setLayer
     * keeps the given list itself, null included.
     */
    private ArrayList<EffectLayer> layer=new ArrayList<>();

    public String getAlign() {
        return align;
    }

    public int getIncline() {
        return incline;
    }

    public ArrayList<EffectLayer> getLayer() {
        return layer;
    }

    public float getLineS() {
        return lineS;
    }

    public int getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public float getWordS() {
        return wordS;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isStrikeThru() {
        return strikeThru;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public boolean isZoom() {
        return isZoom;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setIncline(int incline) {
        this.incline = incline;
    }

    public void setLayer(ArrayList<EffectLayer> layer) {
        this.layer = layer;
    }

    public void setLineS(float lineS) {
        this.lineS = lineS;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStrikeThru(boolean strikeThru) {
        this.strikeThru = strikeThru;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public void setWordS(float wordS) {
        this.wordS = wordS;
    }

    /**
     * The accessor pair is isZoom/setZoom, and the field is also named isZoom.
     */
    public void setZoom(boolean zoom) {
        isZoom = zoom;
    }
}
