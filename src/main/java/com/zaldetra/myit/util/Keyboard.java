package com.zaldetra.myit.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Class responsible for soft keyboard visibility state
 *
 * @deprecated
 */
@Deprecated
public class Keyboard {

    private final static String LOG_TAG = "Keyboard";

    private Keyboard() {
    }

    /**
     * Hide soft keyboard
     *
     * @param edit editText that has been used for input data
     *
     * @deprecated usage of this method indicates bad design. In case you need to hide soft keyboard
     * then you probably need to refactor an existing code to keep android Activity classes.
     */
    @Deprecated
    public static void hide(EditText edit) {
        if (edit != null) {
            InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context
                    .INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    /**
     * Hide soft keyboard
     *
     * @param activity current activity instance from where this method was called
     *
     * @deprecated provided method as a shortcut usually breaks MVC concept in some degree, better
     * not to use it at all.
     */
    @Deprecated
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            Log.w(LOG_TAG, "can't find the view with focus, can't execute soft keyboard hiding");
        }
    }

}
