/*
 * Gathers the ids of the library's layouts, views and view attributes into nested classes grouped
 * by kind. Each field is set from the R entry of the same name, so code that refers to
 * Resources.Id or Resources.Layout gets the same number as R. The tests find the rating buttons
 * through Resources.Id this way.
 */
package com.ht.commons;

/**
 * The resource ids that the library's screens and views use, each equal to the R entry of the
 * same name.
 */
public final class Resources {

    public static final class Layout {
        public static final int activity_rate_guide = R.layout.activity_rate_guide;
        public static final int activity_final_rate = R.layout.activity_final_rate;
    }

    public static final class Id {
        public static final int guide_rate_bad_button = R.id.guide_rate_bad_button;
        public static final int guide_rate_ok_button = R.id.guide_rate_ok_button;
        public static final int guide_rate_good_button = R.id.guide_rate_good_button;
        public static final int final_rate_later_button = R.id.final_rate_later_button;
        public static final int final_rate_ok_button = R.id.final_rate_ok_button;
    }

    public static final class Styleable {
        /**
         * This is the attribute array for a view's styled attributes. Each CustomFontTextView_
         * index below is a position in this array, and so in a TypedArray obtained with it.
         */
        public static final int[] CustomFontTextView = R.styleable.CustomFontTextView;
        public static final int CustomFontTextView_strokeWidth = R.styleable.CustomFontTextView_strokeWidth;
        public static final int CustomFontTextView_strokeColor = R.styleable.CustomFontTextView_strokeColor;
        public static final int CustomFontTextView_fontNormal = R.styleable.CustomFontTextView_fontNormal;
        public static final int CustomFontTextView_fontBold = R.styleable.CustomFontTextView_fontBold;
        public static final int CustomFontTextView_fontItalic = R.styleable.CustomFontTextView_fontItalic;
    }
}
