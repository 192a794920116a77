/*
 * Loads the articles related to one knowledge article and shows them in a collapsible list with a
 * count. onStart requests the relations only while the shared item list is empty. A successful
 * response is filtered through a criteria object and copied into the list that backs the adapter.
 * Tapping an item opens the same article activity for the related article, passing along this
 * fragment's provider source name.
 */
package com.zaldetra.myit.knowledgearticle.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.MoreExpandedListView;
import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.knowledgearticle.KnowledgeArticleActivity;
import com.zaldetra.myit.knowledgearticle.fragments.adapter.RelatedArticlesAdapter;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeRelation;
import com.zaldetra.myit.spice.model.knowledgearticle.response.KnowledgeRelationList;
import com.zaldetra.myit.spice.request.knowledgearticle.GetKnowledgeRelations;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.spice.util.SpiceExceptionQualifier;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeRelatedArticlesFragment extends Fragment {
    private static final String LOG_TAG = KnowledgeRelatedArticlesFragment.class.getSimpleName();

    private SpiceManager mSpiceManager = new SpiceManager(MyitSpiceService.class);
    private RelatedArticlesAdapter mRelatedArticlesAdapter;
    private MoreExpandedListView mRelatedArticlesListView;
    /**
     * The same list instance backs the adapter, so it is refilled in place and never replaced.
     */
    private List<KnowledgeRelation> mRelatedArticlesListItems = new ArrayList<>();
    /**
     * Decides which returned relations are shown.
     */
    private Criteria<KnowledgeRelation> mRelatedArticlesFilter = new RelatedArticleCriterion();
    private View mMainLayout;

    private TextView mShowMore;
    private TextView mCounter;

    private String mProviderSourceName;
    private String mId;
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle; the provider source name, the id and the title are all
        // read from it.
        if (getArguments() == null) {
            throw new IllegalArgumentException("You must provide EXTRA_ID to launch this fragment");
        }
        mProviderSourceName = getArguments().getString("providerSourceName");
        mId = getArguments().getString("id");
        mTitle = getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_knowledge_related_articles, container, false);

        mMainLayout = view.findViewById(R.id.related_articles_main_layout);

        mRelatedArticlesListView = (MoreExpandedListView) view.findViewById(R.id.relatedArticlesList);
        mRelatedArticlesAdapter = new RelatedArticlesAdapter(getActivity(), mProviderSourceName, mRelatedArticlesListItems);
        mRelatedArticlesListView.setAdapter(mRelatedArticlesAdapter);

        mRelatedArticlesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into the adapter's backing list.
                KnowledgeRelation knowledgeRelation = mRelatedArticlesListItems.get(position);
                Intent intent = new Intent(getActivity(), KnowledgeArticleActivity.class);
                intent.putExtra("providerSourceName", mProviderSourceName);
                intent.putExtra("id", knowledgeRelation.getId());
                // A missing title is sent as an empty string, so the opened activity always gets a
                // non-null "title" extra.
                String title = knowledgeRelation.getRealObject().getTitle();
                intent.putExtra("title", title != null ? title : "");
                startActivity(intent);
            }
        });
        // When the list has no items, this view is shown in its place.
        mRelatedArticlesListView.setEmptyView(view.findViewById(R.id.emptyList));
        mRelatedArticlesListView.setExpanded(false);

        mShowMore = (TextView) view.findViewById(R.id.related_more);
        mShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRelatedArticlesListView.setExpanded(!mRelatedArticlesListView.getExpanded());
                // Setting the adapter again rebuilds the rows under the new expanded flag.
                mRelatedArticlesListView.setAdapter(mRelatedArticlesAdapter);

                if (mRelatedArticlesListView.getExpanded()) {
                    mShowMore.setText(R.string.expand_show_less);
                } else {
                    mShowMore.setText(R.string.expand_show_more);
                }

                // Scrolling inside the list is allowed only while it is expanded, matching the
                // initial disabled state set below.
                mRelatedArticlesListView.setScrollEnable(mRelatedArticlesListView.getExpanded());
            }
        });
        mRelatedArticlesListView.setScrollEnable(false);

        mCounter = (TextView) view.findViewById(R.id.total);
        mCounter.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(getActivity());
        // A restart with relations already loaded skips the request and keeps the current list.
        if (mRelatedArticlesListItems.isEmpty()) {
            mRelatedArticlesListView.setVisibility(View.GONE);
            fetchKnowledgeRelations();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }

    private void fetchKnowledgeRelations() {
        // Runs with a null cache key; the listener guards on isAdded because it touches the
        // activity and resources.
        mSpiceManager.execute(new GetKnowledgeRelations(mId), null, -1L,
                new RequestListener<KnowledgeRelationList>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        if (!isAdded()) { return; }
                        String errorMessage = SpiceExceptionQualifier.buildErrorString(spiceException, getResources());
                        Log.e(LOG_TAG, "GetAttachmentInfo failed: " + errorMessage);
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRequestSuccess(KnowledgeRelationList knowledgeRelationList) {
                        if (!isAdded()) { return; }
                        List<KnowledgeRelation> items = knowledgeRelationList.getKnowledgeRelations();
                        // Only relations that meet the filter reach the adapter.
                        updateAdapter(mRelatedArticlesFilter.meetCriteria(items));

                        // Show layout with related articles if there is at least 1 relation
                        if (!mRelatedArticlesListItems.isEmpty()) {
                            mMainLayout.setVisibility(View.VISIBLE);
                        } else {
                            mMainLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void updateAdapter(List<KnowledgeRelation> items) {
        // Clearing and refilling in place keeps the adapter and click handler reading the same
        // list object.
        mRelatedArticlesListItems.clear();
        mRelatedArticlesListItems.addAll(items);

        if (mRelatedArticlesAdapter != null) {
            mRelatedArticlesAdapter.notifyDataSetChanged();
        }

        mRelatedArticlesListView.setVisibility(View.VISIBLE);
        mCounter.setVisibility(View.VISIBLE);
        // The count is the filtered total; "show more" appears only above two, so three relations
        // show it and two hide it.
        mCounter.setText(String.valueOf(items.size()));
        if (items.size() > 2) {
            mShowMore.setVisibility(View.VISIBLE);
        } else {
            mShowMore.setVisibility(View.GONE);
        }
    }
}
