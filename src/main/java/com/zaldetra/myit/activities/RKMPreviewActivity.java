/*
 * Shows a knowledge article preview in a dimmed window sized like a dialog, launched with an id
 * extra and an optional provider source name. onCreate wires the views and sizes the window.
 * onStart then either fetches the article through the spice manager or redraws one restored from
 * the saved state, and the fetch callback stores the article before rendering it.
 * onSaveInstanceState writes out that stored article, so a recreated activity skips the network
 * call. One button hands the id to the full article screen and another just closes the preview,
 * while SSL errors from the content view come back through the registered onSSLError callback.
 */
package com.zaldetra.myit.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.dialogs.SSLUntrustedDialog;
import com.zaldetra.myit.knowledgearticle.KnowledgeArticleActivity;
import com.zaldetra.myit.knowledgearticle.KnowledgeArticleFeatures;
import com.zaldetra.myit.knowledgearticle.component.KnowledgePreviewView;
import com.zaldetra.myit.knowledgearticle.component.SSLErrorCallback;
import com.zaldetra.myit.spice.model.knowledgearticle.Content;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeArticle;
import com.zaldetra.myit.spice.request.knowledgearticle.GetKnowledgeArticle;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.spice.util.SpiceExceptionQualifier;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.StrictMode;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class RKMPreviewActivity extends AppCompatActivity implements SSLErrorCallback {

	private static final String LOG_TAG = RKMPreviewActivity.class.getSimpleName();
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TITLE = "title";
	/**
	 * Created with the activity but only started in onStart and asked to stop in onStop, so
	 * requests run only while the activity is visible.
	 */
	private SpiceManager mSpiceManager = new SpiceManager(MyitSpiceService.class);
	private KnowledgePreviewView mContentView;
	private String mId;
	private String mTitle;
	private TextView mUsefulCountTextView;
	private TextView mKnowledgeTitleFullTextView;
	/**
	 * Null until a fetch succeeds or the saved state holds one; onStart uses this to decide
	 * whether to fetch.
	 */
	private KnowledgeArticle mKnowledgeArticle;
	private View mOpenFullArticle;
	private View mClosePreview;
	private String mProviderSourceName;
	
	private static final String BUNDLE_KNOWLEDGE_ARTICLE = "BUNDLE_KNOWLEDGE_ARTICLE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RotationLocker.lock(this);

		setContentView(R.layout.activity_preview_knowledge_article);
		mProviderSourceName = getIntent().getStringExtra("providerSourceName");
		mId = getIntent().getStringExtra(EXTRA_ID);
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // The id is required: a launch without it throws here, after the layout is set but before
        // any view is wired.
        if(TextUtils.isEmpty(mId)) {
			throw new IllegalStateException("When launch RKMPreviewctivity you must provide extras with id");
        } else {
			// A restored article already has plain-text snippets, so onStart renders it as it is.
			if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KNOWLEDGE_ARTICLE)) {
				mKnowledgeArticle = savedInstanceState.getParcelable(BUNDLE_KNOWLEDGE_ARTICLE);
			}
            mContentView = (KnowledgePreviewView) findViewById(R.id.knowledgeContentView);
            mContentView.setSSLErrorCallback(this);
            mUsefulCountTextView = (TextView) findViewById(R.id.usefulCount);
            mKnowledgeTitleFullTextView = (TextView) findViewById(R.id.knowledgeTitleFull);
            mContentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            mOpenFullArticle = findViewById(R.id.open_full_article);
			mClosePreview = findViewById(R.id.close_article_preview);
            mOpenFullArticle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(RKMPreviewActivity.this, KnowledgeArticleActivity.class);
					i.putExtra("providerSourceName", mProviderSourceName);
					i.putExtra(EXTRA_ID, mId);
					RKMPreviewActivity.this.startActivity(i);
					// The preview finishes after starting the full screen, so pressing back from
					// the full article skips the preview.
					closePreview();
				}
			});
            mClosePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closePreview();
                }
            });
        }
		//Custom dialog size
		int width ;
		int height ;
		// Phones get half of the screen's longer side and 90% of the shorter one: portrait
		// 1080x1920 gives 972x960, and landscape 1920x1080 gives 960x972. Tablets get a square of
		// half the shorter side, so 1600x2560 gives 800x800.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Check if it's a tablet or telephone device.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if(!isTablet){
			if(screenWidth > screenHeight){
				width = (int) (screenWidth* 0.5) ;
				height = (int) (screenHeight* 0.9);
			} else {
				width = (int) (screenWidth* 0.9) ;
				height = (int) (screenHeight* 0.5);
			}
		} else {
			int widthHeight = screenWidth < screenHeight ? screenWidth : screenHeight;
			height = width = (int) (widthHeight * 0.5);
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = height;
		params.width = width;
		// dimAmount only has an effect together with FLAG_DIM_BEHIND, which is added below.
		params.dimAmount = 0.3f;
		getWindow().setAttributes(params);
		getWindow().setLayout(width,height);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	/**
	 * Both buttons route here; the guard skips finish() when the activity is already finishing or
	 * destroyed, such as on a second tap during the close.
	 */
	public void closePreview(){
		if(!isDestroyed() && !isFinishing()){
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mSpiceManager.start(this);
		if(mKnowledgeArticle == null){
			fetchKnowledgeArticle();
		}else{
			setKnowledgeArticleContent(mKnowledgeArticle);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mSpiceManager.isStarted()) {
			mSpiceManager.shouldStop();
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null is written when no article has arrived yet, so onCreate restores null and onStart
        // fetches again.
        outState.putParcelable(BUNDLE_KNOWLEDGE_ARTICLE, mKnowledgeArticle);
    }

    private void fetchKnowledgeArticle() {
		// The indeterminate progress indicator is turned on here and off in both callback
		// branches.
		setProgressBarIndeterminateVisibility(true);
		mSpiceManager.execute(new GetKnowledgeArticle(mProviderSourceName,
                mId, true), null,
				-1L, new RequestListener<KnowledgeArticle>() {

					@Override
					public void onRequestFailure(SpiceException spiceException) {
                        // A failure leaves mKnowledgeArticle as it was, so if it was null the next
                        // onStart tries the fetch again.
                        String msg = SpiceExceptionQualifier.buildErrorString(spiceException, getResources());
						Log.e(LOG_TAG, "GetKnowledgeArticle failed: " + msg);
						Toast.makeText(RKMPreviewActivity.this, msg, Toast.LENGTH_LONG).show();
						setProgressBarIndeterminateVisibility(false);
					}

					@Override
					public void onRequestSuccess(final KnowledgeArticle knowledgeArticle) {
						// Snippets are turned from HTML into plain text inside the stored article
						// itself, once, when it arrives.
						if (knowledgeArticle != null) {
							for(Content content : knowledgeArticle.getContent()) {
								if(content != null) {
									if(content.getSnippet() != null) {
										content.setSnippet(Html.fromHtml(content.getSnippet()).toString());
									}
								}
							}
						}
						// A null result is stored too; setKnowledgeArticleContent then returns
						// early and a later onStart fetches again.
						RKMPreviewActivity.this.mKnowledgeArticle = knowledgeArticle;
						setKnowledgeArticleContent(mKnowledgeArticle);
						setProgressBarIndeterminateVisibility(false);
					}
				});
	}

	private void setKnowledgeArticleContent(KnowledgeArticle knowledgeArticle) {
		if (knowledgeArticle == null) return;
		String text = knowledgeArticle.getTitle();
		mKnowledgeTitleFullTextView.setText(text);
        // Snippets were already turned from HTML into plain text when the article was fetched.
        mContentView.setSections(knowledgeArticle.getContent());
        // updateRating fills in the rating text even when the view is hidden.
        if (knowledgeArticle.isFeatureEnabled(KnowledgeArticleFeatures.RATING)) {
			mUsefulCountTextView.setVisibility(View.VISIBLE);
		} else {
			mUsefulCountTextView.setVisibility(View.GONE);
		}
		updateRating(knowledgeArticle);
	}

	private void updateRating(KnowledgeArticle knowledgeArticle) {
		// The format gets the useful count and the total of useful and not-useful votes; 7 useful
		// and 3 not useful pass the arguments 7 and 10.
		String ratingsText = getString(R.string.knowledge_article_found_helpful3,
                knowledgeArticle.getUseCount(),
				knowledgeArticle.getUseCount() + knowledgeArticle.getNotUsefulCount());
		mUsefulCountTextView.setText(ratingsText);
	}

	@Override
	public void onSSLError(final SslErrorHandler handler, SslError error) {
		if (StrictMode.enabled(this)) {
			/* In strict mode all ssl errors immediately prevent to use this ssl
			 * connection. so there is no option to proceed. */
			SSLUntrustedDialog.Strict
					.newInstance()
					.show(getSupportFragmentManager(), null);
		} else {
			// Only SSL_UNTRUSTED errors get a listener that calls proceed(); for other error kinds
			// the dialog receives null in its place.
			DialogInterface.OnClickListener positive = null;
			if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
				positive = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}
				};
			}
			SSLUntrustedDialog.Compatible
					.newInstance(
							R.string.ssl_untrusted_question,
							positive,
							new DialogInterface.OnClickListener() {

								// The negative action cancels the load and closes the preview.
								@Override
								public void onClick(DialogInterface dialog, int which) {
									handler.cancel();
									RKMPreviewActivity.this.finish();
								}
							}
					)
					.show(getSupportFragmentManager(), null);
		}
	}
}
