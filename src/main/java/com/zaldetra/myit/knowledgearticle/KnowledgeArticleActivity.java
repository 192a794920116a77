/*
 * Shows one knowledge article and the side panel that goes with it. The article id is required
 * from the launching intent and the provider source name is optional. A RoboSpice manager, active
 * from onStart to onStop, fetches the article first, and only after that succeeds does it fetch
 * the attachment info. The side panel is rebuilt each time that second request ends. The article
 * and attachment list are kept in saved state, so a recreated screen rebuilds from memory instead
 * of fetching again. On phones the header overlay slides away and the title shrinks as the content
 * scrolls, while tablets skip all of that.
 */
package com.zaldetra.myit.knowledgearticle;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.KnowledgeArticleFeedbackActivity;
import com.zaldetra.myit.components.FavoriteButton;
import com.zaldetra.myit.components.SlidingTabLayout;
import com.zaldetra.myit.components.favorite.FavoriteController;
import com.zaldetra.myit.dialogs.SSLUntrustedDialog;
import com.zaldetra.myit.error.ErrorHandler;
import com.zaldetra.myit.knowledgearticle.component.KnowledgeContentView;
import com.zaldetra.myit.knowledgearticle.component.SSLErrorCallback;
import com.zaldetra.myit.knowledgearticle.fragments.RatingUpdateListener;
import com.zaldetra.myit.knowledgearticle.tabs.KnowledgeCommentsFragment;
import com.zaldetra.myit.knowledgearticle.tabs.KnowledgeResourcesFragment;
import com.zaldetra.myit.knowledgearticle.tabs.ResourcesPagerAdapter;
import com.zaldetra.myit.share.DeepLink;
import com.zaldetra.myit.share.DeepLinks;
import com.zaldetra.myit.share.ShareDeepLinkWrapper;
import com.zaldetra.myit.spice.model.knowledgearticle.AttachmentInfo;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeArticle;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.spice.request.knowledgearticle.GetKnowledgeArticle;
import com.zaldetra.myit.spice.request.knowledgearticle.GetKnowledgeAttachmentInfo;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.spice.util.SpiceExceptionQualifier;
import com.zaldetra.myit.util.Keyboard;
import com.zaldetra.myit.util.StrictMode;
import com.zaldetra.myit.util.ToolbarHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Takes updated article data from the rating UI through onRatingUpdated, and takes SSL failures
 * from the content web view through onSSLError.
 */
public class KnowledgeArticleActivity extends AppCompatActivity implements RatingUpdateListener, SSLErrorCallback {
    private static final String LOG_TAG = KnowledgeArticleActivity.class.getSimpleName();

    /**
     * Keys used only by onSaveInstanceState and onCreate to carry the loaded article and
     * attachment list across recreation.
     */
    private static final String BUNDLE_KNOWLEDGE_ARTICLE = "BUNDLE_KNOWLEDGE_ARTICLE";
    private static final String BUNDLE_ATTACHMENTS = "BUNDLE_ATTACHMENTS";

    /**
     * Intent extra keys. EXTRA_ID must be present and non-empty at launch. The same keys also name
     * the arguments given to the panel fragments.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ARTICLE = "article";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ATTACHMENTS = "attachments";
    /**
     * Title sizes in sp for the collapsed and expanded header. Their ratio, 15/23 or about 0.652,
     * is the smallest scale the expanded title is drawn at.
     */
    private static final float MIN_TEXT_SIZE_SP = 15;
    private static final float MAX_TEXT_SIZE_SP = 23;

    /**
     * Requests only run while the manager is started, which happens in onStart and is undone in
     * onStop.
     */
    private SpiceManager mSpiceManager = new SpiceManager(MyitSpiceService.class);

    private KnowledgeContentView mContentView;
    /**
     * Null before the first attachment fetch. It is reset to an empty list when that fetch starts
     * and filled on success, so a failed fetch leaves it empty.
     */
    private ArrayList<AttachmentInfo> mAttachmentInfos;

    /**
     * Null until the fetch succeeds or state is restored. Most helpers return early or skip work
     * while it is null.
     */
    private KnowledgeArticle mKnowledgeArticle;
    private String mId;
    /**
     * Stays null when the launching intent has no such extra. It is passed unchanged to the
     * requests, the share link, the favorite controller and the panel arguments.
     */
    private String mProviderSourceName;

    private DrawerLayout mDrawerLayout;
    private TextView mUsefulCountTextView;
    private TextView mKnowledgeTitleFullTextView;
    private View mOverlayView;
    private TextView mKnowledgeTitleResizableTextView;
    /**
     * Overlay height (start) and collapsed header height (end) used by the scroll callback. Both
     * are re-measured on every scroll.
     */
    private int mEndHeight;
    private int mStartHeight;
    private ViewPager resourcesPanelPager;
    private View mKnowResourcePanelContainer;
    /**
     * Half the resizable title's height, captured on the first scroll. Scroll positions beyond it
     * switch the title to its collapsed one-line form.
     */
    private int mTitleTextHeight;
    private FavoriteButton mFavorite;
    private FavoriteController mFavoriteController;
    /**
     * Both menu items stay null until onCreateOptionsMenu runs, so every use of them is
     * null-checked.
     */
    private MenuItem mMenuResources;
    private MenuItem mFeedbackActionMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_article);
        ToolbarHelper.setToolbarWithUpButton(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.knowledge_article_title));
        }

        if (getIntent().hasExtra("providerSourceName")) {
            mProviderSourceName = getIntent().getStringExtra("providerSourceName");
        }

        mId = getIntent().getStringExtra(EXTRA_ID);
        // An empty id is rejected as well as a missing one, because every request and link is
        // built from it.
        if (TextUtils.isEmpty(mId)) {
            throw new IllegalStateException("When launch KnowledgeArticleActivity you must provide extras with id");
        }

        mContentView = (KnowledgeContentView) findViewById(R.id.knowledgeContentView);
        // Registered before any content loads, so certificate problems in the content view reach
        // onSSLError.
        mContentView.setSSLErrorCallback(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mUsefulCountTextView = (TextView) findViewById(R.id.usefulCount);
        mKnowledgeTitleFullTextView = (TextView) findViewById(R.id.knowledgeTitleFull);
        mOverlayView = findViewById(R.id.overlay);
        mKnowledgeTitleResizableTextView = (TextView) findViewById(R.id.knowledgeTitleResizable);
        resourcesPanelPager = (ViewPager) findViewById(R.id.resourcesPanelPager);
        mKnowResourcePanelContainer = findViewById(R.id.knowledge_resource_panel);
        mFavorite = (FavoriteButton) findViewById(R.id.favorite);
        // The fetch success path does not run after restore, because onStart only re-renders a
        // non-null article. Panel and favorites are therefore set up here instead.
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey(BUNDLE_ATTACHMENTS)){
                mAttachmentInfos = savedInstanceState.getParcelableArrayList(BUNDLE_ATTACHMENTS);
            }

            if(savedInstanceState.containsKey(BUNDLE_KNOWLEDGE_ARTICLE)){
                mKnowledgeArticle = savedInstanceState.getParcelable(BUNDLE_KNOWLEDGE_ARTICLE);
                // the article may not have been loaded yet when the state was saved
                if (mKnowledgeArticle != null) {
                    initializeResourcePanel(mKnowledgeArticle.getTitle());
                    initializeFavoriteController();
                    checkVisibilityResourcesPanel();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(this);
        // First start, or restored before the article arrived: fetch it. Otherwise redraw the kept
        // article without a network call.
        if (mKnowledgeArticle == null) {
            fetchKnowledgeArticle();
        } else {
            setKnowledgeArticleContent(mKnowledgeArticle);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // shouldStop is only called on a manager that was actually started.
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the panel and menu item each time the screen returns to the foreground.
        checkVisibilityResourcesPanel();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Either value may be null here. onCreate checks each key and the article for null before
        // using them.
        outState.putParcelable(BUNDLE_KNOWLEDGE_ARTICLE, mKnowledgeArticle);
        outState.putParcelableArrayList(BUNDLE_ATTACHMENTS,mAttachmentInfos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.knowledge_article_menu, menu);

        mMenuResources = menu.findItem(R.id.open_knowledge_article_resources_menu);
        mFeedbackActionMenuItem = menu.findItem(R.id.action_article_feedback);
        if (mMenuResources != null) {
            // Swaps the toggle icon to match the drawer state. On close it also hides the keyboard
            // so typing in the comments field does not leave it open.
            mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    mMenuResources.setIcon(R.drawable.move_right);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    mMenuResources.setIcon(R.drawable.move_left);
                    hideKeyboardFromCommentEditText();
                }
            });
        }

        // The menu can be created after the article has already loaded, so the resources item's
        // visibility is applied here too.
        checkVisibilityResourcesPanel();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on every menu refresh, so the feedback item follows the latest article data.
        updateFeedbackActionVisibility();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.share_link:
                // The share link is built from the provider source name, the article id and the
                // RKM type.
                ShareDeepLinkWrapper.shareContentItem(new DeepLink(mProviderSourceName, mId, DeepLinks.RKM), mSpiceManager, this);
                return true;
            case R.id.open_knowledge_article_resources_menu:
                // With no drawer layout, control falls through to the feedback case below.
                if (mDrawerLayout != null) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                        mDrawerLayout.closeDrawer(Gravity.END);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.END);
                    }
                    return true;
                }
            case R.id.action_article_feedback:
                // Without a loaded article nothing opens, but the selection is still reported as
                // handled.
                if(mKnowledgeArticle!=null) {
                    startActivity(KnowledgeArticleFeedbackActivity.getIntent(this, mKnowledgeArticle));
                }
                return true;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRatingUpdated(KnowledgeArticle knowledgeArticle) {
        // Keeps the updated article so it is saved and later passed to the feedback screen, then
        // refreshes the helpful-count text.
        mKnowledgeArticle = knowledgeArticle;
        updateRating(knowledgeArticle);
    }

    /**
     * Requires mKnowledgeArticle to be non-null. It is only called after a successful fetch or a
     * restore with an article present.
     */
    private void initializeFavoriteController() {
        mFavoriteController = new FavoriteController(this, mKnowledgeArticle);
        mFavoriteController.setId(mKnowledgeArticle.getArticleId());
        mFavoriteController.setProviderSourceName(mProviderSourceName);
        mFavoriteController.setButton(mFavorite);
        mFavoriteController.setContentViewId(R.id.content_view);
        mFavoriteController.setSourceType(CatalogSourceType.RKM);
    }

    /**
     * Builds a new pager adapter and tab setup on every call. That happens on restore and after
     * each attachment request, success or failure. Every panel fragment gets the same argument
     * bundle.
     */
    private void initializeResourcePanel(String title) {
        //no data for panel so we do not initialize it.
        if (!isAnyContentForPanel()) {
            mKnowResourcePanelContainer.setVisibility(View.GONE);
        } else {
            // The fragments read these values through the EXTRA_ keys and the provider source name
            // key.
            Bundle arguments = new Bundle();
            arguments.putString("providerSourceName", mProviderSourceName);
            arguments.putString(EXTRA_ID, mId);
            arguments.putString(EXTRA_TITLE, title);
            arguments.putParcelable(EXTRA_ARTICLE, mKnowledgeArticle);
            arguments.putParcelableArrayList(EXTRA_ATTACHMENTS, mAttachmentInfos);

            List<Pair<Fragment, CharSequence>> fragmentAndTitles = new ArrayList<>();
            fragmentAndTitles.add(new Pair<Fragment, CharSequence>(new KnowledgeResourcesFragment(),
                    getResources().getString(R.string.knowledge_article_resources)));

            // The resources tab is always present. The comments tab is added only when the article
            // enables comments, so the pager has one or two pages.
            if (mKnowledgeArticle.isFeatureEnabled(KnowledgeArticleFeatures.COMMENTS)) {
                fragmentAndTitles.add(new Pair<Fragment, CharSequence>(new KnowledgeCommentsFragment(),
                        getResources().getString(R.string.knowledge_article_comments)));
            }

            // The adapter is given the fragment manager, the shared arguments and the
            // fragment/title pairs.
            ResourcesPagerAdapter adapter = new ResourcesPagerAdapter(getSupportFragmentManager(), arguments, getResources(), fragmentAndTitles);

            resourcesPanelPager.setAdapter(adapter);
            SlidingTabLayout slidingTabs = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
            slidingTabs.setDistributeEvenly(true);
            // Every tab uses a teal indicator and a white tab color, whatever its position.
            slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.teal);
                }

                @Override
                public int getTabColor(int position) {
                    return getResources().getColor(R.color.white);
                }
            });
            slidingTabs.setViewPager(resourcesPanelPager);
            slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // When we scroll our ViewPager, we don't want the User to have to hide the
                    // keyboard too
                    if (state == 0) {
                        hideKeyboardFromCommentEditText();
                    }
                }
            });
        }
        // The collapsing header is set up only when the isTablet resource is false.
        if(!getResources().getBoolean(R.bool.isTablet)){
            initFlexibleSpaceStuff();
        }
        // Dereferences the article, which is non-null on every path that reaches here.
        updateRating(mKnowledgeArticle);
    }

    private void initFlexibleSpaceStuff() {
        mStartHeight = 0;
        mEndHeight = 0;
        // After layout, moves the content one pixel down and back to the top. It then records the
        // overlay height and the count text height.
        ScrollUtils.addOnGlobalLayoutListener(mContentView, new Runnable() {
            @Override
            public void run() {
                mContentView.scrollTo(0, 1);
                mContentView.scrollTo(0, 0);
                mStartHeight = mOverlayView.getHeight();
                mEndHeight = mUsefulCountTextView.getHeight();
            }
        });

        mContentView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // The end height here is twice the count text height, unlike the single height
                // stored by the layout listener above.
                mStartHeight = mOverlayView.getHeight();
                mEndHeight = mUsefulCountTextView.getHeight() * 2;

                // Moves the overlay up with the scroll, limited to between (end - start) and 0.
                // For example, with start 300 and end 80, scrollY 100 gives -100 and scrollY 400
                // stops at -220.
                float translationResult = ScrollUtils.getFloat(-scrollY, mEndHeight - mStartHeight, 0);
                mOverlayView.setTranslationY(translationResult);
                // Fraction of the collapsible distance scrolled so far. With the numbers above,
                // scrollY 110 gives 110 / 220 = 0.5.
                float scroll = (float) scrollY / (mStartHeight - mEndHeight);

                // The count text fades out as that fraction goes from 0 to 1. A fraction of 0.5
                // gives alpha 0.5, and anything past 1 gives 0.
                float usefullAlpha = ScrollUtils.getFloat((1.f - ScrollUtils.getFloat(scroll, 0, 1)), 0, 1);
                mUsefulCountTextView.setAlpha(usefullAlpha);

                if(firstScroll) {
                    // Measured once per scroll gesture, on its first event, before the threshold
                    // test below.
                    mTitleTextHeight = mKnowledgeTitleResizableTextView.getHeight() / 2;
                }

                // Past the threshold the title stays at 15sp on one line with no scaling.
                if(scrollY > mTitleTextHeight){
                    mKnowledgeTitleResizableTextView.setScaleY(1);
                    mKnowledgeTitleResizableTextView.setScaleX(1);
                    mKnowledgeTitleResizableTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP);
                    mKnowledgeTitleResizableTextView.setMaxLines(1);
                }else {
                    // Near the top the title stays at 23sp on up to two lines. It is scaled from
                    // its top-left corner by 1 - fraction, limited to between 15/23 and 1. A
                    // fraction of 0.5 gives 0.5, which is raised to about 0.652, and a fraction of
                    // 0 leaves the scale at 1.
                    mKnowledgeTitleResizableTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE_SP);
                    mKnowledgeTitleResizableTextView.setMaxLines(2);
                    float titleZoomScale = (MIN_TEXT_SIZE_SP/MAX_TEXT_SIZE_SP);
                    float summaryAlpha = ScrollUtils.getFloat(1.f - ScrollUtils.getFloat(scroll, 0, 1), titleZoomScale, 1.f);
                    mKnowledgeTitleResizableTextView.setPivotX(0);
                    mKnowledgeTitleResizableTextView.setPivotY(0);
                    mKnowledgeTitleResizableTextView.setScaleY(summaryAlpha);
                    mKnowledgeTitleResizableTextView.setScaleX(summaryAlpha);
                }
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });

    }

    private void fetchKnowledgeArticle() {
        // The progress indicator is only turned off in the attachment request callbacks, so it
        // stays on until both requests have ended.
        setProgressBarIndeterminateVisibility(true);
        mSpiceManager.execute(new GetKnowledgeArticle(mProviderSourceName, mId, false), null, -1L,
                new RequestListener<KnowledgeArticle>() {
                    @Override
                    public void onRequestFailure(SpiceException error) {
                        // The built message is not shown. Any failure goes to the shared error
                        // handler instead.
                        SpiceExceptionQualifier.buildErrorString(error, getResources());
                        handleError();
                    }

                    @Override
                    public void onRequestSuccess(KnowledgeArticle knowledgeArticle) {
                        // A successful but empty response is treated the same as a failure.
                        if (knowledgeArticle == null) {
                            handleError();
                            return;
                        }

                        // Order matters here. The article is stored first because the content, the
                        // attachment callbacks, the favorite controller and the feedback check all
                        // read mKnowledgeArticle.
                        mKnowledgeArticle = knowledgeArticle;
                        KnowledgeArticleActivity.this.setKnowledgeArticleContent(mKnowledgeArticle);
                        fetchAttachmentInfo(mId);
                        initializeFavoriteController();
                        updateFeedbackActionVisibility();
                    }
                });
    }

    private void handleError() {
        // Reports the open failure and then closes the screen, so nothing runs without an article.
        ErrorHandler.handleOpenError(KnowledgeArticleActivity.this);
        finish();
    }

    private void setKnowledgeArticleContent(KnowledgeArticle article) {
        if (article != null) {
            // The title may contain markup, which Html.fromHtml turns into styled text for both
            // title views.
            Spanned htmlTitle = Html.fromHtml(article.getTitle());
            mKnowledgeTitleFullTextView.setText(htmlTitle);
            if(!getResources().getBoolean(R.bool.isTablet)) {
                mKnowledgeTitleResizableTextView.setText(htmlTitle);
            }
            // The top spacing for the content is only set on phones, where the overlay covers the
            // top of the content.
            mContentView.setSections(article.getContent());
            if(!getResources().getBoolean(R.bool.isTablet)) {
                setFlexibleSpaceMarginForContent();
            }
            // The rating line is shown only when the article enables the RATING feature.
            if (mKnowledgeArticle.isFeatureEnabled(KnowledgeArticleFeatures.RATING)) {
                mUsefulCountTextView.setVisibility(View.VISIBLE);
            } else {
                mUsefulCountTextView.setVisibility(View.GONE);
            }
        }
    }

    private void fetchAttachmentInfo(String id) {
        // Starts empty, so hasAttachmentInfos stays false until a non-empty result arrives.
        mAttachmentInfos = new ArrayList<AttachmentInfo>();
        mSpiceManager.execute(new GetKnowledgeAttachmentInfo(mProviderSourceName, id), null, -1L,
                new RequestListener<AttachmentInfo[]>() {
                    @Override
                    public void onRequestFailure(SpiceException error) {
                        // On failure the error is logged and shown as a toast. The panel is still
                        // built from the article's other features, so a failed attachment lookup
                        // does not hide comments or related items.
                        String s = SpiceExceptionQualifier.buildErrorString(error, getResources());
                        Log.e(LOG_TAG, "GetAttachmentInfo failed: " + s);
                        Toast.makeText(KnowledgeArticleActivity.this, s, Toast.LENGTH_LONG).show();
                        checkVisibilityResourcesPanel();
                        initializeResourcePanel(mKnowledgeArticle.getTitle());
                        setProgressBarIndeterminateVisibility(false);
                    }

                    @Override
                    public void onRequestSuccess(AttachmentInfo[] attachmentInfos) {
                        // The result array is copied into a list so it can be saved as a
                        // parcelable list and handed to the panel.
                        mAttachmentInfos = new ArrayList<>(Arrays.asList(attachmentInfos));
                        checkVisibilityResourcesPanel();
                        initializeResourcePanel(mKnowledgeArticle.getTitle());
                        setProgressBarIndeterminateVisibility(false);

                        if(mMenuResources!=null){
                            mMenuResources.setVisible(isAnyContentForPanel());
                        }


                    }
                });
    }

    /**
     * We need to know the height of the overlay to have the proper margin top for content view
     */
    private void setFlexibleSpaceMarginForContent() {
        mOverlayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Converts the measured overlay height from pixels to dp before it is used as the
                // content's top padding.
                int overlayHeight = mOverlayView.getHeight();
                float mMarginTopFlexibleSpace = pxToDp(overlayHeight);
                mContentView.setPaddingTop((int) mMarginTopFlexibleSpace);
                // The listener removes itself after its first run. Older platform versions only
                // offer the older method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mOverlayView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mOverlayView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private boolean hasAttachmentInfos() {
        // True only when the list exists and holds at least one entry.
        return mAttachmentInfos != null && !mAttachmentInfos.isEmpty();
    }

    private void checkVisibilityResourcesPanel() {
        // Does nothing before the article loads, so the panel keeps its layout visibility until
        // then.
        if (mKnowledgeArticle == null) {
            return;
        }

        boolean shouldBeVisible = isAnyContentForPanel();
        setResourcesPanelVisibility(shouldBeVisible);
    }

    private boolean isAnyContentForPanel() {

        if (mKnowledgeArticle == null) {
            Log.e(LOG_TAG, "article is null, can not check features");
            return false;
        }
        // The panel has content when any of five features is on. Attachments count only when the
        // attachment list is also non-empty. For example, if only ATTACHMENTS is enabled and no
        // attachments came back, the result is false.
        boolean avaibleSimilarArticle = mKnowledgeArticle.isFeatureEnabled(KnowledgeArticleFeatures.SIMILAR_ARTICLES);

        boolean availableRelatedArticle = mKnowledgeArticle.isFeatureEnabled(KnowledgeArticleFeatures.RELATED_ARTICLES);

        boolean availableComment = mKnowledgeArticle.isFeatureEnabled(KnowledgeArticleFeatures.COMMENTS);

        boolean readyAttachment = mKnowledgeArticle.isFeatureEnabled(KnowledgeArticleFeatures.ATTACHMENTS) && hasAttachmentInfos();

        boolean availableRatings = mKnowledgeArticle.isFeatureEnabled(KnowledgeArticleFeatures.RATING);

        return avaibleSimilarArticle ||
                availableRelatedArticle ||
                availableComment ||
                readyAttachment ||
                availableRatings;
    }

    private void setResourcesPanelVisibility(boolean isVisible) {
        // Applies the same flag to the panel container and, once the menu exists, to its toggle
        // item.
        if (isVisible) {
            mKnowResourcePanelContainer.setVisibility(View.VISIBLE);
        } else {
            mKnowResourcePanelContainer.setVisibility(View.GONE);
        }
        if (mMenuResources != null) {
            mMenuResources.setVisible(isVisible);
        }
    }

    private int pxToDp(int px) {
        // Divides by the density scale, densityDpi / 160. At 480 dpi the scale is 3, so 300 px
        // becomes 100.
        return Math.round(px / ((float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private void updateRating(KnowledgeArticle knowledgeArticle) {
        // Fills the string with the useful count and the total number of votes. For example, 7
        // useful and 3 not useful gives 7 and 10.
        String ratingText = getString(R.string.knowledge_article_found_helpful2,
                knowledgeArticle.getUseCount(),
                knowledgeArticle.getUseCount() + knowledgeArticle.getNotUsefulCount());
        mUsefulCountTextView.setText(ratingText);
    }

    private void hideKeyboardFromCommentEditText() {
        // Looks up the comment field by id in the whole activity, since that field belongs to the
        // comments tab.
        Keyboard.hide((EditText) findViewById(R.id.commentText));
    }

    @Override
    public void onSSLError(final SslErrorHandler handler, SslError error) {
        // In strict mode only an informational dialog is shown, and this code neither proceeds nor
        // cancels the handler.
        if (StrictMode.enabled(this)) {
            SSLUntrustedDialog.Strict.newInstance().show(getSupportFragmentManager(), null);
        }
        else {
            // A continue action is offered only when the primary error is SSL_UNTRUSTED. For any
            // other error the dialog gets a null continue listener.
            DialogInterface.OnClickListener procId =
                    (error.getPrimaryError() == SslError.SSL_UNTRUSTED) ? new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    } : null;

            SSLUntrustedDialog.Compatible.newInstance(
                    R.string.ssl_untrusted_question,
                    procId,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            finish();
                        }
                    }
            ).show(getSupportFragmentManager(), null);
        }
    }

    private void updateFeedbackActionVisibility() {

        // Both the article and the menu item must exist, so this runs again from
        // onPrepareOptionsMenu once the menu is ready.
        if (mKnowledgeArticle == null) {
            return;
        }

        if(mFeedbackActionMenuItem == null)
        {
            return;
        }

        // A null ranges list leaves the item as it is. An empty list hides it, and a non-empty
        // list shows it.
        if(this.mKnowledgeArticle.getFeedbackRangesList() != null)
        {
            mFeedbackActionMenuItem.setVisible(!this.mKnowledgeArticle.getFeedbackRangesList().isEmpty());
        }

    }

}
