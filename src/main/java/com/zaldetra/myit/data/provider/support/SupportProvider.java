/*
 * Declares the support data operations. Each takes a DataListener and reports asynchronously
 * instead of returning a value; the network implementation may call back later or, for some
 * invalid input, not at all.
 */
package com.zaldetra.myit.data.provider.support;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.ContactInfo;
import com.zaldetra.myit.data.model.HowTo;
import com.zaldetra.myit.data.model.response.HowToServerSideResponse;
import com.zaldetra.myit.search.support.SupportSearchResult;

import java.util.List;

public interface SupportProvider {

    void contactInfo(DataListener<List<ContactInfo>> listener);

    void contactInfoLockedOut(DataListener<List<ContactInfo>> listener);

    void howTo(DataListener<List<HowTo>> listener);

    void knowledgeSearch(DataListener<List<SupportSearchResult>> listener, String query);

    void processHowToServerSide(DataListener<HowToServerSideResponse> listener, String link);
}
