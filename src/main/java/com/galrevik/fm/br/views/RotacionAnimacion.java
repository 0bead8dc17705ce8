/*
 * Freezes a rotation by recording the frame time at pause and feeding the base animation that time
 * until resume. Resume adds the paused span to pausedTotal, which shifts every later frame back by
 * that amount.
 */
package com.galrevik.fm.br.views;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * A rotation that can be paused and resumed where it stopped.
 */
public class RotacionAnimacion extends RotateAnimation {
    private long pausedAt = -1;
    private long pausedTotal;
    private long lastTime;

    public RotacionAnimacion(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    public void pause() {
        if (pausedAt < 0) {
            pausedAt = lastTime;
        }
    }

    public void resume() {
        if (pausedAt >= 0) {
            pausedTotal += lastTime - pausedAt;
            pausedAt = -1;
        }
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        lastTime = currentTime;
        // Example: paused at 1000 and resumed at 1500 gives pausedTotal 500, so frame 1600 is
        // drawn as 1100.
        long time = (pausedAt >= 0 ? pausedAt : currentTime) - pausedTotal;
        return super.getTransformation(time, outTransformation);
    }
}
