/*
 * Builds a plain dialog in code: an icon for types 2, 3 and custom images, a title, a text, and
 * two buttons. The cancel button stays hidden until setCancelText is called. dismissWithAnimation
 * dismisses at once with no animation, unlike the SweetAlert library, which animates the dialog
 * out first.
 */
package com.eltaria.widgets.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the SweetAlert dialog library: a plain dialog with an icon (2 success, 3 warning, 4 custom image),
 * a title, a text, and cancel and confirm buttons (android.R.id.button2 and button1)
 */
public class SweetAlertDialog extends Dialog {

    public interface SweetAlertClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView contentView;
    private final Button cancelButton;
    private final Button confirmButton;
    private SweetAlertClickListener cancelListener;
    private SweetAlertClickListener confirmListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        imageView = new ImageView(context);
        if (alertType == 2) {
            imageView.setImageResource(android.R.drawable.checkbox_on_background);
        } else if (alertType == 3) {
            imageView.setImageResource(android.R.drawable.ic_dialog_alert);
        }
        titleView = new TextView(context);
        titleView.setTextSize(22);
        contentView = new TextView(context);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setId(android.R.id.button2);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(v -> click(cancelListener));
        confirmButton = new Button(context);
        confirmButton.setId(android.R.id.button1);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(v -> click(confirmListener));
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        layout.addView(imageView);
        layout.addView(titleView);
        layout.addView(contentView);
        layout.addView(buttons);
        setContentView(layout);
    }

    private void click(SweetAlertClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismissWithAnimation();
        }
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(SweetAlertClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(SweetAlertClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setCustomImage(int drawableId) {
        imageView.setImageResource(drawableId);
        return this;
    }

    public void dismissWithAnimation() {
        dismiss();
    }

    public void closeDialog() {
        dismiss();
    }
}
