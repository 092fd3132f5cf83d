/*
 * Checks CustomFontTextView, inflated from attributes that Robolectric builds, on two counts. The
 * first is the red 3px outline it draws over its text at the text's position. The second is the
 * typeface it loads from the path given for the current text style. Drawing goes into a
 * ShadowCanvas, and the x and y of the recorded text events are compared with positions computed
 * from the view's paint and layout. A loaded font is recognised by the family name that
 * Robolectric records for a typeface made from an asset path.
 */
package com.ht.commons.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;

import com.ht.commons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class CustomFontTextViewTest {

    /** A copy of Debian's DejaVu Sans Mono Oblique, packaged from src/test/assets. */
    private static final String FONT = "fonts/DejaVuSansMono-Oblique.ttf";

    /** Inflated as a layout inflates it, through the (Context, AttributeSet) constructor. */
    private static CustomFontTextView inflate(String gravity, String textStyle, int fontAttr)
            throws Exception {
        // Every call builds a new view. All attributes are fixed except gravity, style, the font
        // attribute and the text: a 3px red stroke and 10px padding on the left and right.
        return inflate(gravity, textStyle, fontAttr, "Hi");
    }

    private static CustomFontTextView inflate(String gravity, String textStyle, int fontAttr,
            String text) throws Exception {
        return (CustomFontTextView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .createView(CustomFontTextView.class.getName(), null, Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.strokeWidth, "3px")
                        .addAttribute(R.attr.strokeColor, "#ff0000")
                        .addAttribute(fontAttr, FONT)
                        .addAttribute(android.R.attr.gravity, gravity)
                        .addAttribute(android.R.attr.textStyle, textStyle)
                        .addAttribute(android.R.attr.paddingLeft, "10px")
                        .addAttribute(android.R.attr.paddingRight, "10px")
                        .addAttribute(android.R.attr.text, text)
                        .build());
    }

    /** Returns the outline drawn first. */
    private static ShadowCanvas.TextHistoryEvent drawOutline(CustomFontTextView view) {
        return draw(view).getDrawnTextEvent(0);
    }

    /** Lays the view out 200 wide, so its frame is 180, and draws it. */
    private static ShadowCanvas draw(CustomFontTextView view) {
        // EXACTLY specs force a size of 200 by 50 whatever the text needs, so the expected
        // positions don't depend on how the view would measure itself.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 50);
        Canvas canvas = new Canvas();
        // The shadow canvas records each drawText call in the order the calls were made, which the
        // event indexes rely on.
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static String fontOf(CustomFontTextView view) {
        // A view with no typeface has no shadow to read, so null is returned. assertNotEquals
        // still passes for a view like that.
        return view.getTypeface() == null
                ? null : shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void inflatedViewDrawsOutlineAtRightWithBoldFont() throws Exception {
        CustomFontTextView view = inflate("right", "bold", R.attr.fontBold);

        ShadowCanvas.TextHistoryEvent outline = drawOutline(view);
        assertEquals("Hi", outline.text);
        // With right gravity the outline starts at the padding plus the frame width minus the text
        // width. If "Hi" measures 14, that gives 10 + 180 - 14 = 176.
        assertEquals(10 + 180 - view.getPaint().measureText("Hi"), outline.x, 0.001f);
        assertEquals(Color.RED, outline.paint.getColor());
        assertEquals(Paint.Style.STROKE, outline.paint.getStyle());
        assertEquals(3f, outline.paint.getStrokeWidth(), 0.001f);
        assertEquals(FONT, fontOf(view));
    }

    @Test
    public void outlineFollowsOtherGravities() throws Exception {
        for (String gravity : new String[] {"left", "start"})
            assertEquals(gravity, 10f, drawOutline(inflate(gravity, "normal", R.attr.fontNormal)).x, 0.001f);

        CustomFontTextView centred = inflate("center_horizontal", "normal", R.attr.fontNormal);
        // Centring splits the spare width equally on both sides. For a width w that gives 10 +
        // (180 - w) / 2, which is 93 when w is 14.
        assertEquals(10 + (180 - centred.getPaint().measureText("Hi")) / 2, drawOutline(centred).x, 0.001f);
    }

    @Test
    public void outlineFollowsEachLineOfWrappedText() throws Exception {
        // The \n makes two layout lines, and each line is expected to get its own outline event,
        // first line first.
        CustomFontTextView view = inflate("right", "normal", R.attr.fontNormal, "Hi\nthere");
        ShadowCanvas canvas = draw(view);
        // Each line's outline sits on that line's baseline, right-aligned like its glyphs.
        for (int line = 0; line < 2; line++) {
            ShadowCanvas.TextHistoryEvent outline = canvas.getDrawnTextEvent(line);
            String text = line == 0 ? "Hi" : "there";
            assertEquals(text, outline.text);
            assertEquals(text, 10 + 180 - view.getPaint().measureText(text), outline.x, 0.001f);
            assertEquals(text, view.getBaseline() + view.getLayout().getLineBaseline(line)
                    - view.getLayout().getLineBaseline(0), outline.y, 0.001f);
        }
    }

    @Test
    public void fontIsChosenByTextStyle() throws Exception {
        // Each attribute names the font for one style: fontNormal for normal and fontItalic for
        // italic, with fontBold covered by the first test.
        assertEquals(FONT, fontOf(inflate("left", "normal", R.attr.fontNormal)));
        assertEquals(FONT, fontOf(inflate("left", "italic", R.attr.fontItalic)));
        // Bold italic falls through to the normal font.
        assertEquals(FONT, fontOf(inflate("left", "bold|italic", R.attr.fontNormal)));
        // No path for the style: the font is not loaded and the typeface it had is kept.
        assertNotEquals(FONT, fontOf(inflate("left", "normal", R.attr.fontBold)));
        assertNotEquals(FONT, fontOf(inflate("left", "bold", R.attr.fontNormal)));
        assertNotEquals(FONT, fontOf(inflate("left", "italic", R.attr.fontBold)));
    }
}
