package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class a {

  // These attributes are checked for theme overlays. R.attr.theme is the framework attribute value
  // for themes.
  private static final int[] a = {android.R.attr.theme, R.attr.theme};
  private static final int[] b = {R.attr.materialThemeOverlay};

  private static int a(Context context, AttributeSet attrs) {
    TypedArray array = context.obtainStyledAttributes(attrs, a);
    int androidTheme = array.getResourceId(0, 0);
    int themeOverlay = array.getResourceId(1, 0);
    array.recycle();
    return androidTheme == 0 ? themeOverlay : androidTheme;
  }

  private static int b(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray array = context.obtainStyledAttributes(attrs, b, defStyleAttr, defStyleRes);
    int styleResId = array.getResourceId(0, 0);
    array.recycle();
    return styleResId;
  }

  /**
   * Wraps the context in the theme taken from the widget's default style, then applies any theme
   * set in the attributes. Returns the supplied context if there is nothing to apply.
   */
  public static Context c(@NonNull Context context, @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
    @StyleRes int styleResId = b(context, attrs, defStyleAttr, defStyleRes);
    boolean compatThemeWrapper =
        context instanceof ContextThemeWrapper
            && ((ContextThemeWrapper) context).getThemeResId() == styleResId;
    if (styleResId == 0 || compatThemeWrapper) {
      return context;
    }

    final ContextThemeWrapper themedContext = new ContextThemeWrapper(context, styleResId);
    int themeOverlayResId = a(context, attrs);
    if (themeOverlayResId != 0) {
      themedContext.getTheme().applyStyle(themeOverlayResId, true);
    }
    return themedContext;
  }
}
