package com.zaldetra.myit.data.provider.profiles;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.request.ImageRequest;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.List;

/**
 * Contract shared by the network provider and the manager that stores its results. Results and
 * failures arrive through the listener, usually asynchronously. Invalid input may be reported
 * before the method returns.
 */
public interface PeopleProfileProvider {
    /**
     * Catches network request for receiving the profile by social id and return result
     *
     * @param listener which controls result/error
     */
    void profile(DataListener<SocialProfileVO> listener, String socialId, SocialItemType socialType);

    /**
     * Uploads avatar to BE
     *
     * @param listener     which controls result/error
     * @param imageRequest
     */
    void uploadProfileAvatar(DataListener<Void> listener, ImageRequest imageRequest);

    /**
     * Uploads profile photo to BE
     *
     * @param listener     which controls result/error
     * @param imageRequest
     */
    void uploadProfilePhoto(DataListener<Void> listener, ImageRequest imageRequest);

    /**
     * Get followed items of the current user
     *
     * @param listener
     * @param type
     */
    void following(DataListener<List<SocialProfileVO>> listener, String type);

    /**
     * Get followers list for an user
     *
     * @param listener
     * @param type
     * @param userId
     */
    void following(DataListener<List<SocialProfileVO>> listener, String type, String userId);

    /**
     * Search OBO person
     *
     * @param listener
     * @param keyword
     */

    void searchOBOPerson(DataListener<List<OBOPerson>> listener, String keyword);

    /**
     * Follow an item given by type and id
     *
     * @param listener
     * @param type
     * @param id
     */
    void follow(DataListener<SocialProfileVO> listener, String type, String id);

    /**
     * Unfollow an item given by type and id
     *
     * @param listener
     * @param type
     * @param id
     */
    void unFollow(DataListener<Void> listener, String type, String id);

    /**
     * Update profile.
     *
     * @param listener
     * @param socialID
     * @param data
     * @param imageFileContent
     */
    void updateProfile(DataListener<SocialProfileVO> listener, String socialID, String data, byte[] imageFileContent);

    /**
     * Unfollows the item if it is followed, follows it otherwise, and notifies the listener when done
     *
     * @param listener
     * @param isFollowing
     * @param type
     * @param id
     */
    void updateFollowing(DataProvider.CompletionListener listener, boolean isFollowing, SocialItemType type, String id);

    /**
     * Local profile.
     *
     * @param listener
     * @param socialId
     */
    void localProfile(DataListener<SocialProfileVO> listener, String socialId);

    /**
     * Resolves the display name for socialId, from storage first and then from the network. Only
     * PeopleProfileManager implements it; the network provider throws.
     */
    void userFullName(DataListener<String> listener, String socialId);
}
