/*
 * Shows a help header with a left and a right tappable area and forwards each tap to an
 * IHelpHeader callback. The callback is found when the fragment attaches: the parent fragment is
 * preferred, then the host activity, and when neither implements the interface attaching throws
 * ClassCastException.
 */
package com.zaldetra.myit.unifiedcatalog.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaldetra.myit.R;
import com.zaldetra.myit.unifiedcatalog.interfaces.IHelpHeader;

public class GetHelpHeaderFragment extends Fragment{

    private View mView;
    private IHelpHeader mCallback;


    /**
     * Arguments are an empty Bundle; no values are passed in.
     */
    public static GetHelpHeaderFragment newInstance() {
        GetHelpHeaderFragment fragment = new GetHelpHeaderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof IHelpHeader) {
            mCallback = (IHelpHeader) getParentFragment();
        } else if (activity instanceof IHelpHeader) {
            mCallback = (IHelpHeader) activity;
        } else {
            throw new ClassCastException("Parent should implement IHelpHeader");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mView because onViewCreated looks up both containers from it.
        mView = inflater.inflate(R.layout.help_header, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout leftTextContainer = (LinearLayout) mView.findViewById(R.id.leftTextContainer);
        LinearLayout rightTextContainer = (LinearLayout) mView.findViewById(R.id.rightTextContainer);

        // The left container triggers onLeftHeaderPressed and the right one onHelpHeaderPressed;
        // both depend on mCallback having been set in onAttach.
        leftTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onLeftHeaderPressed();
            }
        });

        rightTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onHelpHeaderPressed();
            }
        });
    }

}
