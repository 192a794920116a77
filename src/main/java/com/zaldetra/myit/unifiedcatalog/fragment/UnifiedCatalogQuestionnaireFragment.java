/*
 * Hosts one child question fragment for a shopping-cart item's questionnaire and relays its page
 * navigation to a parent handler. newInstance packs the response, the cart position flags, request
 * details and ids into arguments. onCreate reads them back, and onViewCreated adds a single
 * ConditionalQuestionFragment tagged with the questionnaire id, or "0" when there is no
 * questionnaire or no pages. The child reports Next and Prev through QuestionCallback. This
 * fragment calls BottomControlButtonsCallback when there is no questionnaire or when no page with
 * a visible question lies in that direction. The callback is resolved in onAttach, so attaching
 * must happen before any navigation.
 */
package com.zaldetra.myit.unifiedcatalog.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.Page;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.Questionnaire;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.QuestionnaireRequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.RequestDetails;
import com.zaldetra.myit.unifiedcatalog.activity.UnifiedCatalogProfileActivity;
import com.zaldetra.myit.unifiedcatalog.questionnaire.ConditionalQuestionFragment;
import com.zaldetra.myit.unifiedcatalog.questionnaire.QuestionCallback;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartActivity;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import org.springframework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class UnifiedCatalogQuestionnaireFragment extends Fragment implements QuestionCallback {

  /**
   * Argument keys for the values newInstance stores; the icon URL and request id keys are public.
   */
  private static final String BUNDLE_CART_ITEM_ID = "BUNDLE_CART_ITEM_ID";
  private static final String BUNDLE_QUESTIONNAIRE = "BUNDLE_QUESTIONNAIRE";
  private static final String BUNDLE_FIRST_ITEM_IN_CART = "BUNDLE_FIRST_ITEM_IN_CART";
  private static final String BUNDLE_LAST_ITEM_IN_CART = "BUNDLE_LAST_ITEM_IN_CART";
  private static final String BUNDLE_CART_INDEX = "BUNDLE_CART_INDEX";
  private static final String BUNDLE_REQUEST_DETAILS = "BUNDLE_REQUEST_DETAILS";
  public static final String BUNDLE_ICON_URL = "BUNDLE_ICON_URL";
  public static final String REQUEST_ID = "REQUEST_ID";
  public static final String TAG = UnifiedCatalogQuestionnaireFragment.class.getCanonicalName();

  /**
   * Stays null when the questionnaire argument is absent or the response holds no questionnaire;
   * every navigation method checks this first.
   */
  @Nullable
  private Questionnaire mQuestionnaire;
  private boolean mIsFirstItemInCart;
  private boolean mIsLastItemInCart;
  private View mView;
  private int mCartIndex;
  private RequestDetails mRequestDetails;

  /**
   * Recreated in each onCreateView, then given exactly one entry by addPages, so it tracks the
   * current view's child only.
   */
  List<Fragment> mQuestionsFragmentList;

  private BottomControlButtonsCallback mCallback;

  /**
   * Both methods receive the shopping cart id from getRequestDetails and the request id from the
   * arguments.
   */
  public interface BottomControlButtonsCallback {
    void onNextPressed(String shoppingCartItemId, String requestID);

    void onPrevPressed(String shoppingCartItemId, String requestID);
  }

  /**
   * A null requestResponse just omits its key, which leaves mQuestionnaire null in onCreate; the
   * other values are stored even when null.
   */
  public static UnifiedCatalogQuestionnaireFragment newInstance(QuestionnaireRequestResponse requestResponse,
      boolean isFirstItemInCart, boolean isLastItemInCart, int cartIndex, RequestDetails requestDetails,
      String shoppingCartItemId, String iconURL, String requestId) {

    final UnifiedCatalogQuestionnaireFragment questionnaireFragment = new UnifiedCatalogQuestionnaireFragment();
    final Bundle bundle = new Bundle();


    if (requestResponse != null) {
      bundle.putParcelable(BUNDLE_QUESTIONNAIRE, requestResponse);
    }
    bundle.putBoolean(BUNDLE_FIRST_ITEM_IN_CART, isFirstItemInCart);
    bundle.putBoolean(BUNDLE_LAST_ITEM_IN_CART, isLastItemInCart);
    bundle.putInt(BUNDLE_CART_INDEX, cartIndex);
    bundle.putParcelable(BUNDLE_REQUEST_DETAILS, requestDetails);
    bundle.putString(BUNDLE_CART_ITEM_ID, shoppingCartItemId);
    bundle.putString(BUNDLE_ICON_URL, iconURL);
    bundle.putString(REQUEST_ID, requestId);

    questionnaireFragment.setArguments(bundle);
    return questionnaireFragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The parent fragment is checked before the activity, so it wins when both implement the
    // interface; if neither does, attaching fails at once with ClassCastException.
    if (getParentFragment() instanceof BottomControlButtonsCallback) {
      mCallback = (BottomControlButtonsCallback) getParentFragment();
    } else if (context instanceof BottomControlButtonsCallback) {
      mCallback = (BottomControlButtonsCallback) context;
    } else {
      throw new ClassCastException("Parent should implement BottomControlButtonsCallback");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results reach this fragment rather than its children, so they are passed on to each child
    // question fragment.
    for (Fragment frag : getChildFragmentManager().getFragments()) {
      if (frag instanceof ConditionalQuestionFragment) {
        frag.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  private String getRequestId() {
    return getArguments().getString(REQUEST_ID);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    QuestionnaireRequestResponse response = getArguments().getParcelable(BUNDLE_QUESTIONNAIRE);
    if (response != null) {
      mQuestionnaire = response.getQuestionnaire();
    }
    if (mQuestionnaire != null) {
      mQuestionnaire.cleanUpPages();
    }
    mIsFirstItemInCart = getArguments().getBoolean(BUNDLE_FIRST_ITEM_IN_CART);
    mIsLastItemInCart = getArguments().getBoolean(BUNDLE_LAST_ITEM_IN_CART);
    mCartIndex = getArguments().getInt(BUNDLE_CART_INDEX);
    mRequestDetails = getArguments().getParcelable(BUNDLE_REQUEST_DETAILS);

    // Check for any visible questions.
    // Bypass request if nothing needs to be filled
    boolean hasNoVisibleQuestions = mQuestionnaire == null || !mQuestionnaire.hasVisibleQuestion();

    // Skips straight to the parent's Next only when the fragment is added and visible; the cart id
    // comes from getRequestDetails, so it may fall back to the activity.
    if (isAdded() && isVisible() && hasNoVisibleQuestions) {
      mCallback.onNextPressed(getRequestDetails().getShoppingCartId(), getRequestId());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.conditional_question_root, container, false);
    mQuestionsFragmentList = new ArrayList<>();
    return mView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initializeQuestionsFragment();
  }

  private void initializeQuestionsFragment() {
    // Even without a questionnaire or pages, a child with an empty page list at page 0 is still
    // added under tag "0".
    if (mQuestionnaire == null || CollectionUtils.isEmpty(mQuestionnaire.getPages())) {
      addPages(0, new ArrayList<Page>(), "0");
    } else {
      // Look for the first page that has items
      int startingPageIndex = 0;
      // Example: pages whose item counts are 0, 0, 3 start at index 2; if every page is empty the
      // start stays 0.
      for (int i = 0; i < mQuestionnaire.getPages().size(); i++) {
        if (mQuestionnaire.getPages().get(i).getPageItems().size() > 0) {
          startingPageIndex = i;
          break;
        }
      }
      addPages(startingPageIndex, mQuestionnaire.getPages(), mQuestionnaire.getId());
    }
  }

  private void addPages(int pageNumber, List<Page> pages, String tag) {
    // A child with the same tag may already be in the child fragment manager. In that case nothing
    // is added, so a recreated view does not stack a second question fragment. The existing child
    // is kept in the list instead.
    Fragment existing = getChildFragmentManager().findFragmentByTag(tag);
    if (existing != null) {
      mQuestionsFragmentList.add(existing);
    } else {
      ConditionalQuestionFragment fragment = ConditionalQuestionFragment.newInstance(pages,
          pageNumber, mRequestDetails, tag, getRequestId(), false, mIsFirstItemInCart, mIsLastItemInCart,
          getArguments().getString(BUNDLE_ICON_URL), mCartIndex);
      mQuestionsFragmentList.add(fragment);
      // commit is asynchronous, so the child is not yet attached when this method returns.
      getChildFragmentManager().beginTransaction().add(R.id.questionContainer, fragment, tag).commit();
    }
  }

  public RequestDetails getRequestDetails() {
    /*
     * requestDetails is taken from the fragment args when present,
     * otherwise it is obtained from the hosting Activity.
     */
    if (mRequestDetails != null) {
      return mRequestDetails;
    } else if (getActivity() instanceof UnifiedCatalogProfileActivity) {
      return ((UnifiedCatalogProfileActivity) getActivity()).getRequestDetails();
    } else if (getActivity() instanceof ShoppingCartActivity) {
      // The cart activity holds details for several requests and looks them up by this fragment's
      // request id.
      return ((ShoppingCartActivity) getActivity()).getRequestDetails(getRequestId());
    }
    return null;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.conditional_question_menu, menu);
  }

  @Override
  public void onQuestionAnswered() {
  }

  @Override
  public void onNextPressed(int pageNumber) {
    // With no questionnaire, Next goes straight to the parent; if request details are missing too,
    // the press is ignored.
    if (mQuestionnaire == null && getRequestDetails() != null) {
      mCallback.onNextPressed(getRequestDetails().getShoppingCartId(), getRequestId());
      return;
    } else if (mQuestionnaire == null) {
      return;
    }

    Page nextPage = null;
    List<Page> pages = mQuestionnaire.getPages();

    // Scans forward for a page with a visible question. Example: four pages and pageNumber 1 check
    // pages 2 and then 3, stopping when i reaches 3; from pageNumber 3 the loop never runs and
    // nextPage stays null.
    for (int i = pageNumber; i < pages.size() - 1; ) {
      nextPage = pages.get(++i);
      if (nextPage.hasVisibleQuestion()) {
        break;
      }
    }
    // The parent is told only when nothing further is visible; otherwise this method does nothing
    // and paging stays with the child.
    if (nextPage == null || !nextPage.hasVisibleQuestion()) {
      mCallback.onNextPressed(getRequestDetails().getShoppingCartId(), getRequestId());
    }
  }

  @Override
  public void onPrevPressed(int pageNumber) {
    // Unlike onNextPressed, there is no check on request details before calling the parent.
    if (mQuestionnaire == null) {
      mCallback.onPrevPressed(getRequestDetails().getShoppingCartId(), getRequestId());
      return;
    }

    Page nextPage = null;
    List<Page> pages = mQuestionnaire.getPages();

    // Scans backward. Example: pageNumber 2 checks page 1 and then page 0; from pageNumber 0 the
    // loop never runs, so nextPage is null and the parent's Prev fires.
    for (int i = pageNumber; i > 0; ) {
      nextPage = pages.get(--i);
      if (nextPage.hasVisibleQuestion()) {
        break;
      }
    }
    if (nextPage == null || !nextPage.hasVisibleQuestion()) {
      mCallback.onPrevPressed(getRequestDetails().getShoppingCartId(), getRequestId());
    }
  }

  /**
   * Returns true in every case; no child answers are inspected.
   */
  public boolean isAllQuestionsAnsweredAndValidated() {
    return true;
  }

  public void updateItem(ShoppingCartItem shoppingCartItem) {
    // Each entry is cast to ConditionalQuestionFragment, including a child reused by tag; the list
    // exists only after onCreateView.
    for (Fragment fragment : mQuestionsFragmentList) {
      ((ConditionalQuestionFragment) fragment).updateRequestHeader(shoppingCartItem);
    }
  }
}
