/*
 * Replacement for the Leonids particle system (not served): particles of one drawable leave an
 * emitter view at a given rate, each with a random speed and angle in the set ranges, a constant
 * acceleration and a random scale, drawn as image views in a parent view group until their time to
 * live ends.
 */
package com.plattysoft.leonids;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each particle is its own ImageView added to the parent given by setParentViewGroup and moved by
 * a ValueAnimator over timeToLive ms; emit posts a Runnable that reposts itself every
 * 1000/particlesPerSecond ms until stopEmitting or cancel clears emitting. With no parent set,
 * emit throws, unlike Leonids, which defaults to the activity's content view; particles here also
 * always fade out linearly over their life, whereas Leonids keeps them opaque unless a fade-out is
 * asked for.
 */
public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final int drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<ValueAnimator> running = new ArrayList<>();
    private ViewGroup parent;
    private float minSpeed, maxSpeed, accelerationValue;
    private int minAngle, maxAngle, accelerationAngle;
    private float minScale = 1f, maxScale = 1f;
    private float rotationSpeed;
    private Runnable emitting;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawable = drawableRes;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.minSpeed = speedMin;
        this.maxSpeed = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.accelerationValue = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    public ParticleSystem setParentViewGroup(ViewGroup parent) {
        this.parent = parent;
        return this;
    }

    /** Emits particles from the emitter's centre, particlesPerSecond of them each second. */
    public void emit(final View emitter, int particlesPerSecond) {
        final long interval = 1000L / Math.max(1, particlesPerSecond);
        emitting = new Runnable() {
            @Override
            public void run() {
                if (emitting != this) {
                    return;
                }
                if (running.size() < maxParticles) {
                    launch(emitter);
                }
                parent.postDelayed(this, interval);
            }
        };
        parent.post(emitting);
    }

    /** Stops emitting; the particles already out live their time. */
    public void stopEmitting() {
        emitting = null;
    }

    /** Stops emitting and removes every particle. */
    public void cancel() {
        emitting = null;
        for (ValueAnimator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
    }

    private void launch(View emitter) {
        final ImageView particle = new ImageView(activity);
        particle.setImageResource(drawable);
        float scale = minScale + random.nextFloat() * (maxScale - minScale);
        particle.setScaleX(scale);
        particle.setScaleY(scale);
        parent.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final float startX = emitter.getX() + emitter.getWidth() / 2f;
        final float startY = emitter.getY() + emitter.getHeight() / 2f;
        double angle = Math.toRadians(minAngle + random.nextInt(Math.max(1, maxAngle - minAngle + 1)));
        final float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
        final float vx = (float) (speed * Math.cos(angle));
        final float vy = (float) (speed * Math.sin(angle));
        final float ax = (float) (accelerationValue * Math.cos(Math.toRadians(accelerationAngle)));
        final float ay = (float) (accelerationValue * Math.sin(Math.toRadians(accelerationAngle)));
        final ValueAnimator animator = ValueAnimator.ofFloat(0, timeToLive);
        animator.setDuration(timeToLive);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                particle.setX(startX + vx * t + ax * t * t);
                particle.setY(startY + vy * t + ay * t * t);
                particle.setRotation(rotationSpeed * t / 1000f);
                particle.setAlpha(1f - t / timeToLive);
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                running.remove(animator);
                parent.removeView(particle);
            }
        });
        running.add(animator);
        animator.start();
    }
}
