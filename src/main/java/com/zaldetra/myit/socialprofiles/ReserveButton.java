/*
 * Wraps an AssetActionButton in a FrameLayout, styles it with the reserve text, an icon and a
 * white background, and forwards its clicks to an optional hook. With no hook, a tap does nothing.
 * setOnClickHook swaps the hook and returns the previous one, so a caller can restore or chain it.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.AssetActionButton;

public class ReserveButton extends FrameLayout {

    private AssetActionButton buttonImpl;

    public ReserveButton(Context context) {
        super(context);
        buttonImpl = new AssetActionButton(context);
        initUI(context);
    }

    public ReserveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonImpl = new AssetActionButton(context, attrs);
        initUI(context);
    }

    public ReserveButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buttonImpl = new AssetActionButton(context, attrs, defStyle);
        initUI(context);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initUI attaches it.
     */
    private View.OnClickListener onFollowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // call user hook for custom action if exists
            if (hookListener != null)
                hookListener.onClick(v);
        }
    };

    private void initUI(Context context) {
        addView(buttonImpl);
        // init button text and appearance
        buttonImpl.setText(R.string.reserve);
        buttonImpl.setLeftDrawable(R.drawable.my_existing_requests);
        buttonImpl.setButtonBackground(R.drawable.white_shape_button);
        buttonImpl.setOnClickListener(onFollowClick);
    }

    private View.OnClickListener hookListener;

    /**
     * Passing null removes the hook.
     */
    public View.OnClickListener setOnClickHook(View.OnClickListener listener) {
        final View.OnClickListener old = hookListener;
        hookListener = listener;
        return old;
    }
}
