/*
 * Declares the asynchronous group operations that both the network provider and the
 * storage-updating manager implement. Every method returns void and delivers its result, or an
 * ErrorCode, through the given DataListener.
 */
package com.zaldetra.myit.data.provider.group;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.response.SearchAtResponse;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.List;

public interface GroupProvider {

    /**
     * image is part of the contract, though only the manager uses it.
     */
    void createGroup(final DataListener<List<SocialProfileVO>> listener, String name, String description, List<String> members,
                     byte[] image);

    void groupMembers(final DataListener<List<SocialProfileVO>> listener, String id);

    void addGroupMember(final DataListener<List<SocialProfileVO>> listener, String id);

    /**
     * Unlike adding, removal reports a single profile rather than a list.
     */
    void removeGroupMember(final DataListener<SocialProfileVO> listener, String id);

    void updateGroup(final DataListener<List<SocialProfileVO>> listener, String id, String name, String description,
                     List<String> members, byte[] image);

    void deleteGroup(final DataListener<Void> listener, String id);

    void searchMembers(final DataListener<List<SearchAtResponse>> listener, String query);
}
