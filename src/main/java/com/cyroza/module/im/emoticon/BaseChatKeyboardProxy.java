package com.cyroza.module.im.emoticon;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyroza.module.im.R;
import com.cyroza.module.im.adapter.KeyboardFuncAdapter;
import com.cyroza.module.im.emoticon.emoticons.SystemEmoticons;
import com.cyroza.module.im.emoticon.factory.CaptureFuncFactory;
import com.cyroza.module.im.emoticon.factory.FileFuncFactory;
import com.cyroza.module.im.emoticon.factory.PicSelectorFuncFactory;
import com.cyroza.module.im.emoticon.filter.DrawableFilter;
import com.cyroza.module.im.factory.ChatKeyboardFuncFactory;
import com.cyroza.module.im.listener.OnFuncPopListener;
import com.cyroza.module.im.listener.SendMessageListener;
import com.cyroza.module.im.widget.SizeChangedListenerFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Wires an {@link EmoticonKeyboard} for a chat: emoticon grid and filter, the "+" function grid, the send
 * button, receipt mode and the clipboard. Subclasses add or replace function slots in
 * {@link #hookFuctions()} and may react to touches on the edit box in {@link #onTouchToExecute}.
 */
public abstract class BaseChatKeyboardProxy {
    /**
     * Default grid positions. A hookFuctions entry with the same key replaces that default; any
     * other key adds a slot.
     */
    private static final int SLOT_PICTURE = 0;
    private static final int SLOT_CAPTURE = 1;
    private static final int SLOT_FILE = 2;

    protected final EmoticonKeyboard mKeyBoard;
    protected final Context mContext;
    protected final SizeChangedListenerFrameLayout mChatRoot;
    private SendMessageListener sendMessageListener;
    private OnFuncPopListener onFuncPopListener;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;
    private boolean receiptMessageState;

    /**
     * hookFuctions runs inside this constructor, before subclass field initializers, so it must
     * not depend on subclass fields.
     */
    public BaseChatKeyboardProxy(EmoticonKeyboard keyboard, Context context, SizeChangedListenerFrameLayout chatRoot) {
        this.mKeyBoard = keyboard;
        this.mContext = context;
        this.mChatRoot = chatRoot;
        initEmoticons();
        initFuncs();
        initInput();
    }

    /** Function slots (grid position → entry) to add to, or replace in, the default set. */
    protected abstract Map<Integer, ChatKeyboardFuncFactory> hookFuctions();

    /** A touch on the edit box, after the proxy has closed the panels. */
    protected abstract void onTouchToExecute(View v, MotionEvent event);

    private void initEmoticons() {
        mKeyBoard.getEtChat().addEmoticonFilter(new DrawableFilter());
        // Keys are copied once in the map's iteration order; click positions index this same list,
        // so the grid and the inserted token always agree.
        final List<String> keys = new ArrayList<>(SystemEmoticons.emoticonHashMap.keySet());
        mKeyBoard.getEmoticonsGridView().setAdapter(new EmoticonGridAdapter(keys));
        mKeyBoard.getEmoticonsGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the token goes in at the cursor; DrawableFilter draws it
                Editable text = mKeyBoard.getEtChat().getText();
                // A selection of -1 (no cursor) is clamped to 0, inserting at the start.
                int start = Math.max(mKeyBoard.getEtChat().getSelectionStart(), 0);
                int end = Math.max(mKeyBoard.getEtChat().getSelectionEnd(), 0);
                // min/max handle a backwards selection: start 5, end 2 replaces chars 2 to 5 with
                // the token.
                text.replace(Math.min(start, end), Math.max(start, end), keys.get(position));
            }
        });
    }

    private void initFuncs() {
        // TreeMap orders slots by key, so grid order is key order: hooks {1: A, 5: B} give
        // picture, A, file, B.
        Map<Integer, ChatKeyboardFuncFactory> slots = new TreeMap<>();
        slots.put(SLOT_PICTURE, new PicSelectorFuncFactory(R.drawable.ic_im_func_picture, "相册"));
        slots.put(SLOT_CAPTURE, new CaptureFuncFactory(R.drawable.ic_im_func_capture, "拍照"));
        slots.put(SLOT_FILE, new FileFuncFactory(R.drawable.ic_im_func_file, "文件"));
        Map<Integer, ChatKeyboardFuncFactory> hooked = hookFuctions();
        // null keeps the three defaults.
        if (hooked != null) {
            slots.putAll(hooked);
        }
        mKeyBoard.getFuncsGridView().setAdapter(
                new KeyboardFuncAdapter(mContext, new ArrayList<>(slots.values())));
    }

    /**
     * The pop listener hears three things: a panel opening, a tap closing the panel, and the root
     * getting shorter.
     */
    private void initInput() {
        mKeyBoard.setOnPanelOpenListener(new OnFuncPopListener() {
            @Override
            public void OnFuncPop() {
                notifyFuncPop();
            }
        });
        mKeyBoard.getBtnSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        mKeyBoard.getEtChat().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only on ACTION_UP, so one tap closes the panel and notifies once.
                if (event.getAction() == MotionEvent.ACTION_UP && mKeyBoard.isPanelShown()) {
                    // typing again: the soft keyboard takes the panel's place
                    mKeyBoard.closePanel();
                    notifyFuncPop();
                }
                // Called for every touch event, not only the tap that closed the panel.
                onTouchToExecute(v, event);
                // false lets the EditText still place the cursor and raise the soft keyboard.
                return false;
            }
        });
        if (mChatRoot != null) {
            mChatRoot.setOnSizeChangedListener(new SizeChangedListenerFrameLayout.OnSizeChangedListener() {
                @Override
                public void onSizeChanged(int w, int h, int oldw, int oldh) {
                    // the screen got shorter: the soft keyboard opened
                    if (oldh > 0 && h < oldh) {
                        notifyFuncPop();
                    }
                }
            });
        }
    }

    private void notifyFuncPop() {
        if (onFuncPopListener != null) {
            onFuncPopListener.OnFuncPop();
        }
    }

    /** Sends the input as a text message (the listener turns it into a receipt in receipt mode). */
    private void send() {
        String text = mKeyBoard.getEtChat().getText().toString();
        // The marker is removed only for the emptiness test; input holding just the marker or
        // spaces sends nothing and stays in the box.
        String body = text.replace(getReceiptMarker(), "");
        if (TextUtils.isEmpty(body.trim()) || sendMessageListener == null) {
            return;
        }
        // The full text, marker included, is passed on.
        sendMessageListener.sendMessage(1, text);
        mKeyBoard.getEtChat().setText("");
        // Cleared here because setText("") also removed the marker.
        receiptMessageState = false;
    }

    public void setSendMessageCallBack(SendMessageListener listener) {
        this.sendMessageListener = listener;
    }

    public void setOnFuncPopListener(OnFuncPopListener listener) {
        this.onFuncPopListener = listener;
    }

    public EmoticonKeyboard getmKeyBoard() {
        return mKeyBoard;
    }

    private String getReceiptMarker() {
        return mContext.getString(R.string.et_receipt_message_show);
    }

    /**
     * Receipt mode: the marker goes to the start of the input; the next send is a receipt message.
     */
    public void createReceiptMessage() {
        // Reading the state also drops a mode whose marker was deleted, so the marker is added
        // again then but never doubled.
        if (getReceiptMessageState()) {
            return;
        }
        receiptMessageState = true;
        mKeyBoard.getEtChat().getText().insert(0, getReceiptMarker());
        // Cursor goes to the end, past the marker and any typed text.
        mKeyBoard.getEtChat().setSelection(mKeyBoard.getEtChat().getText().length());
    }

    /** True in receipt mode; deleting the marker from the input leaves it. */
    public boolean getReceiptMessageState() {
        // The flag is brought in line with the input only when read.
        if (receiptMessageState && !mKeyBoard.getEtChat().getText().toString().contains(getReceiptMarker())) {
            receiptMessageState = false;
        }
        return receiptMessageState;
    }

    /**
     * Watches the clipboard: text copied from the input in receipt mode would carry the receipt marker
     * into later pastes, so the marker is taken out of copied text.
     */
    public void setOnPrimaryClipChanagedListener() {
        final ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Registers at most once; a second listener would replace the field and could no longer be
        // removed.
        if (cm == null || clipChangedListener != null) {
            return;
        }
        clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                ClipData clip = cm.getPrimaryClip();
                if (clip == null || clip.getItemCount() == 0) {
                    return;
                }
                // coerceToText also turns URI or intent items into text, so those clips are
                // checked too.
                CharSequence text = clip.getItemAt(0).coerceToText(mContext);
                String marker = getReceiptMarker();
                // The rewrite keeps the clip's label but holds only this first item as plain text.
                if (text != null && text.toString().contains(marker)) {
                    // the new clip has no marker, so this does not repeat
                    cm.setPrimaryClip(ClipData.newPlainText(clip.getDescription().getLabel(),
                            text.toString().replace(marker, "")));
                }
            }
        };
        cm.addPrimaryClipChangedListener(clipChangedListener);
    }

    public void removePrimaryClipChangedListener() {
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null && clipChangedListener != null) {
            cm.removePrimaryClipChangedListener(clipChangedListener);
        }
        // Reset even without a ClipboardManager, so setOnPrimaryClipChanagedListener can register
        // again.
        clipChangedListener = null;
    }

    /** Emoticon grid: one image per emoticon, in resource order. */
    private class EmoticonGridAdapter extends BaseAdapter {
        private final List<String> keys;

        EmoticonGridAdapter(List<String> keys) {
            this.keys = keys;
        }

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public Object getItem(int position) {
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views already carry size and scale type; only new ones get them.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(mContext);
                int size = mContext.getResources().getDimensionPixelSize(R.dimen.im_emoticon_item_size);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // The key came from this map's own key set, so the lookup yields a resource id.
            imageView.setImageResource(SystemEmoticons.emoticonHashMap.get(keys.get(position)));
            // The token text is what accessibility services read out.
            imageView.setContentDescription(keys.get(position));
            return imageView;
        }
    }
}
