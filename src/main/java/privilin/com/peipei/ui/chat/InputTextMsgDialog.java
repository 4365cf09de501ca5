/*
 * Shows as a bottom sheet with the keyboard up and the window resizing around it.
 * ImpeccableAtTextWatcher keeps track of the mentions in the text and is handed to the listener on
 * send, so the listener can read them. The RxBus subscription opened in onStart is disposed in
 * onStop. setContent may run before or after onCreate.
 */
package privilin.com.peipei.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.rxbus.RxBus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import privilin.com.peipei.R;
import privilin.com.peipei.ui.contact.ContactEvent;
import privilin.com.peipei.ui.contact.ContactListActivity;
import privilin.com.peipei.utils.ImpeccableAtTextWatcher;

/**
 * The comment and reply box at the bottom of the screen. "@" opens the contact list; the picked
 * contact comes back on the RxBus and is inserted as a mention. Send hands the text and the
 * mentions to the listener, then clears and closes the box.
 */
public class InputTextMsgDialog extends Dialog {
    private EditText etInput;
    private ImpeccableAtTextWatcher atWatcher;
    private OnTextSendListener mOnTextSendListener;
    private Disposable contactPicks;
    /**
     * Kept so that a hint set before onCreate still reaches the field once the field exists.
     */
    private String content = "";

    public interface OnTextSendListener {
        void onTextSend(String msg, ImpeccableAtTextWatcher atwatcher);

        void dismiss();
    }

    public InputTextMsgDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_text_msg);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        etInput = findViewById(R.id.et_input_message);
        // Mentions are drawn in red.
        atWatcher = new ImpeccableAtTextWatcher(etInput, Color.RED, () -> { });
        etInput.addTextChangedListener(atWatcher);
        etInput.setHint(content);
        TextView tvAt = findViewById(R.id.tv_at);
        // The contact list answers through a ContactEvent on the RxBus, not through an activity
        // result.
        tvAt.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), ContactListActivity.class)));
        TextView tvSend = findViewById(R.id.tv_send);
        tvSend.setOnClickListener(v -> {
            String msg = etInput.getText().toString().trim();
            // Trimmed text that is empty, for example only spaces, sends nothing and leaves the
            // box open.
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            if (mOnTextSendListener != null) {
                mOnTextSendListener.onTextSend(msg, atWatcher);
            }
            // Cleared before dismiss so that a reopened box starts empty; dismiss also notifies
            // the listener.
            etInput.setText("");
            dismiss();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A dialog's onStart and onStop follow show and dismiss, so picks are heard while the box
        // is shown, including while the contact list covers it. Each pick inserts that friend's
        // nickname and user id as a mention.
        contactPicks = RxBus.getDefault().toObservable(ContactEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> atWatcher.insertTextForAtIndex(
                        event.getData().getFriend_user_profile().getNickname(),
                        event.getData().getFriend_user_profile().getUser_id()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (contactPicks != null) {
            contactPicks.dispose();
        }
    }

    /** The prompt of the box: "回复@name" for a reply, empty for a new comment. */
    public void setContent(String content) {
        this.content = content;
        // Before onCreate the field is null; onCreate then applies the stored content.
        if (etInput != null) {
            etInput.setHint(content);
        }
    }

    public void setmOnTextSendListener(OnTextSendListener onTextSendListener) {
        mOnTextSendListener = onTextSendListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismissal, after a send as well as any other close, so the listener hears
        // each one.
        if (mOnTextSendListener != null) {
            mOnTextSendListener.dismiss();
        }
    }
}
