/*
 * Feeds an expandable list with questionnaire pages: each Page is a group with a title header, and
 * its children are one view per PageItem followed by one extra row holding the Previous and Next
 * buttons. Each item view comes from a ViewBuilder picked by the item's type and bound against the
 * fragment. Two fixed page ids replace a page's content with one shared summary view or
 * unavailable view. Each page's Next button is remembered, so refreshNextButtons and update can
 * re-enable buttons as answers change without rebuilding the whole list. setFragment, setCallback
 * and setRequestId supply fields that builders and click listeners read when views are built or
 * clicked.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.Page;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItemTypeEnum;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.AttachmentBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.CheckBoxBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.DateFieldBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.DateTimeFieldBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.DescriptionBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.DropdownBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.LookUpBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.PasswordBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.RadioButtonsBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.SectionBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.SwitchBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.TextAreaBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.TextFieldBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.TimeFieldBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders.ViewBuilder;
import com.zaldetra.myit.unifiedcatalog.questionnaire.view.RequestSummaryView;
import com.zaldetra.myit.unifiedcatalog.questionnaire.view.UnavailableView;
import org.springframework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionsAdapter extends BaseExpandableListAdapter {
    /**
     * Starts as an empty list so the count methods work before setModel is called.
     */
    private List<Page> mModel = new ArrayList<>();
    private ConditionalQuestionFragment mFragment;
    private String mRequestId;

    private QuestionCallback mCallback;

    /**
     * getGroupCount never reports fewer groups than this, so a buttons row can still be shown for
     * an empty model.
     */
    private static final int MIN_GROUPS_COUNT = 1;
    /**
     * The one extra child that each page gets for its navigation buttons row.
     */
    private static final int BUTTONS_ITEM = 1;

    /**
     * Both cart flags are set from outside and only read in getButtonsView to choose the button
     * labels and visibility.
     */
    private boolean mIsLastItemInCart;
    private boolean mIsFirstItemInCart;

    /**
     * The unavailable and summary views are created lazily once and returned for every bind, so
     * they keep their state across list refreshes.
     */
    private UnavailableView mUnavailableView;
    private RequestSummaryView mRequestSummaryView;

    private View.OnClickListener mNextClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the group position that getButtonsView stored on the button; mCallback
            // must have been set through setCallback before any click.
            final int itemIndex = (int)v.getTag();
            mCallback.onNextPressed(itemIndex);
        }
    };

    /**
     * Holds at most one Next button per group position, tagged with that position, so
     * refreshNextButtons can update them in place.
     */
    private List<Button> mNextButtonList;

    private View.OnClickListener mPreviousClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int itemIndex = (int)v.getTag();
            mCallback.onPrevPressed(itemIndex);
        }
    };

    QuestionsAdapter(){
    }

    @Override
    public int getGroupCount() {
        // An empty model still yields one group, e.g. size 0 gives 1 and size 3 gives 3.
        return Math.max(mModel.size(), MIN_GROUPS_COUNT);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With no pages the single child at index 0 is the last child, so getChildView renders it
        // as the buttons row.
        if(mModel.size() == 0){
            return 1;
        }

        if(groupPosition >= 0 && groupPosition < mModel.size()){
            // A page with 3 items has 4 children, and index 3 is the buttons row; getChild returns
            // null for that index.
            return mModel.get(groupPosition).getPageItems().size() + BUTTONS_ITEM;
        }
        // Out-of-range positions still report one child, which becomes a buttons row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if(mModel.size() == 0){
            return null;
        }

        if(groupPosition >= 0 && groupPosition < mModel.size()){
            return mModel.get(groupPosition);
        }

        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for a missing page, a page without items, or the buttons row position past
        // the last item.
        Page page = (Page)getGroup(groupPosition);
        if(page == null || CollectionUtils.isEmpty(page.getPageItems())){
            return null;
        }

        List<PageItem> pageItems = page.getPageItems();
        if(childPosition >= 0 && childPosition < pageItems.size()){
            return pageItems.get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child's id depends only on its index within its page.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        if(convertView == null){
            // A recycled header view is reused as is; its visibility and background are reset
            // below.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conditional_question_page_header, parent, false);
        } else {
            view = convertView;
        }
        Page page = (Page)getGroup(groupPosition);
        // When the model is empty the placeholder group has no page, so the header is returned
        // without being filled in.
        if(page == null){
            return view;
        }

        // A page without a title shows no header at all.
        if(page.getTitle() == null){
            view.setVisibility(View.GONE);
            return view;
        }
        view.setVisibility(View.VISIBLE);

        ImageView plus = (ImageView)view.findViewById(R.id.plus_sign);
        // The plus sign shows only while the page is collapsed.
        plus.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

        TextView titleTextView = (TextView)view.findViewById(R.id.titleTextView);
        titleTextView.setText(page.getTitle());

        // Only the last page, and only while collapsed, gets the bottom-line background that
        // closes the list.
        if (groupPosition == getGroupCount() - 1 && !isExpanded) {
            view.setBackground(parent.getContext().getDrawable(R.drawable.bottom_line_background));
        } else {
            view.setBackground(parent.getContext().getDrawable(R.drawable.sbe_questionnaire_header_bg));
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The last child of every page holds the navigation buttons
        if(isLastChild) {
            return getButtonsView(parent, groupPosition);
        }

        Page page = (Page)getGroup(groupPosition);
        // The summary view is built once and passed to the fragment to fill in; every later bind
        // of this page returns the same instance.
        if(page != null && page.getId().equals("RequestSummary456")){
            if (mRequestSummaryView == null) {
                mRequestSummaryView = new RequestSummaryView(parent.getContext());
                mFragment.setupRequestSummary(mRequestSummaryView);
            }
            return mRequestSummaryView;
        }
        if (page != null && page.getId().equals("UnavailablePage987")) {
            if (mUnavailableView == null) {
                mUnavailableView = new UnavailableView(parent.getContext());
                mUnavailableView.setType(0);
            }
            return mUnavailableView;
        }

        // A null item can only occur here for a page with no items, since the buttons row was
        // handled above.
        PageItem pageItem = (PageItem)getChild(groupPosition, childPosition);
        if(pageItem == null){
            return null;
        }

        // A new builder and a new view are created on every call; convertView is not reused for
        // question rows.
        ViewBuilder builder = builderForType(pageItem.getType().ordinal());
        final View view = builder.create(parent);
        builder.bind(view, pageItem, mFragment);
        // The item id is stored as the view's tag so the row can be matched back to its PageItem.
        view.setTag(pageItem.getId());

        return view;
    }

    /**
     * Re-evaluates each remembered Next button against the current answers of its page; buttons
     * whose tag is not an Integer are skipped.
     */
    public void refreshNextButtons() {
        if(!CollectionUtils.isEmpty(mNextButtonList)){
            for(Button button : mNextButtonList){
                if(button.getTag() instanceof Integer) {
                    button.setEnabled(isAllQuestionAnsweredAndValidated((int)button.getTag()));
                }
            }
        }
    }
    /**
     * Inflates a fresh buttons row each time, labels it for the page's place in the questionnaire
     * and the cart, and registers its Next button.
     */
    private View getButtonsView(final ViewGroup parent, final int groupPosition){
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.conditional_question_buttons, parent, false);
        boolean firstItem = groupPosition == 0;
        boolean lastItem = groupPosition == getGroupCount() - 1;

        Button prev = (Button)view.findViewById(R.id.previousButton);
        final Button nextButton = (Button)view.findViewById(R.id.nextButton);
        prev.setOnClickListener(mPreviousClickListener);
        prev.setTag(groupPosition);
        prev.setVisibility(View.VISIBLE);

        // On the first page, Previous is hidden when this is the first cart item (INVISIBLE keeps
        // its layout space) and otherwise reads as going to the previous item.
        if (firstItem) {
            if (mIsFirstItemInCart) {
                prev.setVisibility(View.INVISIBLE);
            } else {
                prev.setText(parent.getContext().getText(R.string.conditional_questions_prev_item));
            }
        } else {
            prev.setText(parent.getContext().getText(R.string.conditional_questions_previous));
        }
        // On the last page, Next either completes the request when this is the last cart item or
        // moves to the next item.
        if(lastItem) {
            if (mIsLastItemInCart) {
                nextButton.setText(parent.getContext().getText(R.string.conditional_questions_complete_request));
            } else {
                nextButton.setText(parent.getContext().getText(R.string.conditional_questions_next_item));
            }
        } else {
            nextButton.setText(parent.getContext().getText(R.string.conditional_questions_next));
        }

        // Next starts disabled while the page has a validation error or an unanswered required
        // item.
        nextButton.setEnabled(isAllQuestionAnsweredAndValidated(groupPosition));
        nextButton.setTag(groupPosition);
        nextButton.setOnClickListener(mNextClickListener);
        if(mNextButtonList == null){
            mNextButtonList = new ArrayList<>();
        }
        nextButton.setTag(groupPosition);
        // Walks backwards so removals do not shift unvisited indexes; any older button for the
        // same page is dropped before the new one is added.
        for (int i = mNextButtonList.size() - 1; i >= 0; i--) {
            if (Integer.valueOf(groupPosition).equals(mNextButtonList.get(i).getTag())) {
                mNextButtonList.remove(i);
            }
        }
        mNextButtonList.add(nextButton);

        return view;
    }

    public void setFragment(ConditionalQuestionFragment mFragment) {
        this.mFragment = mFragment;
    }

    public void setCallback(QuestionCallback callback){
        this.mCallback = callback;
    }

    /**
     * Maps the item type ordinal to a builder; DROPDOWN and MULTI_SELECT_DROPDOWN share one
     * builder, and any type not listed, TEXT_FIELD included, falls back to TextFieldBuilder. Date
     * and attachment builders get the fragment and the lookup builder gets the request id.
     */
    private ViewBuilder builderForType(int type){
        if(type == PageItemTypeEnum.PASSWORD_FIELD.ordinal()){
            return new PasswordBuilder();
        }else if(type == PageItemTypeEnum.TEXT_AREA.ordinal()){
            return new TextAreaBuilder();
        }else if(type == PageItemTypeEnum.RADIOBUTTONS.ordinal()){
            return new RadioButtonsBuilder();
        }else if(type == PageItemTypeEnum.DROPDOWN.ordinal() || type == PageItemTypeEnum.MULTI_SELECT_DROPDOWN.ordinal()){
            return new DropdownBuilder();
        } else if (type == PageItemTypeEnum.YES_NO.ordinal()) {
            return new SwitchBuilder();
        } else if (type == PageItemTypeEnum.CHECKBOX.ordinal()) {
            return new CheckBoxBuilder();
        } else if (type == PageItemTypeEnum.DATE_FIELD.ordinal()) {
            return new DateFieldBuilder(mFragment);
        } else if (type == PageItemTypeEnum.TIME_FIELD.ordinal()) {
            return new TimeFieldBuilder();
        } else if (type == PageItemTypeEnum.DATE_TIME_FIELD.ordinal()) {
            return new DateTimeFieldBuilder();
        } else if (type == PageItemTypeEnum.LOOKUP.ordinal()) {
            return new LookUpBuilder(mRequestId);
        } else if (type == PageItemTypeEnum.FILE_ATTACHMENT_QUESTIONS.ordinal()) {
            return new AttachmentBuilder(mFragment);
        } else if (type == PageItemTypeEnum.DESCRIPTION_WIDGET.ordinal()) {
            return new DescriptionBuilder();
        } else if (type == PageItemTypeEnum.SECTION_WIDGET.ordinal()) {
            return new SectionBuilder();
        } else {
            return new TextFieldBuilder();
        }
    }

    /**
     * A page with no items passes. Any item with a non-empty error description fails the page. A
     * required item passes only if its first entry in getDefaultAnswers is non-empty, or, when
     * that list is empty, if getDefaultAnswer is non-empty; e.g. a required item with answers [""]
     * fails even when getDefaultAnswer is set.
     */
    private boolean isAllQuestionAnsweredAndValidated(int groupPosition) {
        Page page = (Page)getGroup(groupPosition);
        if (page == null || CollectionUtils.isEmpty(page.getPageItems())) {
            return true;
        }
        for (PageItem item : page.getPageItems()) {
            if (!TextUtils.isEmpty(item.getErrorDescription())){
                return false;
            }

            if (item.isRequired()) {
                if (CollectionUtils.isEmpty(item.getDefaultAnswers())) {
                    if (TextUtils.isEmpty(item.getDefaultAnswer())) {
                        return false;
                    }
                } else if (TextUtils.isEmpty(item.getDefaultAnswers().get(0))) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setModel(List<Page> model) {
        // The list is stored by reference and notifyDataSetChanged rebuilds every group and child
        // view.
        this.mModel = model;
        notifyDataSetChanged();
    }

    public void setRequestId(String requestId) {
        this.mRequestId = requestId;
    }

    /**
     * For the three text-entry types only the Next buttons are re-evaluated, so the rows are not
     * rebuilt while text is being typed; any other type triggers a full rebuild.
     */
    public void update(PageItem item){
        if(item.getType() == PageItemTypeEnum.PASSWORD_FIELD ||
                item.getType() == PageItemTypeEnum.TEXT_AREA ||
                item.getType() == PageItemTypeEnum.TEXT_FIELD){
            refreshNextButtons();
        }else{
            notifyDataSetChanged();
        }

    }

    /**
     * Read by getButtonsView when a buttons row is next built.
     */
    public void setLastItemInCart(boolean b){
        mIsLastItemInCart = b;
    }

    /**
     * Read by getButtonsView when a buttons row is next built.
     */
    public void setFirstItemInCart(boolean b){
        mIsFirstItemInCart = b;
    }

}
