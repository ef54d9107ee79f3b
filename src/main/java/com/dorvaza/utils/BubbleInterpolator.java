package com.dorvaza.utils;

import android.view.animation.Interpolator;

/**
 * A damped bounce for the button animations.
 */
public class BubbleInterpolator implements Interpolator {

    private double amplitude;
    private double frequency;

    public BubbleInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
