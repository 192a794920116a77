package com.zaldetra.myit.dialogs.survey;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.dialogs.FragmentDataPresenter;

import java.lang.ref.WeakReference;

/**
 * Fragment that shows the layout of a {@link FragmentDataPresenter} and hands the presenter its
 * activity once the layout is in the activity's window.
 */
public class FragmentForPresenter extends Fragment {

    private static final String PRESENTER_KEY = "presenter";

    private FragmentDataPresenter mPresenter;

    public static FragmentForPresenter newInstance(FragmentDataPresenter presenter) {
        FragmentForPresenter fragment = new FragmentForPresenter();
        Bundle args = new Bundle();
        args.putSerializable(PRESENTER_KEY, presenter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = (FragmentDataPresenter) getArguments().getSerializable(PRESENTER_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mPresenter.getViewID(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter looks its views up in the activity window, where the layout now is.
        mPresenter.setTargetActivity(new WeakReference<>((AppCompatActivity) getActivity()));
        mPresenter.init();
    }
}
