/*
 * Shows one service's profile: its description, status, a follow button and email and device
 * notification switches, with its actions in an embedded ServiceActionFragment. On creation it
 * asks the data provider for all services, keeps the one whose id equals itemId and fills the
 * views from it. Follow taps and switch changes both go through submitServiceChanges, which
 * updates the held Service, sends it to the server and rolls the model back on error. Switch
 * changes are first gathered by a two-second delayed task. The switches are set from the server
 * value only once, and their listeners are attached afterwards so those initial values send
 * nothing.
 */
package com.zaldetra.myit.socialprofiles;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.AssetActionButton;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Action;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.response.UpdateServiceResponse;
import com.zaldetra.myit.data.model.service.Service;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.error.ErrorHandler;
import com.zaldetra.myit.mystuff.MyItemsHelper;
import com.zaldetra.myit.mystuff.ServerStatusEnum;
import com.zaldetra.myit.spice.model.mystuff.Status;
import com.zaldetra.myit.spice.model.mystuff.StatusEnumType;
import com.zaldetra.myit.util.DetectNetworkConnection;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class ServiceProfileFragment extends ProfileFragmentBase {
	
	/**
	 * Delay in milliseconds before switch changes are sent; each new change restarts it.
	 */
	private static final long UPDATE_DELAY = 2000;

	private OnFollowingBtnListener followBtnWithoutSocialClickListener;
	/**
	 * Bound to the looper of the thread that constructs the fragment, which runs UpdateTask.
	 */
	private Handler pendingChangesSubmitter = new Handler();
	
	private DataProvider mDataProvider;
	
	/**
	 * Set only when a service with this profile's id arrives. The click, switch and update paths
	 * read it; the follow button stays disabled and the switch listeners stay detached until
	 * updateFollowing runs after this is set.
	 */
	private Service mCurrentService;

	private ImageView statusIcon;
	private TextView txtStatus;
	private TextView statusAnnotation;
	private TextView serviceAbout;
	private FollowingButton followingButton;
	private TextView labAbout;
	private ServiceActionFragment actionsFragment;
	
	//notification
	private LinearLayout serviceNotificationPanel;

	private SwitchCompat switchEmail;
	private SwitchCompat switchDevice;
	
	private UpdateTask updateTask;
	private AssetActionButton troubleshootButton;
	private AssetActionButton newItRequestButton;
	/**
	 * Once true, later refreshes neither reset the switches nor hide the panel, so the user's
	 * pending choices are not overwritten.
	 */
	private boolean notificationConfigurationStateInited = false;


    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataProvider = DataProviderFactory.create();
        updateServicesInfo();
        updateTask = new UpdateTask();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.fragment_service_profile, container, false);
		initUI(layout);
		return layout;
	}

    private void updateServicesInfo() {
        mDataProvider.services(new DataListener<List<Service>>() {
            @Override
            public void onSuccess(List<Service> result) {
                handleServicesResponse(result);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                handleError();
            }
        });
        // The action list is requested, but its result and any error are ignored here.
        mDataProvider.serviceActions(new DataListener<List<Action>>() {
            @Override
            public void onSuccess(List<Action> actions) {
            }

            @Override
            public void onError(ErrorCode errorCode) {
            }
        });
    }

    private void handleServicesResponse(List<Service> services) {
        // An empty list or a missing itemId is treated as an open error: the error is shown and
        // the activity finishes.
        if(CollectionUtils.isEmpty(services) || TextUtils.isEmpty(itemId)) {
            handleError();
            return;
        }

        // The first match wins. If no service has this id, nothing happens and the views keep
        // their initial state.
        for(Service service : services) {
            if (!TextUtils.isEmpty(service.getId())
                    && itemId.equals(service.getId())) {
                mCurrentService = service;
                updateUI(service);
                return;
            }
        }
    }

	private void queueChanges() {
		// Removing the pending task before posting it again gathers bursts: three toggles within
		// two seconds send one update, two seconds after the last toggle.
		pendingChangesSubmitter.removeCallbacks(updateTask);
		pendingChangesSubmitter.postDelayed(updateTask, UPDATE_DELAY);
	}

	public void initUI(ViewGroup layout){
		layout.findViewById(R.id.report_status_container).setVisibility(View.GONE);
		
		statusIcon = (ImageView)layout.findViewById(R.id.status_down_img);
		txtStatus = (TextView)layout.findViewById(R.id.status_down_label);
        statusAnnotation = (TextView)layout.findViewById(R.id.annotation_label);
		serviceAbout = (TextView)layout.findViewById(R.id.service_about_content);
		
		initFollowingButton(layout);
		labAbout = (TextView)layout.findViewById(R.id.labAbout);

		initNotificationPanel(layout);
		initTroubleshootButton(layout);
		initNewItRequestButton(layout);
		
		allowEditListener.allowEdit(false);
		
		// The child is created only once, so building the view again does not add a second action
		// fragment.
		attachActionFragment();
	}

	private void initFollowingButton(ViewGroup layout) {
		followingButton = (FollowingButton)layout.findViewById(R.id.follow_button_without_social);
		followBtnWithoutSocialClickListener = new OnFollowingBtnListener();
		followingButton.setOnClickListener(followBtnWithoutSocialClickListener);
		// Stays disabled until updateFollowing knows the subscription state and enables it.
		followingButton.disable();
		followingButton.setVisibility(View.VISIBLE);
	}

	private void initTroubleshootButton(ViewGroup layout){
		troubleshootButton = (AssetActionButton)layout.findViewById(R.id.troubleshoot_button);
		troubleshootButton.setVisibility(View.GONE);

	}
	
	private void initNewItRequestButton(ViewGroup layout){
		newItRequestButton = (AssetActionButton)layout.findViewById(R.id.new_it_request_button);
		newItRequestButton.setVisibility(View.GONE);
	}
	
	private void attachActionFragment() {
		if(actionsFragment == null) {
			Bundle b = new Bundle();
			// Passed under the key that ServiceActionFragment reads in its onCreate.
			b.putString(ServiceActionFragment.SERVICE_ID, itemId);
			actionsFragment = new ServiceActionFragment();
			attachFragment(actionsFragment, R.id.service_action_fragment_container, b);
		}
	}
	
	/**
	 * Codes for the service's notification setting; submitServiceChanges maps the two switches to
	 * them, and updateFollowing maps them back.
	 */
	private static final int NOTIFICATION_INDEX_NONE=1;
	private static final int NOTIFICATION_INDEX_EMAIL=2;
	private static final int NOTIFICATION_INDEX_DEVICE=3;
	private static final int NOTIFICATION_INDEX_BOTH =4;
	

	private void initNotificationPanel(ViewGroup layout){
		serviceNotificationPanel =  (LinearLayout)layout.findViewById(R.id.serviceNotification);
		serviceNotificationPanel.setVisibility(View.GONE);
		
		switchEmail = (SwitchCompat)layout.findViewById(R.id.switchEmail);
		switchDevice = (SwitchCompat)layout.findViewById(R.id.switchDevice);
	}
	
	private void initCheckedListeners(){
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When offline the toggle is undone so the switch keeps matching what was last
				// sent. CompoundButton does not call the listener again for a setChecked made from
				// inside it.
				if(DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
					queueChanges();
				} else {
					buttonView.setChecked(!isChecked);
				}
			}
		};
		switchEmail.setOnCheckedChangeListener(listener);
		switchDevice.setOnCheckedChangeListener(listener);
	}

	private void submitServiceChanges(final boolean isFollow) {
		// When the fragment has no activity the network check is skipped and the update is still
		// sent.
		if(getActivity() != null && !DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
			return;
		}

		boolean emailEnabled = switchEmail.isChecked();
		boolean deviceEnabled = switchDevice.isChecked();
	
		int notifyOption;
		// Example: email on and device off gives NOTIFICATION_INDEX_EMAIL (2), and both off gives
		// NOTIFICATION_INDEX_NONE (1).
		if(emailEnabled && deviceEnabled){
			notifyOption=NOTIFICATION_INDEX_BOTH;
		}else if(emailEnabled){
			notifyOption=NOTIFICATION_INDEX_EMAIL;
		}else if(deviceEnabled){
			notifyOption=NOTIFICATION_INDEX_DEVICE;
		}else{
			notifyOption=NOTIFICATION_INDEX_NONE;
		}
		
		// Saved before the model changes so onError can restore both values.
		final int previousNotification = mCurrentService.getNotificationSetting();
		final boolean previousSubscribed = mCurrentService.isSubscribed();

		mCurrentService.setNotificationSetting(notifyOption);

		// Compared before setSubscribed below, because afterwards the two values would always
		// match.
		boolean followingChange = 	isFollow != mCurrentService.isSubscribed() ;
		if(followingChange) {
			// Only a follow state change disables the button; an update that only changes
			// notifications leaves it as it is.
			followingButton.disable();
		}
		
		mCurrentService.setSubscribed(isFollow);

		// Sending update to Server
		mDataProvider.updateService(new DataListener<UpdateServiceResponse>() {
			@Override
			public void onSuccess(UpdateServiceResponse updateServiceResponse) {
			}

			@Override
			public void onError(ErrorCode errorCode) {
				// Only the model is rolled back; the switches and follow button keep what the user
				// chose.
				mCurrentService.setNotificationSetting(previousNotification);
				mCurrentService.setSubscribed(previousSubscribed);
			}
		},mCurrentService);

		if(followingChange) {
			followingButton.setFollowing(isFollow);
			followBtnWithoutSocialClickListener.isFollow = isFollow;
			// Sent in addition to updateService; the notification panel is shown or hidden only
			// when this call completes.
			mDataProvider.updateFollowing(new DataProvider.CompletionListener() {
				@Override
				public void onComplete() {
					updateNotificationPanel(isFollow);
				}
			}, 
			!isFollow, SocialItemType.SERVICE, mCurrentService.getId());
		}
	}
	
	private void updateNotificationPanel(boolean isFollow){
		serviceNotificationPanel.setVisibility(isFollow ? View.VISIBLE : View.GONE);
	}

	private class UpdateTask implements Runnable {
		@Override
		public void run() {
			// Resends the current subscription, so followingChange is false on this path and only
			// the notification setting changes.
			submitServiceChanges(mCurrentService.isSubscribed());
		}
	}
	
	class OnFollowingBtnListener implements View.OnClickListener {
		
		/**
		 * Mirrors the service's subscription; updateFollowing and submitServiceChanges keep it in
		 * step.
		 */
		boolean isFollow;

		/***
		 * Follow button listener
		 */
		@Override
		public void onClick(View view) {
			// The panel changes right away: a followed service is being unfollowed, so the panel
			// hides, and the reverse shows it. The completion callback sets it again later.
			if (isFollow){
				serviceNotificationPanel.setVisibility(View.GONE);
			} else {
				serviceNotificationPanel.setVisibility(View.VISIBLE);
			}
			// The new state is the inverse of the model's subscription, not of isFollow.
			submitServiceChanges(!mCurrentService.isSubscribed());
		}
	}
	
	private void handleError() {
		// A detached fragment has no activity to report to or finish.
		if (getActivity() == null) {
			return;
		}
		ErrorHandler.handleOpenError(getActivity());
		getActivity().finish();
	}

	private void updateUI(Service service) {

		String about = service.getDesc();
        serviceAbout.setText(about);
        // INVISIBLE rather than GONE keeps the label's space in the layout when there is no
        // description.
        if (about != null && about.length() != 0) labAbout.setVisibility(View.VISIBLE);
        else labAbout.setVisibility(View.INVISIBLE);

        // The description is written even when detached. Following and status need the activity
        // and its resources, so they are skipped.
        if (!isAdded()){
            //Fragment not attached to activity
            return;
        }

		updateFollowing(service);

        updateStatus(service);
	}

	private void updateFollowing(Service service) {

        if (service == null) {
            return;
        }

        //followed
        int myNotificationSetting = service.getNotificationSetting();
        boolean isFollow = service.isSubscribed();
        if (isFollow) {

            if(!notificationConfigurationStateInited){
                serviceNotificationPanel.setVisibility(View.VISIBLE);
                //init switchers state
                switch (myNotificationSetting) {
                    case NOTIFICATION_INDEX_BOTH: {
                        switchDevice.setChecked(true);
                        switchEmail.setChecked(true);
                        break;
                    }
                    case NOTIFICATION_INDEX_DEVICE:
                        switchDevice.setChecked(true);
                        switchEmail.setChecked(false);
                        break;
                    case NOTIFICATION_INDEX_EMAIL:
                        switchDevice.setChecked(false);
                        switchEmail.setChecked(true);
                        break;
                    case NOTIFICATION_INDEX_NONE:
                        switchDevice.setChecked(false);
                        switchEmail.setChecked(false);
                        break;
                    default:
                        switchDevice.setChecked(true);
                        switchEmail.setChecked(true);
                        break;
                }
                notificationConfigurationStateInited = true;
            }
            followingButton.setFollowing();
            
        } else {
            //not followed
            if(!notificationConfigurationStateInited) serviceNotificationPanel.setVisibility(View.GONE);
            followingButton.setFollow();
        }
        if(followBtnWithoutSocialClickListener != null)followBtnWithoutSocialClickListener.isFollow = isFollow;
        followingButton.enable();
        // Attached after the switches are set above, so those calls queue no update; each call
        // replaces the previous listener.
        initCheckedListeners();
	}

    private void updateStatus(Service service) {
        String[] statuses = getResources().getStringArray(R.array.sh_status_array);
        int servicesStatus = service.getStatus();
        // The codes 10 to 60 keep their own cases in the type switch below and take their text
        // through ServerStatusEnum. Any other code above the array is clamped to its last entry:
        // with a 6-entry array, status 7 becomes 5. Only the upper bound is clamped.
        boolean serverCode = servicesStatus >= 10 && servicesStatus <= 60 && servicesStatus % 10 == 0;
        if(statuses.length - 1 < servicesStatus && !serverCode){
            servicesStatus = statuses.length -1;
        }
        // Example: status 30 is a server code, so its text comes from ServerStatusEnum and its
        // type is WARNING; status 3 takes statuses[3] and CRITICAL.
        Status status = new Status();
        status.setMessage(serverCode ? ServerStatusEnum.getServerStatusEnum(servicesStatus).getString(getActivity())
                : statuses[servicesStatus]);
        // The annotation takes no space unless it is non-empty.
        if(!TextUtils.isEmpty(service.getAnnotation())){
            statusAnnotation.setVisibility(View.VISIBLE);
            statusAnnotation.setText(service.getAnnotation());
        }else{
            statusAnnotation.setVisibility(View.GONE);
        }
        // A code that matches no case, such as a clamped 6 from a longer array, leaves the type
        // unset.
        switch ( servicesStatus ){
            case 0:
                status.setType(StatusEnumType.SUCCESS);
                break;
            case 1:
            case 2:
                status.setType(StatusEnumType.WARNING);
                break;
            case 3:
                status.setType(StatusEnumType.CRITICAL);
                break;
            case 4:
            case 5:
                status.setType(StatusEnumType.INFO);
                break;
            case 10:
                status.setType(StatusEnumType.SUCCESS);
                break;
            case 20:
                status.setType(StatusEnumType.INFO);
                break;
            case 30:
                status.setType(StatusEnumType.WARNING);
                break;
            case 40:
                status.setType(StatusEnumType.INFO);
                break;
            case 50:
                status.setType(StatusEnumType.WARNING);
                break;
            case 60:
                status.setType(StatusEnumType.CRITICAL);
                break;
        }
        MyItemsHelper.setStatusForService(statusIcon, txtStatus, status);
    }
}
