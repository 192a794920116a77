/*
 * Shows the knowledge articles similar to the one named in the fragment arguments, loaded through
 * a RoboSpice request. onCreate must read the arguments before onCreateView, because the adapter
 * and the click handler use the provider source name. onStart starts the SpiceManager and fetches
 * only while no items are held. A successful result refills the item list that the adapter also
 * reads, updates the counter and the "show more" toggle, and hides the whole section when nothing
 * came back. Tapping a row opens KnowledgeArticleActivity for that related item.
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
import com.zaldetra.myit.knowledgearticle.KnowledgeArticleActivity;
import com.zaldetra.myit.knowledgearticle.fragments.adapter.RelatedArticlesAdapter;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeRelation;
import com.zaldetra.myit.spice.model.knowledgearticle.response.KnowledgeRelationList;
import com.zaldetra.myit.spice.request.knowledgearticle.GetSimilarKnowledgeItems;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.spice.util.SpiceExceptionQualifier;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeSimilarArticleFragment extends Fragment {

    private static final String LOG_TAG = KnowledgeSimilarArticleFragment.class.getSimpleName();

    private MoreExpandedListView mSimilarArticlesListView;

    /**
     * Started in onStart and stopped in onStop, so requests run only while the fragment is
     * started.
     */
    private SpiceManager mSpiceManager = new SpiceManager(MyitSpiceService.class);

    /**
     * The same list instance backs the adapter and the click handler. updateAdapter changes it in
     * place, so it must never be reassigned.
     */
    private List<KnowledgeRelation> mSimilarArticlesListItems = new ArrayList<KnowledgeRelation>();
    private RelatedArticlesAdapter mSimilarArticlesAdapter;

    private String mProviderSourceName;
    private String mId;
    private String mTitle;
    private TextView mShowMore;

    private TextView mCounter;

    private View mMainLayout;

    private TextView mListTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a missing bundle is rejected. Absent keys still yield null strings, which are
        // passed on unchecked.
        if (getArguments() == null) {
            throw new IllegalArgumentException("You must provide EXTRA_ID to launch this fragment");
        }

        mProviderSourceName = getArguments().getString("providerSourceName");
        mId = getArguments().getString("id");
        mTitle = getArguments().getString("title");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_knowledge_related_articles, container, false);

        mMainLayout = view.findViewById(R.id.related_articles_main_layout);
        mSimilarArticlesListView = (MoreExpandedListView) view.findViewById(R.id.relatedArticlesList);


        mListTitle = (TextView) view.findViewById(R.id.articles_title);
        mListTitle.setText(R.string.knowledge_article_similar_articles);

        mSimilarArticlesAdapter = new RelatedArticlesAdapter(getActivity(), mProviderSourceName, mSimilarArticlesListItems);
        mSimilarArticlesListView.setAdapter(mSimilarArticlesAdapter);

        mSimilarArticlesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Indexing this list by the clicked position works only because the adapter wraps
                // this exact list.
                KnowledgeRelation knowledgeRelation = mSimilarArticlesListItems.get(position);
                Intent knowledgeArticleIntent = new Intent(getActivity(), KnowledgeArticleActivity.class);
                knowledgeArticleIntent.putExtra("providerSourceName", mProviderSourceName);
                knowledgeArticleIntent.putExtra("id", knowledgeRelation.getId());
                String title = knowledgeRelation.getRealObject().getTitle();

                // A null title becomes "", so the opened activity always receives a string extra.
                knowledgeArticleIntent.putExtra("title", title != null ? title : "");
                startActivity(knowledgeArticleIntent);
            }
        });

        mSimilarArticlesListView.setEmptyView(view.findViewById(R.id.emptyList));
        // The list starts collapsed, with scrolling off (see below), until "show more" is pressed.
        mSimilarArticlesListView.setExpanded(false);

        mShowMore = (TextView) view.findViewById(R.id.related_more);
        mShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isExpanded = mSimilarArticlesListView.getExpanded();
                mSimilarArticlesListView.setExpanded(!isExpanded);
                // The adapter is set again so the list rebuilds its rows under the new expanded
                // state.
                mSimilarArticlesListView.setAdapter(mSimilarArticlesAdapter);

                if (mSimilarArticlesListView.getExpanded()) {
                    mShowMore.setText(R.string.expand_show_less);
                } else {
                    mShowMore.setText(R.string.expand_show_more);
                }

                // Scrolling is enabled only while expanded.
                mSimilarArticlesListView.setScrollEnable(mSimilarArticlesListView.getExpanded());
            }
        });

        mSimilarArticlesListView.setScrollEnable(false);

        mCounter = (TextView) view.findViewById(R.id.total);
        // Hidden until a result arrives; updateAdapter makes it visible with the item count.
        mCounter.setVisibility(View.GONE);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager must be started before fetchSimilarArticles executes a request on it.
        mSpiceManager.start(getActivity());

        if (mSimilarArticlesListItems.isEmpty()) {
            // items are fetched only while none are loaded yet
            mSimilarArticlesListView.setVisibility(View.GONE);
            fetchSimilarArticles();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSpiceManager.isStarted()) {
            // The manager is asked to stop only if it was started, which keeps onStop from acting
            // on an idle manager.
            mSpiceManager.shouldStop();
        }
    }

    private void fetchSimilarArticles() {

        GetSimilarKnowledgeItems similarItemsReq = new GetSimilarKnowledgeItems(mProviderSourceName, mId, mTitle);

        // The request is executed with a null cache key and a -1 expiry; the listener decides what
        // the result does to the UI.
        mSpiceManager.execute(similarItemsReq, null, -1L,
                new RequestListener<KnowledgeRelationList>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // Callbacks can arrive after the fragment is detached, when getResources
                        // and getActivity are unusable, so they are ignored.
                        if (!isAdded()) {
                            return;
                        }

                        // The exception is turned into a readable message, which is both logged
                        // and shown as a long toast.
                        String errorMessage = SpiceExceptionQualifier.buildErrorString(spiceException, getResources());
                        Log.e(LOG_TAG, "fetchSimilarArticles failed: " + errorMessage);
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRequestSuccess(KnowledgeRelationList result) {

                        if (!isAdded()) {
                            return;
                        }

                        List<KnowledgeRelation> articles = result.getKnowledgeRelations();

                        updateAdapter(articles);

                        // An empty result hides the entire section rather than showing the empty
                        // view.
                        if (articles.size() > 0) {
                            mMainLayout.setVisibility(View.VISIBLE);
                        } else {
                            mMainLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Refills the shared list in place, refreshes the adapter if onCreateView has built it, and
     * shows the count. "Show more" appears only above two items: 3 articles show it, 2 hide it.
     */
    private void updateAdapter(List<KnowledgeRelation> articles) {
        mSimilarArticlesListItems.clear();
        mSimilarArticlesListItems.addAll(articles);

        if (mSimilarArticlesAdapter != null) {
            mSimilarArticlesAdapter.notifyDataSetChanged();
        }

        mCounter.setVisibility(View.VISIBLE);
        mCounter.setText(String.valueOf(articles.size()));

        if (articles.size() > 2) {
            mShowMore.setVisibility(View.VISIBLE);
        } else {
            mShowMore.setVisibility(View.GONE);
        }
    }

}
