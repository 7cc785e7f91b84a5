/*
 * Checks FlowLayout's arithmetic with fixed-size children. Each row starts at left padding plus
 * horizontal spacing, and children sit one spacing apart. A child that would cross the right edge
 * wraps to a new row, placed below the previous row's height plus the vertical spacing. Measuring
 * with the layout's own measured height must leave every row laid out.
 */
package com.alrero.eachword.presentation.custom.layout;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.alrero.eachword.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void wordsFlowInRowsWithTheSpacingOfTheAttributes() {
        Application app = RuntimeEnvironment.getApplication();
        // The spacings are given in px, so the expected positions do not depend on screen density.
        FlowLayout flow = new FlowLayout(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.horizontalSpacing, "10px").addAttribute(R.attr.verticalSpacing, "20px").build());
        for (int i = 0; i < 3; i++) {
            View word = new View(app);
            word.setLayoutParams(new ViewGroup.LayoutParams(40, 30));
            flow.addView(word);
        }
        int width = View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY);
        flow.measure(width, View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        flow.layout(0, 0, 120, flow.getMeasuredHeight());
        assertEquals(10, flow.getChildAt(0).getLeft());
        assertEquals(20, flow.getChildAt(0).getTop());
        // Row one: 10 + 40 + 10 puts the second child at 60; a third would start at 110 and end at
        // 150, past the 120 width.
        assertEquals(60, flow.getChildAt(1).getLeft());
        // the third does not fit beside them: the next row
        assertEquals(10, flow.getChildAt(2).getLeft());
        // Second row: first row top 20, plus its height 30, plus vertical spacing 20, gives 70.
        assertEquals(70, flow.getChildAt(2).getTop());
    }

    @Test
    public void paddedWordsFillTheirRowsAndEveryMeasuredRowIsLaidOut() {
        Application app = RuntimeEnvironment.getApplication();
        FlowLayout flow = new FlowLayout(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.horizontalSpacing, "10px").addAttribute(R.attr.verticalSpacing, "10px").build());
        // Padding adds to the spacing: the first child starts at 20 + 10 = 30 on both axes.
        flow.setPadding(20, 20, 20, 20);
        for (int i = 0; i < 3; i++) {
            View word = new View(app);
            word.setLayoutParams(new ViewGroup.LayoutParams(40, 10));
            flow.addView(word);
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        flow.layout(0, 0, 160, flow.getMeasuredHeight());
        // Second child: 30 + 40 + 10 = 80. A third would span 130 to 170, past 160, so it wraps to
        // left 30 and top 30 + 10 + 10 = 50.
        assertEquals(80, flow.getChildAt(1).getLeft());
        assertEquals(30, flow.getChildAt(1).getTop());
        assertEquals(30, flow.getChildAt(2).getLeft());
        assertEquals(50, flow.getChildAt(2).getTop());
    }
}
