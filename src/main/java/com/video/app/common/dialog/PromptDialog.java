/*
 * A confirm dialog: cancel dismisses it. OK calls the confirm listener, when set, and leaves
 * closing the dialog to that listener.
 */
package com.video.app.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.wedding.e1464.t3vmstudio.R;

/**
 * Asks before leaving for the app that opens the template: cancel closes it, OK goes to the
 * confirm listener.
 */
public class PromptDialog extends Dialog {
    private OnConfirmListener onConfirmListener;

    public PromptDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt);
        findViewById(R.id.prompt_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.prompt_confirm).setOnClickListener(v -> {
            // The listener is read at click time; with none set, OK does nothing.
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm();
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        onConfirmListener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
