/*
 * Declares the conditional-questions operations that ConditionalQuestionsNetworkProvider
 * implements: looking up values, submitting answers, obtaining request ids, creating orders,
 * commenting on the cart and loading or submitting questionnaires. Every method returns void and
 * reports its result or error through the DataListener passed first.
 */
package com.zaldetra.myit.data.provider.unifiedcatalog.conditionalquestions;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.response.unifiedcatalog.SubmitAnswerResponse;
import com.zaldetra.myit.data.model.servicerequest.RequestNowRequest;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.CreateOrderResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.LookupResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.QuestionnaireRequestResponse;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;

import java.util.List;

public interface ConditionalQuestionsProvider {
    void lookUp(DataListener<LookupResponse> listener, String requestId, String spiResource, String queryString);

    void submitAnswer(DataListener<SubmitAnswerResponse> listener, String requestId, QuestionAnswer answer);

    void getRequestIds(DataListener<RequestResponse> listener, RequestNowRequest request);

    /**
     * There are two createOrder overloads: one takes a list of ShoppingCartItem, the other a
     * single cart item as a String, and both take the SBE request id.
     */
    void createOrder(DataListener<CreateOrderResponse> listener, List<ShoppingCartItem> cartItemList, String sbeRequestId);

    void createOrder(DataListener<CreateOrderResponse> listener, String cartItem, String sbeRequestId);

    void submitShoppingCartComment(DataListener<Void> listener, String sbeRequestId);

    /**
     * The network implementation names the second argument questionnaireId and rejects it when
     * empty.
     */
    void submitQuestionnaire(DataListener<Void> listener, String requestId, String submitUri);

    /**
     * Same as the three-argument overload with no fields; the network implementation then sends an
     * empty fields string.
     */
    void questionnaire(DataListener<QuestionnaireRequestResponse> listener, String requestId);

    void questionnaire(DataListener<QuestionnaireRequestResponse> listener, String requestId, List<String> fields);
}
