/*
 * Checks that MaterialThemeOverlay.wrap wraps a context in the theme overlay that a widget style
 * names, and that it hands back the very same context for a Button style and for style id 0.
 */
package com.google.android.material.theme.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialThemeOverlayTest {

    @Test
    public void wrapsInTheStylesThemeOverlayOrReturnsTheContext() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents);
        Context themed = MaterialThemeOverlay.wrap(context, null, 0, R.style.Widget_MaterialComponents_BottomAppBar_Colored);
        // Casting is needed because wrap returns a plain Context, and only ContextThemeWrapper
        // exposes the theme resource id.
        assertEquals(R.style.ThemeOverlay_MaterialComponents_BottomAppBar_Primary, ((ContextThemeWrapper) themed).getThemeResId());
        // assertSame checks that the same instance comes back, not just an equal one.
        assertSame(context, MaterialThemeOverlay.wrap(context, null, 0, R.style.Widget_MaterialComponents_Button));
        assertSame(context, MaterialThemeOverlay.wrap(context, null, 0, 0));
    }
}
