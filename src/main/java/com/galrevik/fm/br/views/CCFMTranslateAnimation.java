package com.galrevik.fm.br.views;

import android.view.animation.TranslateAnimation;

/**
 * The sliding of the profile's player title.
 */
public class CCFMTranslateAnimation extends TranslateAnimation {

    public CCFMTranslateAnimation(float fromX, float toX, float fromY, float toY) {
        super(fromX, toX, fromY, toY);
    }
}
