/*
 * Declares the service-request data operations: loading request definitions and their questions,
 * creating, reopening, cancelling and commenting on requests, uploading attachments, and handling
 * approvals and alternate approvers. Every method returns void and passes its outcome to the
 * DataListener given as its first argument. Each listener is typed to the payload the call yields,
 * with Void used where only success or failure is reported. Callers get results only through these
 * listeners, never through return values.
 */
package com.zaldetra.myit.data.provider.servicerequest;

import android.net.Uri;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.Approver;
import com.zaldetra.myit.data.model.ChangeRequest;
import com.zaldetra.myit.data.model.approval.AlternateRequest;
import com.zaldetra.myit.data.model.approval.ApprovalData;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.zaldetra.myit.data.model.request.CommentServerWrapper;
import com.zaldetra.myit.data.model.request.CreateServiceRequest;
import com.zaldetra.myit.data.model.request.UpdateApprovalRequest;
import com.zaldetra.myit.data.model.response.ApprovalDelegationResponse;
import com.zaldetra.myit.data.model.response.ApprovalResponse;
import com.zaldetra.myit.data.model.response.CategoriesAndRelationshipsResponse;
import com.zaldetra.myit.data.model.response.DynamicOptionsResponse;
import com.zaldetra.myit.data.model.response.SRDsAndQuestionsResponse;
import com.zaldetra.myit.data.model.response.SRReopenResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestCancelResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.model.servicerequest.SRD;
import com.zaldetra.myit.data.model.servicerequest.SRDSettings;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.vo.ServiceRequestDefinition;
import com.zaldetra.myit.vo.ServiceRequestDefinitionActionExecute;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAnswer;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;

import java.util.List;

public interface ServiceRequestProvider {

    /**
     * Runs one action for a definition instance and sends the answers given so far, two instance
     * ids and the auto-fill answers string; the listener receives a list of execution results, not
     * a single one.
     */
    void executeSRDAction(DataListener<List<ServiceRequestDefinitionActionExecute>> listener,
                          String actionId, List<ServiceRequestDefinitionAnswer> answers,
                          String srdInstanceId, String srdAutoFillAnswers, String instanceId);

    void SRDSettings(DataListener<List<SRDSettings>> listener);

    /**
     * Takes both a text message and an image Uri, so a comment and its picture are sent in one
     * call; postAttachment below takes only a Uri and no message.
     */
    void postCommentWithAttachment(DataListener<Void> listener, String entityId, String srdInstanceId, String message, Uri imageUri);

    /**
     * SRDs and SRDsAndQuestions share the same listener type and take no arguments, so they differ
     * only in what the implementation fills into the response.
     */
    void SRDs(DataListener<SRDsAndQuestionsResponse> listener);

    void SRDsAndQuestions(DataListener<SRDsAndQuestionsResponse> listener);

    void dynamicOptions(DataListener<DynamicOptionsResponse> listener, ServiceRequestDefinition definition, ServiceRequestDefinitionQuestion question);

    /**
     * Takes a list of image Uris next to the request body, so any attachments are submitted
     * together with the new request.
     */
    void createServiceRequest(DataListener<ServiceRequestResponse> listener, CreateServiceRequest createServiceRequest, List<Uri> imageUris);

    void serviceRequests(DataListener<ServiceRequestsResponse> listener);

    /**
     * Has exactly the same parameters as serviceRequestById below; the two differ only in which
     * identifier the String is taken to be, and both also take a type string.
     */
    void serviceRequestByRequestId(DataListener<ServiceRequestsResponse> listener, String serviceRequestID, String type);

    void serviceRequestById(DataListener<ServiceRequestsResponse> listener, String serviceRequestID, String type);

    void postAttachment(DataListener<Void> listener, String serviceRequestId, String srInstanceId, Uri uri);

    void changeRequest(DataListener<ChangeRequest> listener, String id);

    /**
     * alternate is overloaded: given an AlternateRequest it submits one delegation and yields one
     * response, and given only a listener it yields a list of delegations.
     */
    void alternate(DataListener<ApprovalDelegationResponse> listener, AlternateRequest alternateRequest);

    void updateAlternate(DataListener<ApprovalDelegationResponse> listener, AlternateRequest alternateRequest);

    void alternate(DataListener<List<ApprovalDelegationResponse>> listener);

    void cancelAlternateApprover(DataListener<Void> listener, String alternateId);

    void approval(DataListener<ApprovalResponse> listener);

    /**
     * approval is overloaded: with no ids it yields an ApprovalResponse, and with an instance id
     * and an id it yields ApprovalData for a single item.
     */
    void approval(DataListener<ApprovalData> listener, String instanceId, String id);

    void commentRequest(DataListener<CommentServerWrapper> listener, CommentServerWrapper commentWrapper);

    void serviceRequestReopen(DataListener<SRReopenResponse> listener, String id, String serviceName, String rating);

    void sbApproval(DataListener<List<ApprovalDetails>> listener, String requestId);

    void updateApproval(DataListener<UpdateApproval> listener, UpdateApprovalRequest approvalRequest);

    void approvers(DataListener<List<Approver>> listener);

    void categoriesAndRelationships(DataListener<CategoriesAndRelationshipsResponse> listener);

    /**
     * isSR is a boxed Boolean, so a caller can pass null; the caller must agree with the
     * implementation on how null is treated.
     */
    void cancelServiceRequest(DataListener<ServiceRequestCancelResponse> listener, Boolean isSR, String id, String comment);

    void commentApproval(DataListener<ServiceRequestActivityLog> listener, ServiceRequestActivityLog commentWrapper);

    void approvalByRequestId(DataListener<List<ApprovalDetails>> listener, String requestId, String approvalId);

    /**
     * Yields a single SRD model, while SRDById below yields the wider SRDsAndQuestionsResponse and
     * takes an extra type argument.
     */
    void localSRDById(DataListener<SRD> listener, String serviceRequestId);

    void SRDById(DataListener<SRDsAndQuestionsResponse> listener, String serviceRequestId, String type);
}
