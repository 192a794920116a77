/*
 * Wraps the network group provider so that each group change also refreshes what is kept in local
 * storage. Every result passes through anonymous DataListener wrappers. For create and update, the
 * network result comes first, then an optional group image upload, then a fresh fetch of the
 * user's following list, and only that list is written to DataStorage before the caller's listener
 * fires. Removal and deletion instead drop the group id from storage, while member listing and
 * search pass straight through. Any failure along a chain goes to the caller's onError and leaves
 * storage unchanged.
 */
package com.zaldetra.myit.data.provider.group;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.SearchAtResponse;
import com.zaldetra.myit.data.provider.image.ImageNetworkProvider;
import com.zaldetra.myit.data.provider.image.ImageProvider;
import com.zaldetra.myit.data.provider.profiles.PeopleProfileNetworkProvider;
import com.zaldetra.myit.data.provider.profiles.PeopleProfileProvider;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.util.CollectionUtils;

/**
 * Implements the same GroupProvider contract as the network class it delegates to, so callers can
 * use either one; only this class writes to storage.
 */
public class GroupManager implements GroupProvider {

    /**
     * Network group provider
     */
    private GroupProvider mGroupProvider;

    /**
     * Image provider
     */
    private ImageProvider mImageProvider;

    /**
     * People profile provider
     */
    private PeopleProfileProvider mPeopleProfileProvider;

    /**
     * Data storage
     */
    private DataStorage mDataStorage;

    /**
     * All three providers are created here rather than passed in; only the storage comes from the
     * caller.
     */
    public GroupManager(DataStorage dataStorage) {
        mGroupProvider = new GroupNetworkProvider();
        mImageProvider = new ImageNetworkProvider();
        mPeopleProfileProvider = new PeopleProfileNetworkProvider();
        mDataStorage = dataStorage;
    }

    @Override
    public void createGroup(final DataListener<List<SocialProfileVO>> listener, String name, String description, List<String> members,
                            final byte[] image) {
        mGroupProvider.createGroup(new DataListener<List<SocialProfileVO>>() {
            @Override
            public void onSuccess(List<SocialProfileVO> data) {
                // Guards the data.get(0) call below: an empty list ends the chain with
                // INVALID_RESPONSE before any upload or refresh.
                if (CollectionUtils.isEmpty(data)) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                // The first returned profile's id is used as the new group's id for the image
                // upload. The inner data is the refreshed following list, not the create response,
                // and it shadows the outer parameter.
                updateImage(new DataListener<List<SocialProfileVO>>() {
                    @Override
                    public void onError(ErrorCode code) {
                        listener.onError(code);
                    }

                    @Override
                    public void onSuccess(List<SocialProfileVO> data) {
                        // update cache
                        mDataStorage.saveFollowing(data);
                        listener.onSuccess(data);
                    }
                }, image, data.get(0).getId());
            }

            @Override
            public void onError(ErrorCode code) {
                listener.onError(code);
            }
        }, name, description, members, image);
    }

    @Override
    public void groupMembers(DataListener<List<SocialProfileVO>> listener, String groupId) {
        mGroupProvider.groupMembers(listener, groupId);
    }

    @Override
    public void addGroupMember(final DataListener<List<SocialProfileVO>> listener, String groupId) {
        // Unlike create and update, this saves the profiles returned by the add call itself, with
        // no following refresh.
        mGroupProvider.addGroupMember(new DataListener<List<SocialProfileVO>>() {
            @Override
            public void onSuccess(List<SocialProfileVO> data) {
                // update cache
                mDataStorage.saveFollowing(data);
                listener.onSuccess(data);
            }

            @Override
            public void onError(ErrorCode code) {
                listener.onError(code);
            }
        }, groupId);
    }

    @Override
    public void removeGroupMember(final DataListener<SocialProfileVO> listener, final String id) {
        // id is final so that the callback can remove the same entry from storage once the server
        // confirms the removal.
        mGroupProvider.removeGroupMember(new DataListener<SocialProfileVO>() {
            @Override
            public void onSuccess(SocialProfileVO data) {
                // update cache
                mDataStorage.deleteFollower(id);
                listener.onSuccess(data);
            }

            @Override
            public void onError(ErrorCode code) {
                listener.onError(code);
            }
        }, id);
    }

    @Override
    public void updateGroup(final DataListener<List<SocialProfileVO>> listener, final String id, String name, String description,
                            List<String> members, final byte[] image) {
        mGroupProvider.updateGroup(new DataListener<List<SocialProfileVO>>() {
            @Override
            public void onError(ErrorCode code) {
                listener.onError(code);
            }

            @Override
            public void onSuccess(List<SocialProfileVO> data) {
                // There is no emptiness check here, unlike create, because the group id comes from
                // the caller and the update call's returned list is not used. Storage is changed
                // with updateFollowing rather than saveFollowing.
                updateImage(new DataListener<List<SocialProfileVO>>() {
                    @Override
                    public void onSuccess(List<SocialProfileVO> data) {
                        // update cache
                        mDataStorage.updateFollowing(data);
                        listener.onSuccess(data);
                    }

                    @Override
                    public void onError(ErrorCode code) {
                        listener.onError(code);
                    }
                }, image, id);
            }
        }, id, name, description, members, image);

    }

    @Override
    public void deleteGroup(final DataListener<Void> listener, final String id) {
        // This has the same storage effect as removeGroupMember: the group id goes to
        // deleteFollower. The data passed on is whatever the network layer delivers, which is null
        // for a Void body.
        mGroupProvider.deleteGroup(new DataListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                // update cache
                mDataStorage.deleteFollower(id);
                listener.onSuccess(data);
            }

            @Override
            public void onError(ErrorCode code) {
                listener.onError(code);
            }
        }, id);
    }

    @Override
    public void searchMembers(DataListener<List<SearchAtResponse>> listener, String query){
        mGroupProvider.searchMembers(listener, query);
    }

    /**
     * Fetches the following list for the literal "user" argument and forwards both outcomes
     * unchanged. It is the last step of every create and update chain.
     */
    private void updateFollowing(final DataListener<List<SocialProfileVO>> listener) {
        mPeopleProfileProvider.following(new DataListener<List<SocialProfileVO>>() {
            @Override
            public void onSuccess(List<SocialProfileVO> data) {
                listener.onSuccess(data);
            }

            @Override
            public void onError(ErrorCode code) {
                listener.onError(code);
            }
        }, "user");
    }

    /**
     * A null or zero-length image skips the upload and goes straight to the following refresh.
     * Otherwise the bytes are uploaded as a "group" image for groupId, and the refresh runs only
     * after that succeeds; an upload error stops the chain before any storage write.
     */
    private void updateImage(final DataListener<List<SocialProfileVO>> listener, byte[] image, String groupId) {
        if (ArrayUtils.isEmpty(image)) {
            updateFollowing(listener);
            return;
        }
        mImageProvider.uploadProfileImage(new DataListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                updateFollowing(listener);
            }

            @Override
            public void onError(ErrorCode code) {
                listener.onError(code);
            }
        }, image, "group", groupId);
    }
}
