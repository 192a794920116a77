/*
 * Keeps an ImpersonationDataModel, builds an ImpersonationView over the activity window in init,
 * and turns the model's person into on/off callbacks for the CallBack listener. refresh swaps in a
 * new model and redraws the view, but notifies only when the person changes both by reference and
 * by equals. The SpiceManager is built with the presenter, started with the activity in init and
 * stopped in release.
 */
package com.zaldetra.myit.menu.impersonation;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.zaldetra.myit.dialogs.FragmentDataPresenter;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.vo.OBOPerson;
import com.octo.android.robospice.SpiceManager;

import java.lang.ref.WeakReference;

/**
 * Feeds an ImpersonationView from the model and tells the CallBack whether a person is set. Call
 * setTargetActivity, then init, and release when the activity goes. refresh needs init first
 * because it uses the view that init creates.
 */
public class ImpersonationPresenter implements
        FragmentDataPresenter<ImpersonationPresenter.CallBack, ImpersonationDataModel> {

    /**
     * Transient keeps the activity and view out of Java serialization of the presenter; the weak
     * reference lets the activity be collected.
     */
    transient private WeakReference<AppCompatActivity> mActivityRef;
    transient private ImpersonationView mImpersonationView;
    private SpiceManager mSpiceManager;
    private ImpersonationDataModel mImpersonationDataModel;

    private CallBack mListener;

    public ImpersonationPresenter(@NonNull ImpersonationDataModel impersonationDataModel) {
        if (impersonationDataModel == null) throw new IllegalArgumentException();

        mImpersonationDataModel = impersonationDataModel;
        mSpiceManager = new SpiceManager(MyitSpiceService.class);
    }

    @Override
    public void setTargetActivity(@NonNull WeakReference<AppCompatActivity> activityRef) {
        // Rejects a reference whose activity is already gone, since init needs a live activity for
        // the SpiceManager and the window.
        if (activityRef.get() == null) throw new IllegalArgumentException();
        mActivityRef = activityRef;
    }

    @Override
    public void init() {
        if (mActivityRef == null)
            throw new IllegalStateException("Target activity has to be set before initializing");

        mSpiceManager.start(mActivityRef.get());
        mImpersonationView = new ImpersonationView(new WeakReference<>(mActivityRef.get()
                                                                                                 .getWindow()),
                                                   mImpersonationDataModel,
                                                   new ImpersonationView.InnerCallback() {

                                                       @Override
                                                       public void onImpersonationLinkClicked() {
                                                           //clicks on the impersonation link are ignored
                                                       }
                                                   });

        // Reports the starting state; setListener must come before init or this first callback is
        // lost.
        dataRefreshed();
    }

    @Override
    public void setListener(CallBack listener) {
        this.mListener = listener;
    }

    @Override
    public void refresh(ImpersonationDataModel model) {
        OBOPerson oldPerson = mImpersonationDataModel.getOboPerson();
        OBOPerson newPerson = model.getOboPerson();

        // The same reference, including both null, means there is nothing to do.
        if (oldPerson == newPerson) return;

        mImpersonationDataModel = model;
        mImpersonationView.refresh(mImpersonationDataModel);

        // Worked cases: null to P skips equals and fires onRequestAsOn; P to null fails equals and
        // fires onRequestAsOff; P to an equal copy redraws the view but stays silent.
        if (oldPerson != null && oldPerson.equals(newPerson)) return;

        dataRefreshed();
    }

    @Override
    public int getViewID() {
        return 0;
    }

    /**
     * Stops the SpiceManager that init started with the activity. Call it when the activity goes.
     */
    public void release() {
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }

    /**
     * A null person maps to onRequestAsOff and any other person to onRequestAsOn; with no listener
     * nothing happens.
     */
    private void dataRefreshed() {
        if (mImpersonationDataModel.getOboPerson() == null) {
            if (mListener != null)
                mListener.onRequestAsOff();
        } else {
            if (mListener != null)
                mListener.onRequestAsOn();
        }
    }

    public interface CallBack {
        void onRequestAsOn();

        void onRequestAsOff();
    }

}
