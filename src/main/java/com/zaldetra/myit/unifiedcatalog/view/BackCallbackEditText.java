package com.zaldetra.myit.unifiedcatalog.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Class for handling back event on edittext.
 * For setting this, use
 *   setOnEditTextImeBackListener
 */
public class BackCallbackEditText extends AppCompatEditText {
    public BackCallbackEditText(Context context) {
        super(context);
    }

    public BackCallbackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackCallbackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private EditTextImeBackListener mOnImeBack;

    /**
     * Fires the listener when Back is released, before the keyboard handles it, so it fires even
     * while the keyboard is open. The key-down event never triggers it.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
            event.getAction() == KeyEvent.ACTION_UP &&
            mOnImeBack != null) {
                mOnImeBack.onImeBack(this, getText().toString());
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only one listener is kept, and a new one replaces the old. Passing null stops the callbacks.
     */
    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    public interface EditTextImeBackListener {
        /**
         * Interface definition of the ImeBack listener
         * @param mBackCallbackEditText This Edittext
         * @param currentText          The current input text in the EditText.
         */
        public void onImeBack(BackCallbackEditText mBackCallbackEditText, String currentText);
    }
}
