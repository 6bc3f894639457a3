/*
 * A modal spinner dialog. Taps outside it and the back key do not dismiss it. The optional text is
 * applied when the dialog is created. Back is routed to at most one listener, the back listener
 * taking priority over the cancel listener. With neither set, back does nothing.
 */
package com.video.app.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.wedding.e1464.t3vmstudio.R;

/**
 * A spinner with an optional line of text. Back does not close it: it goes to the back listener,
 * or else to the cancel listener.
 */
public class LoadingDialog extends Dialog {
    private final String text;
    private OnBackListener onBackListener;
    private OnLoadingCancelListener onLoadingCancelListener;

    public LoadingDialog(Context context, int style) {
        // A null text keeps whatever the layout already shows.
        this(context, style, null);
    }

    public LoadingDialog(Context context, int style, String text) {
        super(context, style);
        this.text = text;
        // Both flags off, so only code calling dismiss closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        TextView textView = findViewById(R.id.loading_text);
        if (text != null) {
            textView.setText(text);
        }
    }

    @Override
    public void onBackPressed() {
        if (onBackListener != null) {
            onBackListener.onBack();
        } else if (onLoadingCancelListener != null) {
            onLoadingCancelListener.onLoadingCancel();
        }
    }

    public void setOnBackListener(OnBackListener listener) {
        onBackListener = listener;
    }

    public void setOnLoadingCancelListener(OnLoadingCancelListener listener) {
        onLoadingCancelListener = listener;
    }

    public interface OnBackListener {
        void onBack();
    }

    public interface OnLoadingCancelListener {
        void onLoadingCancel();
    }
}
