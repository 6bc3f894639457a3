package com.daasuu.epf.filter;

import android.content.Context;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.FilterTypeBean;
import com.daasuu.epf.bean.TransBean;
import com.daasuu.epf.bean.TransformationBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The filters by name, as visual.json entries (FilterTypeBean) and the filters themselves name
 * them.
 */
public enum FilterType {
    /**
     * JSON names are matched as written, so TXET and Init must keep this spelling and case.
     */
    DEFAULT, Init, BASE, IMAGE, TXET, TRANSITION, TRANSFORMATION, SPX_4SPLIT, SPX_SOULOUT, SPX_SWING, SPX_SWING2;

    /**
     * The PNG overlays that screening.json entries name, each an asset (png_name.png) drawn over
     * the whole frame: ROSE tints it.
     */
    public enum PngFilter {
        ROSE
    }

    public static String getFilterPngByType(PngFilter type) {
        // ROSE gives "png_rose.png".
        return "png_" + type.name().toLowerCase() + ".png";
    }

    /**
     * Creates the filter a visual.json entry names, active from its start to its end (ms). Image,
     * text and transition entries carry an EffectBean or TransBean in their object, base and
     * transformation entries a list of them; a name with no filter of its own passes the frame on.
     */
    public static GlFilter getGlFilter(FilterTypeBean bean, Context context, GlFilterGroup group) {
        switch (bean.getSourceId()) {
            case SPX_4SPLIT:
                return new Gl4SplitFilter(context, bean);
            case SPX_SOULOUT:
                return new GlSoulOutFilter(context, bean);
            case SPX_SWING:
                return new GlSwingFilter(context, bean);
            case SPX_SWING2:
                return new GlSwing2Filter(context, bean);
            case Init:
                return new GlInitFilter();
            case IMAGE:
                return new GlImageFilter(context, (EffectBean) object(bean, EffectBean.class));
            case TXET:
                return new GlColourTextFilter(context, (EffectBean) object(bean, EffectBean.class));
            case TRANSITION:
                return new GlTransitionFilter(context, (TransBean) object(bean, TransBean.class));
            case TRANSFORMATION:
                // Gson builds an ArrayList from the TypeToken, so the unchecked cast holds for
                // JSON input.
                return new GlTransformationFilter(context, (ArrayList<TransformationBean>) object(bean, new TypeToken<ArrayList<TransformationBean>>(){}.getType()));
            case BASE:
                return new GlBaseFilter(context, (ArrayList<EffectBean>) object(bean, new TypeToken<ArrayList<EffectBean>>(){}.getType()));
            default:
                // DEFAULT and any other name pass the frame through unchanged.
                return new GlFilter(context, GlFilter.DEFAULT_VERTEX_SHADER, GlFilter.DEFAULT_FRAGMENT_SHADER);
        }
    }

    // The object comes from JSON as maps and lists (or already typed when set in code).
    private static Object object(FilterTypeBean bean, Type type) {
        Object object = bean.getObject();
        // A generic list Type is never a Class, so list objects always go through Gson, even when
        // already typed.
        if (type instanceof Class && ((Class<?>) type).isInstance(object)) {
            return object;
        }
        Gson gson = new Gson();
        // A round trip through a JSON tree turns maps and lists into the bean; a null object gives
        // null.
        return gson.fromJson(gson.toJsonTree(object), type);
    }
}
