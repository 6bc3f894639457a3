package com.daasuu.epf.filter;

import android.content.Context;

import drawable.bitmap.AnimationPlayer;

/**
 * LottieFilter for a template whose order is -1: the animation plays backwards, from its last
 * frame to its first.
 */
public class Lottie2Filter extends LottieFilter {

    public Lottie2Filter(Context context, AnimationPlayer player) {
        super(context, player);
    }

    @Override
    protected float getAnimationProgress(long ms) {
        // This mirrors the progress: 0.25 of the way through the run shows the frame at 0.75.
        return 1f - super.getAnimationProgress(ms);
    }
}
