package com.galrevik.fm.br.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The profile's strip of skin thumbnails: item 0 is the default skin, item i + 1 the skin i. A
 * thumbnail is dimmed until its skin is downloaded; the current one is marked and scrolled to.
 */
public class HorizontalScrollViewProfile extends HorizontalScrollView {
    private static final float WAITING = 0.4f;
    private final LinearLayout strip;
    private int current = -1;

    public HorizontalScrollViewProfile(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public void addImages(List<? extends ImageView> images) {
        strip.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            ImageView image = images.get(i);
            image.setAlpha(i == 0 ? 1f : WAITING);
            strip.addView(image);
        }
    }

    public void setCurrentItem(int position) {
        if (current >= 0 && current < strip.getChildCount()) {
            strip.getChildAt(current).setSelected(false);
            strip.getChildAt(current).setScaleX(1f);
            strip.getChildAt(current).setScaleY(1f);
        }
        current = position;
        if (position >= 0 && position < strip.getChildCount()) {
            final ImageView item = (ImageView) strip.getChildAt(position);
            item.setSelected(true);
            item.setScaleX(1.15f);
            item.setScaleY(1.15f);
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(item.getLeft(), 0);
                }
            });
        }
    }

    /** The skin with this index (its view id) has been downloaded. */
    public void FinishDownloadImage(int skinIndex) {
        if (skinIndex + 1 < strip.getChildCount()) {
            strip.getChildAt(skinIndex + 1).setAlpha(1f);
        }
    }
}
