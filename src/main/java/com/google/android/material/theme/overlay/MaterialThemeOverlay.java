package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class MaterialThemeOverlay {

  // These attributes are checked for theme overlays. R.attr.theme is the framework attribute value
  // for themes.
  private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, R.attr.theme};
  private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {R.attr.materialThemeOverlay};

  /**
   * Returns 0 when neither attribute is set. When both are set, android:theme wins.
   */
  private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs) {
    TypedArray array = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
    int androidTheme = array.getResourceId(0, 0);
    int themeOverlay = array.getResourceId(1, 0);
    array.recycle();
    return androidTheme == 0 ? themeOverlay : androidTheme;
  }

  /**
   * Returns 0 when no overlay is found in the attributes, the default style attribute or the
   * default style resource.
   */
  private static int obtainMaterialThemeOverlayId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray array = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
    int styleResId = array.getResourceId(0, 0);
    array.recycle();
    return styleResId;
  }

  /**
   * Wraps the context in the theme taken from the widget's default style, then applies any theme
   * set in the attributes. Returns the supplied context if there is nothing to apply.
   */
  public static Context wrap(@NonNull Context context, @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
    @StyleRes int styleResId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
    // A context already themed with this very style is returned as it is, so the same overlay is
    // never wrapped and applied twice.
    boolean compatThemeWrapper =
        context instanceof ContextThemeWrapper
            && ((ContextThemeWrapper) context).getThemeResId() == styleResId;
    if (styleResId == 0 || compatThemeWrapper) {
      return context;
    }

    final ContextThemeWrapper themedContext = new ContextThemeWrapper(context, styleResId);
    // Read from the supplied context rather than the themed one, and applied with force so it
    // overrides values the material overlay set.
    int themeOverlayResId = obtainAndroidThemeOverlayId(context, attrs);
    if (themeOverlayResId != 0) {
      themedContext.getTheme().applyStyle(themeOverlayResId, true);
    }
    return themedContext;
  }
}
