/*
 * Hosts the feedback form for one knowledge article. Callers build the launch intent with the
 * static getIntent, which stores the article as a parcelable extra. onCreate then hands that
 * article to a KnowledgeArticleFeedbackFragment in the content_view container. On phones the
 * MaterialTheme is applied before the activity is created, and the toolbar's up button closes the
 * screen.
 */
package com.zaldetra.myit.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.KnowledgeArticleFeedbackFragment;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeArticle;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

public class KnowledgeArticleFeedbackActivity extends AppCompatActivity {

	private static final String TAG = KnowledgeArticleFeedbackActivity.class.getSimpleName();
	public static final String EXTRA_KNOWLEDGE_ARTICLE = "extra_knowledge_article";

	/**
	 * The article is read back in launchFragment under EXTRA_KNOWLEDGE_ARTICLE, so both places
	 * must use the same key.
	 */
	public static Intent getIntent(Context context, KnowledgeArticle knowledgeArticle) {
		Intent intent = new Intent(context, KnowledgeArticleFeedbackActivity.class);
		intent.putExtra(EXTRA_KNOWLEDGE_ARTICLE, knowledgeArticle);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// setTheme has to run before super.onCreate and setContentView for the theme to apply to
		// the inflated views.
		if (DialogThemeHelper.isPhone(this)) {
			setTheme(R.style.MaterialTheme);
		}

		super.onCreate(savedInstanceState);
		RotationLocker.lock(this);
		setContentView(R.layout.activity_knowledge_article_feedback);
		ToolbarHelper.setToolbarWithUpButton(this);
		launchFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void launchFragment() {

		FragmentManager fm = getSupportFragmentManager();
		KnowledgeArticleFeedbackFragment fragment = (KnowledgeArticleFeedbackFragment)
				fm.findFragmentByTag(KnowledgeArticleFeedbackFragment.TAG);

		// The lookup by tag comes first so a recreated activity reuses the restored fragment
		// instead of adding a duplicate.
		if (fragment == null) {
			KnowledgeArticle knowledgeArticle = getIntent().getParcelableExtra(EXTRA_KNOWLEDGE_ARTICLE);
			fm.beginTransaction().add(R.id.content_view,
					KnowledgeArticleFeedbackFragment.newInstance(knowledgeArticle),
					KnowledgeArticleFeedbackFragment.TAG).commit();
		}
	}
}
