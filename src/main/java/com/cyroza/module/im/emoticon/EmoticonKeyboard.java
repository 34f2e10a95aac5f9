package com.cyroza.module.im.emoticon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cyroza.module.im.R;
import com.cyroza.module.im.listener.OnFuncPopListener;

import sj.keyboard.widget.EmoticonsEditText;

/**
 * Input bar of the chat screen: emoticon button, edit box, "+" button and send button, above a panel
 * that shows either the emoticon grid or the function grid. Only one of panel and soft keyboard is open.
 * What the grids hold and what send does is wired by {@link BaseChatKeyboardProxy}.
 */
public class EmoticonKeyboard extends LinearLayout {
    private final EmoticonsEditText etChat;
    private final Button btnSend;
    private final View panel;
    private final GridView gvEmoticons;
    private final GridView gvFuncs;
    /**
     * Null until set; togglePanel then opens the panel without telling anyone.
     */
    private OnFuncPopListener onPanelOpenListener;

    public EmoticonKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this (third argument true) puts the layout's views under this LinearLayout,
        // so the findViewById calls below find them; an id missing from view_emoticon_keyboard
        // leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.view_emoticon_keyboard, this, true);
        etChat = (EmoticonsEditText) findViewById(R.id.et_kb_chat);
        btnSend = (Button) findViewById(R.id.btn_kb_send);
        panel = findViewById(R.id.fl_kb_panel);
        gvEmoticons = (GridView) findViewById(R.id.gv_kb_emoticons);
        gvFuncs = (GridView) findViewById(R.id.gv_kb_funcs);
        findViewById(R.id.iv_kb_face).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(gvEmoticons);
            }
        });
        findViewById(R.id.iv_kb_func).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(gvFuncs);
            }
        });
    }

    public EmoticonsEditText getEtChat() {
        return etChat;
    }

    public Button getBtnSend() {
        return btnSend;
    }

    public GridView getEmoticonsGridView() {
        return gvEmoticons;
    }

    public GridView getFuncsGridView() {
        return gvFuncs;
    }

    /** Told when the emoticon or function panel opens. */
    public void setOnPanelOpenListener(OnFuncPopListener listener) {
        this.onPanelOpenListener = listener;
    }

    /** Closes the panel and the soft keyboard. */
    public void reset() {
        closePanel();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
        }
    }

    public void closePanel() {
        panel.setVisibility(GONE);
    }

    public boolean isPanelShown() {
        return panel.getVisibility() == VISIBLE;
    }

    /** Opens the panel with {@code content}, or, when that is already open, goes back to typing. */
    private void togglePanel(View content) {
        // Tapping the button of the grid already shown closes the panel; tapping the other button
        // while the panel is open only switches grids.
        if (isPanelShown() && content.getVisibility() == VISIBLE) {
            closePanel();
            // Focus first: showSoftInput only acts on the view that has input focus.
            etChat.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(etChat, 0);
            }
            return;
        }
        // The keyboard and panel are hidden before the panel is shown, so the two are never open
        // together.
        reset();
        // Exactly one grid is visible; a view that is neither grid hides both.
        gvEmoticons.setVisibility(content == gvEmoticons ? VISIBLE : GONE);
        gvFuncs.setVisibility(content == gvFuncs ? VISIBLE : GONE);
        panel.setVisibility(VISIBLE);
        // Called on every open and every switch of grid, never on close.
        if (onPanelOpenListener != null) {
            onPanelOpenListener.OnFuncPop();
        }
    }
}
