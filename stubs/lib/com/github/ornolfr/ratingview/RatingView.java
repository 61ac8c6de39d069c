package com.github.ornolfr.ratingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Stand-in for com.github.ornolfr.ratingview.RatingView (a JitPack library that no served registry has): a small
 * five-star indicator, the framework's RatingBar, that shows the rating given with setRating(float).
 */
public class RatingView extends RatingBar {
    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setStepSize(0.5f);
        setIsIndicator(true);
    }
}
