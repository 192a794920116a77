/*
 * Wraps the network provider so that successful profile and following results are handed to the
 * local DataStorage before the caller's listener hears of them, while errors pass through
 * unchanged. Most calls go through an anonymous DataListener that intercepts onSuccess, makes one
 * storage call, then forwards the same result. Uploads, the OBO search and the other-user
 * following list are plain pass-throughs with no storage step. updateFollowing picks follow or
 * unFollow and turns either outcome into one completion signal. userFullName reads the stored
 * profile first and asks the network only when nothing is stored, and a network hit also caches
 * the profile.
 */
package com.zaldetra.myit.data.provider.profiles;

import android.text.TextUtils;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.request.ImageRequest;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.image.ImageNetworkProvider;
import com.zaldetra.myit.data.provider.image.ImageProvider;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Manager which call network provider and saves data to storage.<br/>
 * The result retrieved from network provider and the face that it was saved to storage should not be obvious
 * for the presenter/ui<br/>
 * Presenter / ui should only specify whatever data to receive and how to react in success/failure
 * behavior
 */
public class PeopleProfileManager implements PeopleProfileProvider {
    /**
     * Set once by the constructor and used by every callback that caches or reads data; the
     * manager never checks it for null.
     */
    private DataStorage mDataStorage;
    /**
     * Each manager builds its own network provider, and that provider reads the preferences
     * manager from the application when it is constructed.
     */
    private PeopleProfileNetworkProvider mProvider = new PeopleProfileNetworkProvider();
    private ImageProvider mImageProvider = new ImageNetworkProvider();

    /**
     * Constructor of {@link PeopleProfileManager} which describes all configuration staff
     *
     * @param dataStorage interface which controls local/db operations
     */
    public PeopleProfileManager(DataStorage dataStorage) {
        mDataStorage = dataStorage;
    }

    @Override
    public void profile(final DataListener<SocialProfileVO> listener, String socialId, SocialItemType socialType) {
        // saveProfile is called before listener.onSuccess, so the profile reaches storage before
        // any caller code reacts; on error nothing is stored.
        mProvider.profile(new DataListener<SocialProfileVO>() {
            @Override
            public void onSuccess(SocialProfileVO result) {
                mDataStorage.saveProfile(result);
                listener.onSuccess(result);
            }

            @Override
            public void onError(ErrorCode error) {
                listener.onError(error);
            }
        }, socialId, socialType);
    }

    @Override
    public void uploadProfileAvatar(DataListener<Void> listener, ImageRequest imageRequest) {
        // Passed straight to the network provider; uploaded images are not recorded in storage.
        mProvider.uploadProfileAvatar(listener, imageRequest);
    }


    @Override
    public void uploadProfilePhoto(DataListener<Void> listener, ImageRequest imageRequest) {
        mProvider.uploadProfilePhoto(listener, imageRequest);
    }

    @Override
    public void following(final DataListener<List<SocialProfileVO>> listener, String type) {
        // Only this current-user variant touches storage: the whole result list goes to
        // cleanAndSaveFollowing. The network side reports an empty list as INVALID_RESPONSE, so
        // the list reaching onSuccess here always has at least one entry.
        mProvider.following(new DataListener<List<SocialProfileVO>>() {
            @Override
            public void onSuccess(List<SocialProfileVO> result) {
                mDataStorage.cleanAndSaveFollowing(result);
                listener.onSuccess(result);
            }

            @Override
            public void onError(ErrorCode error) {
                listener.onError(error);
            }
        }, type);
    }

    @Override
    public void following(DataListener<List<SocialProfileVO>> listener, String type, String userLogin) {
        // Another user's list is not cached, so it cannot overwrite the current user's stored
        // following.
        mProvider.following(listener, type, userLogin);
    }

    @Override
    public void searchOBOPerson(DataListener<List<OBOPerson>> listener, String keyword) {
        mProvider.searchOBOPerson(listener, keyword);
    }

    @Override
    public void follow(final DataListener<SocialProfileVO> listener, String type, String id) {
        // On success, the profile the server returns for the followed item goes to storage through
        // saveFollowing.
        mProvider.follow(new DataListener<SocialProfileVO>() {
            @Override
            public void onSuccess(SocialProfileVO result) {
                mDataStorage.saveFollowing(result);
                listener.onSuccess(result);
            }

            @Override
            public void onError(ErrorCode error) {
                listener.onError(error);
            }
        }, type, id);
    }

    @Override
    public void unFollow(final DataListener<Void> listener, String type, final String id) {
        // The Void result carries no data, so the captured id is what tells storage which entry to
        // delete; the listener gets null, the same value the network provider passes on success.
        mProvider.unFollow(new DataListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                mDataStorage.deleteFollower(id);
                listener.onSuccess(null);
            }

            @Override
            public void onError(ErrorCode error) {
                listener.onError(error);
            }
        }, type, id);
    }

    @Override
    public void updateProfile(DataListener<SocialProfileVO> listener, String socialId, String data, byte[] image) {
        // A null profile becomes INVALID_RESPONSE before storage is touched, so storage
        // updateProfile only ever gets a real result.
        mProvider.updateProfile(new DataListener<SocialProfileVO>() {
            @Override
            public void onSuccess(SocialProfileVO result) {
                if (result == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                mDataStorage.updateProfile(result);
                listener.onSuccess(result);
            }

            @Override
            public void onError(ErrorCode error) {
                listener.onError(error);
            }
        }, socialId, data, image);
    }

    @Override
    public void updateFollowing(final DataProvider.CompletionListener listener, boolean isFollowing, final SocialItemType type,
                                final String id) {
        // With no listener nothing is sent, not even the follow or unfollow request.
        if (listener == null) {
            return;
        }
        // true means the item is followed now, so it is unfollowed; false means it is followed.
        // Both branches convert the SocialItemType with the same helper the profile fetch uses.
        // Both success and error end in onComplete, so the caller learns only that the toggle
        // finished, while follow and unFollow still update storage on success.
        if (isFollowing) {
            unFollow(new DataListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    listener.onComplete();
                }

                @Override
                public void onError(ErrorCode error) {
                    listener.onComplete();
                }
            }, SocialItemType.convertFetchProfileSocialTypeParam(type), id);
        } else {
            follow(new DataListener<SocialProfileVO>() {
                       @Override
                       public void onSuccess(SocialProfileVO result) {
                           listener.onComplete();
                       }

                       @Override
                       public void onError(ErrorCode error) {
                           listener.onComplete();
                       }
                   }, SocialItemType.convertFetchProfileSocialTypeParam(type),
                    id);
        }

    }

    @Override
    public void localProfile(DataListener<SocialProfileVO> listener, String socialId) {
        // A null listener returns silently; a null or empty socialId is rejected before storage is
        // queried.
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(socialId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        // Whatever storage returns is forwarded as success, including null when no profile is
        // stored; userFullName treats that null as a cache miss.
        mDataStorage.profile(new DataStorage.CompleteListener<SocialProfileVO>() {
            @Override
            public void onOperationCompleted(SocialProfileVO profile) {
                listener.onSuccess(profile);
            }
        }, socialId);
    }

    @Override
    public void userFullName(final DataListener<String> listener, final String socialId) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(socialId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
        }
        // Local lookup first: a stored profile answers with its display name at once, and a null
        // result falls back to profileFromNetwork.
        localProfile(new DataListener<SocialProfileVO>() {
            @Override
            public void onSuccess(SocialProfileVO result) {
                if (result != null) {
                    listener.onSuccess(result.getDisplayName());
                } else {
                    profileFromNetwork(listener, socialId);
                }
            }

            @Override
            public void onError(ErrorCode error) {
                //supposing, that we make only fetch from local storage
            }
        }, socialId);
    }

    private void profileFromNetwork(final DataListener<String> listener, final String socialId) {
        // Fetches as SocialItemType.PEOPLE through profile(), which also saves the fetched profile
        // to storage, so the next userFullName for this id is answered locally. Every network
        // error, including REQUEST_FAILED, reaches the caller as INVALID_RESPONSE.
        profile(new DataListener<SocialProfileVO>() {
            @Override
            public void onSuccess(SocialProfileVO result) {
                if (result == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                listener.onSuccess(result.getDisplayName());
            }

            @Override
            public void onError(ErrorCode error) {
                listener.onError(ErrorCode.INVALID_RESPONSE);
            }
        }, socialId, SocialItemType.PEOPLE);
    }

    private void updateImage(DataListener<Void> listener, byte[] image, String socialType, String socialId) {
        // ArrayUtils.isEmpty is true for both null and zero-length arrays, so either counts as
        // nothing to upload and succeeds with null without a request.
        if (ArrayUtils.isEmpty(image)) {
            listener.onSuccess(null);
            return;
        }
        mImageProvider.uploadProfileImage(listener, image, socialId, socialType);
    }
}
