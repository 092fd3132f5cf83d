/*
 * Draws text in fonts loaded from asset paths set per style in XML, with an optional outline. When
 * strokeWidth is above zero, onDraw first draws each laid-out line with a stroke paint that copies
 * the view's own paint and is placed by horizontal gravity, then lets TextView draw the fill on
 * top. A second TextView gets the stroke paint, colour, gravity and text, and is kept in step with
 * this view's text, typeface, layout params, measure and layout. setTypeface swaps in the asset
 * font that matches textStyle.
 */
package com.ht.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ht.commons.Logger;
import com.ht.commons.Resources;

public class CustomFontTextView extends TextView {


    /**
     * Built from the same attributes, after super returns, so that applyAttributes can set it up.
     */
    private TextView strokeView = null;
    /**
     * Pixel width from the XML dimension; the default of 0 turns off both the outline pass in
     * onDraw and the text resync in onMeasure.
     */
    float strokeWidth = 0.0f;
    int strokeColor = Color.BLACK;

    /**
     * Asset paths, one per style; null when the attribute is absent, and then setTypeface keeps
     * the current typeface for that style.
     */
    String normalFontPath;
    String boldFontPath;
    String italicFontPath;


    public CustomFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs);
        applyAttributes(context, attrs);
    }


    private void applyAttributes(Context context, AttributeSet attrs) {

        // set value from XML layout.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    Resources.Styleable.CustomFontTextView);

            strokeWidth = typedArray.getDimension(Resources.Styleable.CustomFontTextView_strokeWidth, 0.0f);
            strokeColor = typedArray.getColor(Resources.Styleable.CustomFontTextView_strokeColor, Color.BLACK);

            normalFontPath = typedArray.getString(Resources.Styleable.CustomFontTextView_fontNormal);
            boldFontPath = typedArray
                    .getString(Resources.Styleable.CustomFontTextView_fontBold);
            italicFontPath = typedArray
                    .getString(Resources.Styleable.CustomFontTextView_fontItalic);
            typedArray.recycle();

        }


        // Read as an int straight from the android namespace. BOLD_ITALIC matches neither the bold
        // nor the italic branch in setTypeface, so it loads the normal font path.
        textStyle = attrs != null
                ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                        "textStyle", Typeface.NORMAL)
                : Typeface.NORMAL;
        currentTypeface = getTypeface();
        // Applied again now that the font paths and textStyle are set, so setTypeface can load the
        // matching asset font.
        setTypeface(currentTypeface, textStyle);

        TextPaint strokeViewPaint = strokeView.getPaint();
        strokeViewPaint.setStrokeWidth(strokeWidth);
        strokeViewPaint.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(strokeColor);
        strokeView.setGravity(getGravity());
        strokeView.setText(getText());


    }

    /**
     * Last typeface applied; an asset font replaces it when one loads, and onMeasure reuses it.
     */
    Typeface currentTypeface;
    int textStyle;

    private TextPaint strokePaint;

    @Override
    protected void onDraw(Canvas canvas) {


        if(strokeWidth > 0.0f) {



            // Created on first use and reused on later draws.
            if (strokePaint == null)
                strokePaint = new TextPaint();

            final TextPaint paint = getPaint();

            // Size, typeface, alignment, flags and alpha are copied so the outline glyphs line up
            // with the fill; only style, colour and width differ.
            strokePaint.setTextSize(paint.getTextSize());
            strokePaint.setTypeface(paint.getTypeface());
            strokePaint.setTextAlign(paint.getTextAlign());
            strokePaint.setFlags(paint.getFlags());
            strokePaint.setAlpha(paint.getAlpha());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);


            int leftPadding = getPaddingLeft();
            int rightPadding = getPaddingRight();
            Logger.log("paint.getTextAlign() " + getGravity() + " " + (getGravity() & android.view.Gravity.CENTER_HORIZONTAL) + " " + (getGravity() & android.view.Gravity.RIGHT));


            // Content width, for example a width of 300 with paddings of 10 and 10 gives 280.
            int frameWidth = getWidth() -  leftPadding - rightPadding;

            // One outline per laid-out line, on that line's baseline, so wrapped text lines up.
            final android.text.Layout layout = getLayout();
            for (int line = 0; layout != null && line < layout.getLineCount(); line++) {
                final String text = layout.getText().subSequence(layout.getLineStart(line),
                        layout.getLineVisibleEnd(line)).toString();
                final int baseline = getBaseline() + layout.getLineBaseline(line) - layout.getLineBaseline(0);

                // Checked before RIGHT; any gravity that carries the LEFT bits, START included,
                // takes this branch.
                if ((getGravity() & android.view.Gravity.LEFT) == android.view.Gravity.LEFT) {
                    Logger.log("paint.getTextAlign left");
                    canvas.drawText(text, leftPadding, baseline, strokePaint);
                }
                else if ((getGravity() & android.view.Gravity.RIGHT) == android.view.Gravity.RIGHT) {
                    Logger.log("paint.getTextAlign right");
                    // With a frame of 280 and text 200 wide, the shift is 80, so x = 10 + 80 = 90.
                    float rightShift = frameWidth - strokePaint.measureText(text);
                    canvas.drawText(text, leftPadding + rightShift, baseline, strokePaint);
                }

                else {
                    Logger.log("paint.getTextAlign center " + text);
                    // This branch handles centred and any other gravity: (280 - 200) / 2 = 40, so
                    // x = 50.
                    float centerShift = (frameWidth - strokePaint.measureText(text)) / 2;
                    canvas.drawText(text, leftPadding + centerShift, baseline, strokePaint);
                }
            }



        }

        // Runs after the outline, so the fill covers the inner half of the stroke.
        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Uses the same bounds as this view so the two stay aligned.
        strokeView.layout(left, top, right, bottom);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(strokeWidth > 0.0f) {

            CharSequence strokeText = strokeView.getText();
            // Resyncs only when the text has changed; the two setTypeface calls apply the asset
            // font again, and postInvalidate schedules a redraw.
            if (strokeText == null || !strokeText.equals(getText())) {
                strokeView.setText(getText());
                strokeView.setTypeface(currentTypeface, textStyle);
                setTypeface(currentTypeface, textStyle);
                postInvalidate();
            }
            strokeView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Keeps the companion view's sizing rules the same as this view's.
        strokeView.setLayoutParams(params);
    }


    @Override
    public void setTypeface(Typeface tf, int style) {

        Typeface newTf = null;
        // The asset is chosen by the textStyle field, not by the style argument, which is only
        // passed on to super.
        if (textStyle == Typeface.BOLD) {
            if (boldFontPath != null)
                newTf = Typeface.createFromAsset(getContext().getAssets(),
                        boldFontPath);
        } else if (textStyle == Typeface.ITALIC) {
            if (italicFontPath != null)
                newTf = Typeface.createFromAsset(getContext().getAssets(),
                        italicFontPath);
        } else {
            if (normalFontPath != null)
                newTf = Typeface.createFromAsset(getContext().getAssets(),
                        normalFontPath);
        }

        // With no asset for the style, the stored currentTypeface is applied again.
        if (newTf != null)
            currentTypeface = newTf;

        super.setTypeface(currentTypeface, style);
    }
}
