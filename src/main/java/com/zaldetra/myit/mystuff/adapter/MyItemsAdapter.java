/*
 * Turns a list of MyStuff buckets into one flat RecyclerView list with a filter row first, then a
 * header row per bucket followed by that bucket's item rows. getWrapperFromMyStuff builds the row
 * list, and getItemViewType and onBindViewHolder route each position to a header, row or filter
 * binder. The StickyHeaderInterface methods reuse that list to find and draw the pinned header for
 * any position. Header titles get styled only after layout, and the results are cached by position
 * in mVisibleTitles; update clears that cache whenever the list is rebuilt. Taps on filters, rows,
 * actions and "see all" are forwarded to the IMyStuffFragment callback.
 */
package com.zaldetra.myit.mystuff.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.mystuff.MyItemsHelper;
import com.zaldetra.myit.mystuff.data.MyItemsHolderType;
import com.zaldetra.myit.mystuff.data.MyItemsRowWrapper;
import com.zaldetra.myit.mystuff.interfaces.IMyStuffFragment;
import com.zaldetra.myit.spice.model.mystuff.MyStuff;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.stickyheader.StickyHeaderInterface;
import com.zaldetra.myit.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class MyItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderInterface {
    private final static String TAG = "MyItemsAdapter";

    private Context mContext;
    private List<MyItemsRowWrapper> mMyStuffWrapperList;
    private ImageDownloader mImageDownloader;
    /**
     * Styled header titles keyed by adapter position, filled by addBucketSizeText after a header
     * has been laid out; the sticky header reads the same entries, and update clears them because
     * positions change.
     */
    private SparseArray<SpannableStringBuilder> mVisibleTitles;
    private IMyStuffFragment mCallback;
    /**
     * The see-all view of the most recently bound sticky header, kept so enableSeeAllTextView can
     * re-enable it after a tap disabled it.
     */
    private TextView seeAllTextView;


    public MyItemsAdapter(Context context, List<MyStuff> myStuffList, ImageDownloader imageDownloader,
                          IMyStuffFragment iMyStuffFragment){
        mContext = context;
        mImageDownloader = imageDownloader;
        // getWrapperFromMyStuff is overridable, so a subclass's version runs here during
        // construction.
        mMyStuffWrapperList = getWrapperFromMyStuff(myStuffList);
        mCallback = iMyStuffFragment;
        mVisibleTitles = new SparseArray<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null if the view type maps to none of the three cases.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;

        switch (MyItemsHolderType.getHolderType(viewType)) {
            case HEADER:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mystuff_row_header, parent, false);
                viewHolder = new HeaderHolder(itemView);
                break;
            case ROW:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mystuff_row_item, parent, false);
                viewHolder = new RowHolder(itemView);
                break;
            case FILTER:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_search_filter, parent, false);
                viewHolder = new FilterHolder(itemView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (mMyStuffWrapperList.get(position).getHolderType()) {
            case HEADER:
                bindHeaderHolder(holder, position);
                break;
            case ROW:
                bindRowHolder(holder, position);
                break;
            case FILTER:
                bindFilterHolder(holder);
                break;
            default:
                Log.e(TAG, "Found unsupported View Holder");
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        MyItemsHolderType type = mMyStuffWrapperList.get(position).getHolderType();
        return type.getHolderTypeInt();
    }

    @Override
    public int getItemCount() {
        return mMyStuffWrapperList.size();
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        int headerPosition = itemPosition;
        // Walks back from the item until a header is found; for example the filter row at 0 has
        // nothing before it, so the loop stops at -1 and the caller hides the sticky header.
        while (!isHeader(headerPosition)) {
            headerPosition--;
            if (headerPosition < 0) {
                break;
            }
        }
        return headerPosition;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // A negative position means no header precedes the item, so the pinned header is hidden
        // instead of bound.
        if (headerPosition < 0) {
            header.setVisibility(View.GONE);
            return;
        } else {
            header.setVisibility(View.VISIBLE);
        }
        // An empty listener makes the pinned header clickable, so it consumes taps instead of
        // letting them fall through to the rows beneath it.
        header.setOnClickListener(v -> {});
        MyStuff myStuff = mMyStuffWrapperList.get(headerPosition).getMyStuff();
        if (myStuff == null) {
            // doesn't have this data yet.
            return;
        }

        // initialize layout view for Next level Header
        header.setBackground(mContext.getDrawable(R.drawable.bottom_line_background));

        TextView titleTextView = (TextView) header.findViewById(R.id.bucketTitleTextView);
        // Uses only the cached styled title; if the list row for this header has not been laid out
        // yet, the entry is null and the title is hidden.
        setSpannableText(titleTextView, mVisibleTitles.get(headerPosition));

        setupSeeAllViews(header, myStuff);
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // Guards the -1 that getHeaderPositionForItem can reach.
        if (itemPosition < 0) {
            return false;
        }
        return mMyStuffWrapperList.get(itemPosition).getHolderType() == MyItemsHolderType.HEADER;
    }


    private void bindRowHolder(RecyclerView.ViewHolder holder, int position) {
        CatalogSectionItem catalogSectionItem = mMyStuffWrapperList.get(position).getCatalogSectionItem();
        RowHolder rowHolder = (RowHolder) holder;

        //Hide optional views before binding
        rowHolder.mStatusImageView.setVisibility(View.GONE);
        rowHolder.mDescriptionTextView.setVisibility(View.GONE);

        setText(rowHolder.mRowTitleTextView, catalogSectionItem.getLabel());

        MyItemsHelper.setStatus(rowHolder, catalogSectionItem.getStatus());

        setText(rowHolder.mDescriptionTextView, catalogSectionItem.getDescription());

        if (catalogSectionItem.getImageUrl() != null) {
            // set the row image
            mImageDownloader.load(catalogSectionItem.getImageUrl(), rowHolder.mImageVIew,
                    R.color.unified_catalog_placeholder_gray, R.drawable.placeholder_cloud_80);
        }

        // Items whose source type name is "SA", in any letter case, get the teal title; all others
        // get the normal text color, which also resets a recycled row.
        if (catalogSectionItem.getSourceType() != null &&
                catalogSectionItem.getSourceType().name().equalsIgnoreCase("SA")){
            rowHolder.mRowTitleTextView.setTextColor(ContextCompat.getColor(rowHolder.mRowTitleTextView.getContext(), R.color.bmc_teal));
        }
        else {
            rowHolder.mRowTitleTextView.setTextColor(ContextCompat.getColor(rowHolder.mRowTitleTextView.getContext(), R.color.my_stuff_text_color));
        }

        initializeContainerListener(rowHolder, catalogSectionItem);
        initializeDayTwoActionListener(rowHolder, catalogSectionItem);
    }

    private void bindFilterHolder(RecyclerView.ViewHolder holder) {
        FilterHolder filterHolder = (FilterHolder) holder;

        filterHolder.mFilterSelectedTextView.setText(mCallback.getCurrentFilterString());
        filterHolder.mCategoryContainer.setOnClickListener(v -> mCallback.onCategoryPressed());
    }

    private void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {
        MyStuff myStuff = mMyStuffWrapperList.get(position).getMyStuff();
        HeaderHolder headerHolder = (HeaderHolder) holder;

        // The count text is formatted separately so addBucketSizeText knows its exact length and
        // can recolor just that suffix.
        String formatString = mContext.getString(R.string.my_stuff_value_with_brackets);

        TextView titleTextView = headerHolder.mBucketTitleTextView;
        // A cached styled title is reused directly, so the layout pass and trimming run only on
        // the first bind after each update.
        if (mVisibleTitles.get(position) != null) {
            setSpannableText(titleTextView, mVisibleTitles.get(position));
        }
        else {
            String bucketSizeString =
                    String.format(formatString, String.valueOf(myStuff.getTotalItemCount()));
            setText(titleTextView, myStuff.getTitle() + " " + bucketSizeString);

            // Must come after the plain text is set, because the layout listener works on the text
            // as laid out.
            addBucketSizeText(position, titleTextView, bucketSizeString);
        }
        setupSeeAllViews(headerHolder.mChevronImageView, headerHolder.mSeeAllTextView, myStuff);
    }

    private void setText(TextView view, String text) {
        if (text != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void setSpannableText(TextView view, SpannableStringBuilder text) {
        if (text != null) {
            view.setText(text, TextView.BufferType.SPANNABLE);
            view.setVisibility(View.VISIBLE);
        }
        else {
            view.setVisibility(View.GONE);
        }
        view.invalidate();
    }

    private void addBucketSizeText(final int headerPosition,
                                          final TextView textView,
                                          final String bucketSizeText) {

        // The Layout and its ellipsis data exist only after a layout pass, so the work waits for
        // the next global layout.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed immediately so the styling runs once per bind and setting the new text
                // does not trigger it again.
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //get lastlinenum
                int lastLineNumber = textView.getMaxLines() - 1;
                Layout textViewLayout = textView.getLayout();

                if (textViewLayout != null) {

                    //if the last line has ellipsis
                    if (textViewLayout.getEllipsisCount(lastLineNumber) > 0) {
                        // Converts the ellipsis offset within the last line into an offset in the
                        // whole text.
                        int ellipsisStart = textViewLayout.getLineStart(lastLineNumber)
                                + textViewLayout.getEllipsisStart(lastLineNumber);

                        SpannableStringBuilder newString = new SpannableStringBuilder();
                        // Keeps the text up to the ellipsis minus the count's length and five more
                        // characters, then adds an ellipsis and space; for example an ellipsis at
                        // 40 with count text "(12)" keeps 40-5-4=31 characters. Math.max stops the
                        // end from going negative on very short lines.
                        newString.append(
                                textView.getText().toString().substring(0,
                                        Math.max(0, ellipsisStart - 5 - bucketSizeText.length())) + "\u2026 ");

                        SpannableString ss2 =  new SpannableString(bucketSizeText);
                        // Only the count part gets the bucket-size color; the flags of 0 leave the
                        // span's edge behavior at the default.
                        ss2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                                R.color.my_stuff_bucket_size_color)),
                                0,
                                bucketSizeText.length(),
                                0);
                        newString.append(ss2);

                        mVisibleTitles.put(headerPosition, newString);

                        setSpannableText(textView, newString);

                    } else {
                        // Nothing was cut, so the count is simply peeled off the end and re-added
                        // in color; for example "Apps (12)" with count "(12)" becomes "Apps " plus
                        // the colored "(12)".
                        SpannableStringBuilder newString = new SpannableStringBuilder();

                        String stringWithEllipsis = textView.getText().toString();
                        newString.append(
                                stringWithEllipsis.substring(0,
                                        (stringWithEllipsis.length() - bucketSizeText.length())));

                        SpannableString ss2 =  new SpannableString(bucketSizeText);
                        ss2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                                R.color.my_stuff_bucket_size_color)),
                                0,
                                bucketSizeText.length(),
                                0);
                        newString.append(ss2);
                        mVisibleTitles.put(headerPosition, newString);
                        setSpannableText(textView, newString);
                    }
                }
            }
        });
    }

    /**
     * Version used by list header holders, which already hold their views; it sets no enable or
     * disable handling, unlike the sticky-header version below.
     */
    private void setupSeeAllViews(ImageView chevronImageView, TextView seeAllTextView, MyStuff myStuff) {

        int tintColor = ContextCompat.getColor(chevronImageView.getContext(), R.color.my_stuff_action_color);
        chevronImageView.setColorFilter(tintColor);

        // Buckets with source type "SA" never show see-all; others show it only when more items
        // exist than the bucket shows, for example a total of 12 with bucket size "5".
        boolean showAll = myStuff.getSourceType().equalsIgnoreCase("SA");

        // Integer.valueOf throws NumberFormatException if the bucket size string is not a whole
        // number.
        if (showAll || myStuff.getTotalItemCount() <= Integer.valueOf(myStuff.getBucketSize())) {
            // set seeAll views as gone
            seeAllTextView.setVisibility(View.GONE);
            chevronImageView.setVisibility(View.GONE);
        }
        else {
            seeAllTextView.setTextColor(tintColor);
            seeAllTextView.setVisibility(View.VISIBLE);
            chevronImageView.setVisibility(View.VISIBLE);
            seeAllTextView.setOnClickListener(v -> mCallback.onSeeAllPressed(myStuff));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSeeAllViews(View view, MyStuff myStuff) {
        ImageView chevronImageView = (ImageView) view.findViewById(R.id.chevronImageView);
        // Stores the pinned header's view in the field so enableSeeAllTextView can reach it later.
        seeAllTextView = (TextView) view.findViewById(R.id.seeAllTextView);

        // Re-enabled on every bind, since a previous tap may have left it disabled.
        seeAllTextView.setEnabled(true);

        int tintColor = ContextCompat.getColor(chevronImageView.getContext(), R.color.my_stuff_action_color);
        chevronImageView.setColorFilter(tintColor);

        boolean showAll = myStuff.getSourceType().equalsIgnoreCase("SA");

        if (showAll || myStuff.getTotalItemCount() <= Integer.valueOf(myStuff.getBucketSize())) {
            // set seeAll views as gone
            seeAllTextView.setVisibility(View.GONE);
            chevronImageView.setVisibility(View.GONE);
        }
        else {
            seeAllTextView.setTextColor(tintColor);
            seeAllTextView.setVisibility(View.VISIBLE);
            chevronImageView.setVisibility(View.VISIBLE);
            // Disabling before the callback blocks repeat taps until enableSeeAllTextView is
            // called.
            seeAllTextView.setOnClickListener( v -> {
                seeAllTextView.setEnabled(false);
                mCallback.onSeeAllPressed(myStuff);
            });
            // Firing the click on ACTION_DOWN and returning true for every event makes the action
            // run on press and consumes the whole gesture, so it does not reach views behind the
            // header.
            seeAllTextView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    seeAllTextView.setEnabled(false);
                    seeAllTextView.performClick();
                }
                return true;
            });
            view.invalidate();
        }
    }

    private void initializeContainerListener(RowHolder rowHolder, final CatalogSectionItem catalogSectionItem) {
        // Passes the tapped view along so the callback can position or animate relative to it.
        rowHolder.mRootLayout.setOnClickListener(v -> mCallback.onRowItemPressed(catalogSectionItem, v));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initializeDayTwoActionListener(RowHolder rowHolder, final CatalogSectionItem catalogSectionItem) {
        // The action container is shown only for items that have actions, and hidden otherwise so
        // a recycled row does not keep a stale one.
        if (catalogSectionItem.hasActions()){
            rowHolder.mRightImageContainer.setVisibility(View.VISIBLE);
            rowHolder.mRightImageContainer
                    .setOnClickListener(v -> mCallback.onDayTwoActionPressed(rowHolder, catalogSectionItem));
            // As with see-all, the click fires on press and every touch event is consumed by the
            // container.
            rowHolder.mRightImageContainer.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    rowHolder.mRightImageContainer.performClick();
                }
                return true;
            });
        }
        else{
            rowHolder.mRightImageContainer.setVisibility(View.GONE);
        }
    }

    protected List<MyItemsRowWrapper> getWrapperFromMyStuff(List<MyStuff> myStuffList) {
        List<MyItemsRowWrapper> wrapperList = new ArrayList<>();

        // Initialized with Filter, which is the first row in Buckets
        wrapperList.add(new MyItemsRowWrapper(MyItemsHolderType.FILTER));

        for (MyStuff myStuff : myStuffList) {
            // Empty buckets are skipped entirely, without a header.
            if (myStuff.getItems().size() > 0) {
                // only add header if source type does not equal SA
                if (!myStuff.getSourceType().equalsIgnoreCase("SA")) {
                    wrapperList.add(new MyItemsRowWrapper(myStuff));
                }
                for (CatalogSectionItem catalogSectionItem : myStuff.getItems()) {
                    wrapperList.add(new MyItemsRowWrapper(catalogSectionItem));
                }
            }
        }

        return wrapperList;
    }

    /**
     * Rebuilds the rows and drops cached titles but does not notify the RecyclerView; the caller
     * must do that for the views to refresh.
     */
    public void update(List<MyStuff> myStuffList) {
        mVisibleTitles.clear();
        mMyStuffWrapperList = getWrapperFromMyStuff(myStuffList);
    }

    public class RowHolder extends RecyclerView.ViewHolder {
        RelativeLayout mRootLayout;
        TextView mRowTitleTextView;
        /**
         * These status views are public, unlike the others, so they can be reached from outside
         * the adapter.
         */
        public TextView mStatusTextView;
        TextView mDescriptionTextView;
        public ImageView mStatusImageView;
        ImageView mImageVIew;
        ImageView mMoreOptionsImageView;
        LinearLayout mRightImageContainer;

        public ProgressBar mProgressView;

        RowHolder(View itemView) {
            super(itemView);
            mRootLayout = (RelativeLayout) itemView.findViewById(R.id.root);
            mRowTitleTextView = (TextView) itemView.findViewById(R.id.rowTitleTextView);
            mStatusTextView = (TextView) itemView.findViewById(R.id.statusTextView);
            mDescriptionTextView = (TextView) itemView.findViewById(R.id.descriptionTextView);
            mStatusImageView = (ImageView) itemView.findViewById(R.id.statusImageView);
            mImageVIew = (ImageView) itemView.findViewById(R.id.imageView);
            mMoreOptionsImageView = (ImageView) itemView.findViewById(R.id.moreOptionsImageView);
            mProgressView = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            mRightImageContainer = (LinearLayout) itemView.findViewById(R.id.rightDrawableIcon);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        TextView mBucketTitleTextView;
        TextView mSeeAllTextView;
        ImageView mChevronImageView;

        HeaderHolder(View itemView) {
            super(itemView);
            mBucketTitleTextView = (TextView) itemView.findViewById(R.id.bucketTitleTextView);
            mSeeAllTextView = (TextView) itemView.findViewById(R.id.seeAllTextView);
            mChevronImageView = (ImageView) itemView.findViewById(R.id.chevronImageView);
        }
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        LinearLayout mCategoryContainer;
        TextView mFilterTextView;
        TextView mFilterSelectedTextView;

        FilterHolder(View itemView) {
            super(itemView);
            mCategoryContainer = (LinearLayout) itemView.findViewById(R.id.categoryContainer);
            mFilterTextView = (TextView) itemView.findViewById(R.id.filterTextVIew);
            mFilterSelectedTextView = (TextView) itemView.findViewById(R.id.filterSelectedTextVIew);
        }
    }

    /**
     * Safe to call before any sticky header has been bound, as the field is then still null.
     */
    public void enableSeeAllTextView() {
        if (seeAllTextView!= null){
            seeAllTextView.setEnabled(true);
        }
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.mystuff_row_header;
    }
}
