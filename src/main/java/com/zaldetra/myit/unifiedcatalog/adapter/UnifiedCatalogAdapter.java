/*
 * Builds the vertical list of catalog sections with one row per CatalogSection, choosing among
 * seven row types from each section's display type and whether it has items. getView inflates a
 * row only when no recycled view is given, stores a holder in the row's tag, and binds the row on
 * every call. Banner, feature banner and regular or large rows hold a horizontal RecyclerView with
 * their own child adapter, whose items are swapped on bind. Hero banner rows get a fresh ViewPager
 * on every call, with dot indicators and a page listener from the static helpers;
 * createHeroViewPagerIndicator must run before setHeroPagerIndicator. updateSection edits the
 * shared list in place by removing a section, replacing it, or inserting it by order number.
 */
package com.zaldetra.myit.unifiedcatalog.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.typeface.TypefaceProvider;
import com.zaldetra.myit.unifiedcatalog.utils.RecyclerViewsScrollController;
import com.zaldetra.myit.unifiedcatalog.view.CustomSwipeRefreshLayout;
import org.springframework.util.CollectionUtils;
import com.zaldetra.myit.util.ImageDownloader;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.analaytics.MyITGroupAnalytics;
import com.zaldetra.myit.util.analaytics.eventhandler.CatalogEvent;

import java.util.List;

public class UnifiedCatalogAdapter extends ArrayAdapter<CatalogSection>
{
    //constants//////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int GRID_SIZE = 8;
    /**
     * Row types must be consecutive from 0 and stay below VIEW_TYPES_COUNT, because ListView
     * recycling indexes its scrap views by these values.
     */
    private static final int VIEW_TYPE_BANNER = 0;
    private static final int VIEW_TYPE_REGULAR = 1;
    private static final int VIEW_TYPE_REGULAR_EMPTY = 2;
    private static final int VIEW_TYPE_LARGE = 3;
    private static final int VIEW_TYPE_LARGE_EMPTY = 4;
    private static final int VIEW_TYPE_HERO_BANNER = 5;
    private static final int VIEW_TYPE_FEATURE_BANNER = 6;
    /**
     * Must equal the number of VIEW_TYPE constants, which is seven.
     */
    private static final int VIEW_TYPES_COUNT = 7;



    //members//////////////////////////////////////////////////////////////////////////////////////////////////////
    private List<CatalogSection> mItems;
    private ImageDownloader mImageDownloader;
    private Context mContext;
    /**
     * A single controller shared by all banner and feature banner rows; each row's RecyclerView
     * and section id are passed to it on bind.
     */
    private RecyclerViewsScrollController mRecyclerViewsScrollController;
    private LayoutInflater mInflater;
    private TypefaceProvider mTypefaceProvider;
    /**
     * Passed to hero pagers so swipe-to-refresh can be switched off while a hero page is moving.
     */
    private final CustomSwipeRefreshLayout mItemsSwipeRefreshLayout;


    //ctors////////////////////////////////////////////////////////////////////////////////////////////
    public UnifiedCatalogAdapter(Context context, List<CatalogSection> items, ImageDownloader imageDownloader, TypefaceProvider typefaceProvider, SwipeRefreshLayout swipeRefreshLayout)
    {
        // Resource id 0 is passed because getView inflates its own layouts and never uses the
        // ArrayAdapter default one.
        super(context, 0, items);
        mContext = context;
        // This is the same list object ArrayAdapter was given, and updateSection mutates it
        // directly.
        mItems = items;
        mImageDownloader = imageDownloader;
        mRecyclerViewsScrollController = new RecyclerViewsScrollController();
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTypefaceProvider = typefaceProvider;
        // The refresh layout passed in must be a CustomSwipeRefreshLayout, or this cast throws
        // ClassCastException.
        mItemsSwipeRefreshLayout = (CustomSwipeRefreshLayout)swipeRefreshLayout;
    }


    //overridden methods///////////////////////////////////////////////////////////////////////////
    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public CatalogSection getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPES_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {


        View view = convertView;

        // A recycled convertView already carries its holder in the tag, so a row is created only
        // when none is given. Hero rows are excluded here and handled in the branch below.
        if (view == null && getItemViewType(position) != VIEW_TYPE_HERO_BANNER)
        {
            switch (getItemViewType(position))
            {
                case VIEW_TYPE_BANNER:
                    view = createBannerSectionView(position, parent, mInflater);
                    view.setTag(new BannerViewHolder(view));
                    break;
                case VIEW_TYPE_REGULAR:
                    view = createRegularSectionList(position, parent, mInflater);
                    view.setTag(new RegularViewHolder(view));
                    break;
                case VIEW_TYPE_REGULAR_EMPTY:
                    view = createEmptyRegularSection(parent, mInflater);
                    view.setTag(new EmptyRegularViewHolder(view));
                    break;
                case VIEW_TYPE_LARGE:
                    view = createRegularSectionList(position, parent, mInflater);
                    view.setTag(new RegularViewHolder(view));
                    break;
                case VIEW_TYPE_LARGE_EMPTY:
                    view = createEmptyRegularSection(parent, mInflater);
                    view.setTag(new EmptyRegularViewHolder(view));
                    break;
                case VIEW_TYPE_FEATURE_BANNER:
                    view = createFeatureBannerSectionView(position, parent, mInflater);
                    view.setTag(new BannerViewHolder(view));
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }
        else if (getItemViewType(position) == VIEW_TYPE_HERO_BANNER)
        {
            // Hero rows are inflated anew on every call, even when a convertView is offered, so
            // each bind gets a new ViewPager and a new indicator.
            view = createHeroBannerSectionView(position, parent, mInflater);
            view.setTag(new HeroBannerHolder(view));
        }

        // Binding runs for both new and recycled views and fills the row with the section now at
        // this position.
        switch (getItemViewType(position))
        {
            case VIEW_TYPE_BANNER:
                bindBannerSectionView(view, position);
                break;
            case VIEW_TYPE_REGULAR:
                bindRegularSection(view, position);
                break;
            case VIEW_TYPE_REGULAR_EMPTY:
                bindEmptyRegularSection(view, position);
                break;
            case VIEW_TYPE_LARGE:
                bindRegularSection(view, position);
                break;
            case VIEW_TYPE_LARGE_EMPTY:
                bindEmptyRegularSection(view, position);
                break;
            case VIEW_TYPE_HERO_BANNER:
                bindHeroBannerSectionView(view, position);
                break;
            case VIEW_TYPE_FEATURE_BANNER:
                bindFeatureBannerSectionView(view, position);
                break;
            default:
                throw new IllegalArgumentException();
        }

        return view;
    }

    @Override
    public int getItemViewType(int position)
    {
        CatalogSection section = getItem(position);
        int viewType;
        switch (section.getDisplayType())
        {
            case BANNER:
                viewType = VIEW_TYPE_BANNER;
                break;
            case REGULAR:
                // A regular section with a null or empty item list gets the title-only empty row.
                // LARGE sections are not checked and always get a list row.
                if (section.getItems() != null && !section.getItems().isEmpty())
                {
                    viewType = VIEW_TYPE_REGULAR;
                }
                else
                {
                    viewType = VIEW_TYPE_REGULAR_EMPTY;
                }
                break;
            case LARGE:
                viewType = VIEW_TYPE_LARGE;
                break;
            case BANNER_HERO:
                viewType = VIEW_TYPE_HERO_BANNER;
                break;
            case BANNER_FEATURE:
                viewType = VIEW_TYPE_FEATURE_BANNER;
                break;
            default:
                // Any other display type fails here, which makes getView throw for that position
                // as well.
                throw new IllegalArgumentException("Unsupported section type");
        }

        return viewType;
    }

    //utils///////////////////////////////////////////////////////////////////////////////////////
    private View createRegularSectionList(final int position, ViewGroup parent, LayoutInflater inflater)
    {

        View view = inflater.inflate(R.layout.unified_catalog_regular_section, parent, false);
        TextView tvTitle = (TextView)view.findViewById(R.id.title);
        tvTitle.setTypeface(mTypefaceProvider.get("font/Roboto-Regular.ttf"));
        ((TextView)view.findViewById(R.id.viewAll)).setTypeface(mTypefaceProvider.get("font/Roboto-Regular.ttf"));
        final RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.items);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The child adapter is built with the section present at creation time;
        // bindRegularSectionList later swaps in the items of whatever section the reused row
        // shows.
        RegularSectionListAdapter adapter = new RegularSectionListAdapter(getItem(position), mImageDownloader);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerViewItemClickListener(getContext(), adapter));

        return view;
    }

    private void bindRegularSection(View view, final int position)
    {
        final RegularViewHolder holder = (RegularViewHolder)view.getTag();
        final CatalogSection section = getItem(position);
        holder.tvTitle.setText(section.getTitle());
        // The show-all label is a format string filled with the section's total item count, not
        // the size of the loaded list.
        holder.tvViewAll.setText(String.format(view.getContext().getResources()
                .getString(R.string.unified_catalog_show_all_text), String.valueOf(section.getTotalItemCount())));
        // A new listener is set on every bind, so a recycled row opens the section it now shows
        // and logs the current position.
        holder.tvViewAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Requires the adapter's context to be an Activity.
                Activity activity = (Activity) mContext;
                LaunchHelper.showAllSectionItems(activity, section, true);
                CatalogEvent event = new CatalogEvent(CatalogEvent.EventTypeEnum.SHOW_ALL_ITEMS);
                event.populateShowAllProperties(section, position);
                MyITGroupAnalytics.getInstance(activity.getApplication(), activity).logEvent(event.getEventName(), event.getProperties());
            }
        });
        // Example: a total of 8 hides the link, while a total of 9 shows it.
        if (section.getTotalItemCount() <= GRID_SIZE)
        {
            holder.tvViewAll.setVisibility(View.GONE);
        }
        else
        {
            holder.tvViewAll.setVisibility(View.VISIBLE);
        }

        // learMore is null when the inflated layout has no learn_more view. Otherwise it is shown
        // only for favorite sections and hidden for all others, so a recycled row does not keep
        // the previous section's state.
        if(holder.learMore!= null && section.getCollectingType() == CatalogSection.CollectingType.FAVORITE)
        {
            holder.learMore.setVisibility(View.VISIBLE);

            holder.learMore.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Activity activity = (Activity) mContext;
                    LaunchHelper.showFavoritesLearMore(activity);

                }
            });
        }
        else if (holder.learMore != null)
        {
            holder.learMore.setVisibility(View.GONE);
        }

        bindRegularSectionList(holder, position);
    }

    private void bindRegularSectionList(RegularViewHolder holder, int position)
    {
        // The cast relies on createRegularSectionList having set a RegularSectionListAdapter on
        // this RecyclerView.
        RegularSectionListAdapter adapter = (RegularSectionListAdapter)holder.rvItems.getAdapter();
        adapter.setItems(getItem(position).getItems());
    }

    private View createHeroBannerSectionView(int position, ViewGroup parent, LayoutInflater inflater)
    {
        return inflater.inflate(R.layout.unified_catalog_hero_banner_section, parent, false);
    }

    private void bindHeroBannerSectionView(View view, final int position)
    {
        final ViewPager viewPager = (ViewPager)view.findViewById(R.id.viewPager);

        //set hero pager adapter

        HeroBannerSectionAdapter adapter = new HeroBannerSectionAdapter(mContext, getItem(position), mImageDownloader, (position==0));
        // The adapter just created receives, as its last argument, whether this hero section sits
        // at list position 0.
        viewPager.setAdapter(adapter);
        // One dot is created per hero item. This must run before the pager moves, because
        // setHeroPagerIndicator reads the dots back from the indicator's tag.
        createHeroViewPagerIndicator(view, getItem(position).getItems().size(), mContext);

        // Every touch on the pager calls delightUser; returning false leaves the touch to the
        // pager's own swipe handling.
        View.OnTouchListener heroTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                HeroBannerSectionAdapter adapter = (HeroBannerSectionAdapter)viewPager.getAdapter();
                adapter.delightUser(viewPager);
                return false;
            }
        };

        setHeroPagerIndicatorListener(view, mContext, mItemsSwipeRefreshLayout, heroTouchListener);

        // start in the middle of the pager so it can be swiped both ways
        HeroBannerHolder holder = (HeroBannerHolder)view.getTag();
        // Example: 3 items give a start page of 3 * 100 / 2 = 150, which the indicator wraps to
        // dot 0.
        holder.viewPager.setCurrentItem(getItem(position).getItems().size() * 100 / 2, false);

        adapter.delightUser(viewPager);

    }

    public static void createHeroViewPagerIndicator(View view, int heroCount, Context context)
    {
        LinearLayout viewPagerCountDots = (LinearLayout)view.findViewById(R.id.viewPagerCountDots);
        // Old dots are cleared first, so rebinding does not stack extra dots.
        viewPagerCountDots.removeAllViews();

        // Dots are shown only with two or more heroes; a single hero, or none, hides them.
        if (heroCount > 1){
            viewPagerCountDots.setVisibility(View.VISIBLE);
        }
        else{
            viewPagerCountDots.setVisibility(View.GONE);
        }

        // With a count of 0 this array is empty, and setHeroPagerIndicator returns after its reset
        // loop.
        ImageView[] indicatorDots = new ImageView[heroCount];

        for (int i = 0; i < heroCount; i++)
        {
            indicatorDots[i] = new ImageView(context);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are 4 pixels on each side, not dp.
            param.setMargins(4,0,4,0);

            viewPagerCountDots.addView(indicatorDots[i], param);
        }
        // The dot array is kept in the container's tag, where setHeroPagerIndicator reads it back.
        viewPagerCountDots.setTag(indicatorDots);

        setHeroPagerIndicator(view, context, 0);
    }

    public static void setHeroPagerIndicator(View view, Context context, int position)
    {
        LinearLayout viewPagerCountDots = (LinearLayout)view.findViewById(R.id.viewPagerCountDots);
        // createHeroViewPagerIndicator must already have run on this view, since the dot array
        // comes from the tag.
        ImageView[] indicatorDots = (ImageView[])viewPagerCountDots.getTag();
        for (int i = 0; i < indicatorDots.length; i++)
        {
            // Every dot is reset to unselected before the current one is marked.
            indicatorDots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.hero_banner_unselected_icon));
        }
        if (indicatorDots.length == 0)
        {
            return;
        }
        // the pager position runs past the dot count, wrap it around
        while (position >= indicatorDots.length){
            // For non-negative positions this gives the same result as position % length; for
            // example, 151 with 3 dots becomes 1.
            position = position-indicatorDots.length;
        }
        indicatorDots[position].setImageDrawable(context.getResources().getDrawable(R.drawable.hero_banner_selected_icon));
    }

    public static void setHeroPagerIndicatorListener(final View view, final Context context, final CustomSwipeRefreshLayout refreshLayout, View.OnTouchListener onTouchListener)
    {
        final ViewPager viewPager = (ViewPager)view.findViewById(R.id.viewPager);
        if (onTouchListener != null)
        {
            viewPager.setOnTouchListener(onTouchListener);
        }

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
        {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // While a page is moving, the pager's parent is told not to intercept touches, so
                // the enclosing list does not take over the horizontal drag.
                viewPager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageSelected(int position)
            {
                // The raw pager position is passed through, and setHeroPagerIndicator wraps it
                // onto the dot count.
                UnifiedCatalogAdapter.setHeroPagerIndicator(view, context, position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                if (refreshLayout != null)
                {
                    // Swipe-to-refresh is enabled only while the pager is idle, and is disabled
                    // during dragging and settling.
                    refreshLayout.enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
                }
            }
        };
        // The listener is added rather than set, so it joins any listeners already on the pager.
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void updateSection(CatalogSection section)
    {

        if (section == null)
        {
            return;
        }

        // A section with null or empty items is removed, matched by equals. If no such section is
        // listed, nothing is removed, but the list still redraws.
        if (CollectionUtils.isEmpty(section.getItems()))
        {
            mItems.remove(section);
            notifyDataSetChanged();
            return;
        }

        // in case of refresh when section is still available
        int updateIdx = mItems.indexOf(section);
        // indexOf matches by equals, so a refreshed section equal to a listed one replaces it at
        // the same place.
        if (updateIdx != -1)
        {
            mItems.set(updateIdx, section);
            notifyDataSetChanged();
        }
        else // new section is added, find out where to insert it
        {
            // Example: orders [5, 3, 1] plus a new 4 inserts at index 1. If no existing order is
            // lower, or the list is empty, the section is appended at the end.
            int insertIdx = mItems.size();
            for (int i = 0; i < mItems.size(); i++)
            {
                CatalogSection oldSection = mItems.get(i);
                // The strict comparison puts a new section after existing ones with the same order
                // number: orders [5, 4, 1] plus a new 4 lands at index 2.
                if (section.getOrderNumber() > oldSection.getOrderNumber())
                {
                    insertIdx = i;
                    break;
                }
            }
            mItems.add(insertIdx, section);
            notifyDataSetChanged();
        }
    }

    private View createFeatureBannerSectionView(int position, ViewGroup parent, LayoutInflater inflater)
    {
        View view = inflater.inflate(R.layout.unified_catalog_feature_banner_section, parent, false);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.items);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The child adapter starts with this section's items and is refreshed with the current
        // section's items on every bind.
        FeatureBannerSectionAdapter adapter = new FeatureBannerSectionAdapter(getItem(position).getItems(), mImageDownloader, getItem(position));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerViewItemClickListener(getContext(), adapter));

        return view;
    }

    private View createBannerSectionView(int position, ViewGroup parent, LayoutInflater inflater)
    {

        View view = inflater.inflate(R.layout.unified_catalog_banner_section, parent, false);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.items);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Banner rows get a horizontal RecyclerView whose adapter starts with the section's items;
        // bindBannerSectionView replaces them on each bind.
        BannerSectionAdapter adapter = new BannerSectionAdapter(getItem(position).getItems(), mImageDownloader);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerViewItemClickListener(getContext(), adapter));

        return view;
    }

    private void bindFeatureBannerSectionView(View view, int position)
    {
        BannerViewHolder holder = (BannerViewHolder)view.getTag();
        FeatureBannerSectionAdapter adapter = (FeatureBannerSectionAdapter)holder.rvItems.getAdapter();
        // The shared controller receives this row's RecyclerView and section id before the items
        // are swapped.
        mRecyclerViewsScrollController.syncScrollPosition(holder.rvItems, mItems.get(position).getId());
        adapter.setItems(getItem(position).getItems());
    }

    private void bindBannerSectionView(View view, int position)
    {

        BannerViewHolder holder = (BannerViewHolder)view.getTag();
        // The cast relies on createBannerSectionView having set a BannerSectionAdapter on this
        // RecyclerView.
        BannerSectionAdapter adapter = (BannerSectionAdapter)holder.rvItems.getAdapter();
        mRecyclerViewsScrollController.syncScrollPosition(holder.rvItems, mItems.get(position).getId());
        adapter.setItems(getItem(position).getItems());
    }

    private View createEmptyRegularSection(ViewGroup parent, LayoutInflater inflater)
    {
        return inflater.inflate(R.layout.unified_catalog_empty_regular_section, parent, false);
    }

    private void bindEmptyRegularSection(View view, int position)
    {
        EmptyRegularViewHolder holder = (EmptyRegularViewHolder)view.getTag();
        CatalogSection section = getItem(position);
        // Empty rows show only the section title.
        holder.tvTitle.setText(section.getTitle());
    }

    //holders///////////////////////////////////////////////////////////////////////////////////////////////
    static class BannerViewHolder
    {
        /**
         * This holder is shared by banner and feature banner rows; each bind method casts the
         * adapter to the type its matching create method set.
         */
        private RecyclerView rvItems;

        private BannerViewHolder(View view)
        {
            rvItems = (RecyclerView)view.findViewById(R.id.items);
        }
    }

    static class HeroBannerHolder
    {
        /**
         * Read back from the view's tag during hero binding to jump to the start page.
         */
        private ViewPager viewPager;
        public HeroBannerHolder(View view)
        {
            viewPager = (ViewPager)view.findViewById(R.id.viewPager);
        }
    }

    static class RegularViewHolder
    {
        public TextView tvTitle;
        public TextView tvViewAll;
        public RecyclerView rvItems;
        /**
         * Null when the row layout has no learn_more view, which bindRegularSection checks before
         * using it.
         */
        public TextView learMore;

        public RegularViewHolder(View view)
        {
            tvTitle = (TextView)view.findViewById(R.id.title);
            tvViewAll = (TextView)view.findViewById(R.id.viewAll);
            rvItems = (RecyclerView)view.findViewById(R.id.items);
            learMore = (TextView)view.findViewById(R.id.learn_more);
        }
    }

    static class EmptyRegularViewHolder
    {
        public TextView tvTitle;

        public EmptyRegularViewHolder(View view)
        {
            tvTitle = (TextView)view.findViewById(R.id.title);
        }
    }

}
