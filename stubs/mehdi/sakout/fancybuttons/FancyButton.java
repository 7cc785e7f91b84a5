package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the FancyButtons library's button: a plain button that takes the focus background colour while focused
 */
public class FancyButton extends Button {

    private int focusBackgroundColor;

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocusBackgroundColor(int color) {
        focusBackgroundColor = color;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            setBackgroundColor(focusBackgroundColor);
        }
    }
}
