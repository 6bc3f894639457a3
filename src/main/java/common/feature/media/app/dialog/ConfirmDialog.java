/*
 * A two-button dialog whose texts depend on type: 1 gives the exit wording, and any other value,
 * including the 0 from the short constructor, gives the retry wording. Each button dismisses the
 * dialog and then calls the matching listener method, onAbort or onContinue. With no listener set,
 * a click only dismisses.
 */
package common.feature.media.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.wedding.e1464.t3vmstudio.R;

/**
 * Continue or abort. The one-argument form asks to retry the template download (retry is
 * continue); the form with type 1 asks before leaving the picker (leave is abort).
 */
public class ConfirmDialog extends Dialog {
    private final int type;
    /**
     * May be set before or after the dialog is shown, because it is read when a button is clicked,
     * not when the views are built.
     */
    private OnActionListener onActionListener;

    public ConfirmDialog(Context context) {
        this(context, 0);
    }

    public ConfirmDialog(Context context, int type) {
        super(context, R.style.CustomDialog);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        boolean exit = type == 1;
        ((TextView) findViewById(R.id.confirm_message)).setText(exit ? R.string.confirm_exit : R.string.confirm_retry);
        TextView abort = findViewById(R.id.confirm_abort);
        abort.setText(exit ? R.string.confirm_exit_abort : R.string.confirm_retry_abort);
        abort.setOnClickListener(v -> {
            // Dismissal comes before the callback, so the listener runs with this dialog already
            // closed.
            dismiss();
            if (onActionListener != null) {
                onActionListener.onAbort();
            }
        });
        TextView next = findViewById(R.id.confirm_continue);
        next.setText(exit ? R.string.confirm_exit_continue : R.string.confirm_retry_continue);
        next.setOnClickListener(v -> {
            dismiss();
            if (onActionListener != null) {
                onActionListener.onContinue();
            }
        });
    }

    public void setOnActionListener(OnActionListener listener) {
        onActionListener = listener;
    }

    public interface OnActionListener {
        void onAbort();

        void onContinue();
    }
}
