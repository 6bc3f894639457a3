/*
 * A permission-explanation dialog built through chained setters. Each setter only stores a value
 * and returns the dialog. onCreate copies the stored values into the views, so texts must be set
 * before the dialog is first shown. The given layout must hold the four ids looked up here.
 * Neither button closes the dialog itself: each passes the dialog to the listener, which decides
 * whether to dismiss it.
 */
package com.video.app.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wedding.e1464.t3vmstudio.R;

/**
 * Tells why a permission is needed, in the given layout (title, message, negative and positive
 * buttons); a null title hides it.
 */
public class PermissionDialog extends Dialog {
    /**
     * Any layout can be supplied as long as it has the title, message, negative and positive ids.
     */
    private final int layoutId;
    private String titleText;
    private String messageText;
    private String negativeText;
    private String positiveText;
    private OnButtonClickListener onButtonClickListener;

    public PermissionDialog(Context context, int layoutId) {
        super(context, R.style.CustomDialog);
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        TextView title = findViewById(R.id.permission_title);
        // A null title removes the title view from the layout instead of showing empty text.
        if (titleText == null) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleText);
        }
        ((TextView) findViewById(R.id.permission_message)).setText(messageText);
        TextView negative = findViewById(R.id.permission_negative);
        negative.setText(negativeText);
        negative.setOnClickListener(v -> {
            // The listener is read at click time, so it may be set after the dialog is shown; with
            // none set, the click does nothing.
            if (onButtonClickListener != null) {
                onButtonClickListener.onNegativeClick(this);
            }
        });
        TextView positive = findViewById(R.id.permission_positive);
        positive.setText(positiveText);
        positive.setOnClickListener(v -> {
            if (onButtonClickListener != null) {
                onButtonClickListener.onPositiveClick(this);
            }
        });
    }

    /**
     * Like the other setters, this has no effect on views already created.
     */
    public PermissionDialog setTitleText(String text) {
        titleText = text;
        return this;
    }

    public PermissionDialog setMessageText(String text) {
        messageText = text;
        return this;
    }

    public PermissionDialog setNegativeText(String text) {
        negativeText = text;
        return this;
    }

    public PermissionDialog setPositiveText(String text) {
        positiveText = text;
        return this;
    }

    public PermissionDialog setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
        return this;
    }

    public interface OnButtonClickListener {
        void onPositiveClick(PermissionDialog dialog);

        void onNegativeClick(PermissionDialog dialog);
    }
}
