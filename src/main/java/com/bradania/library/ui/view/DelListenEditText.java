/*
 * EditText that reports soft-keyboard delete presses to a listener. onCreateInputConnection wraps
 * the framework's input connection in ZanyInputConnection. That wrapper turns a single-character
 * backward delete into DEL key events, and while a listener is set it hands DEL key-downs to the
 * listener instead of the text.
 */
package com.bradania.library.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 实现软键盘删除监听的EditText
 */
public class DelListenEditText extends EditText {
    public interface OnDelKeyEventListener {
        void onDeleteClick(DelListenEditText v);
    }

    /**
     * When null, delete keys pass through to the normal input connection and edit the text.
     */
    private OnDelKeyEventListener delKeyEventListener;

    public DelListenEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DelListenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelListenEditText(Context context) {
        super(context);
    }

    public void setDelKeyEventListener(OnDelKeyEventListener delKeyEventListener) {
        this.delKeyEventListener = delKeyEventListener;
    }

    private class ZanyInputConnection extends InputConnectionWrapper {

        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the key-down is intercepted and consumed; the matching key-up still goes to the
            // wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event
                    .getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (delKeyEventListener != null) {
                    delKeyEventListener.onDeleteClick(DelListenEditText.this);
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int leftLength, int rightLength) {
            // A one-character backward delete is turned into a DEL down/up pair so it reaches the
            // same check as a key event; the key-up is sent only if the key-down returned true.
            if (leftLength == 1 && rightLength == 0) {
                boolean downReturn = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent
                        .KEYCODE_DEL));
                return downReturn && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent
                        .KEYCODE_DEL));
            }
            return super.deleteSurroundingText(leftLength, rightLength);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new ZanyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }
}
