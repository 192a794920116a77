/*
 * Runs a service request definition's conditional actions against the server as answers, the OBO
 * user and submission change. initActions wraps each action in an ordered ActionWrapper and may
 * fire INIT actions. An answer change fires the RESPONSE actions that watch the changed question.
 * Submit fires SUBMIT actions and, if any were sent, waits on a worker thread for their replies
 * before telling the caller. Each request carries the answers of the action's related questions
 * plus an OBO user. Each successful reply goes to the listener and counts down the submit latch.
 */
package com.zaldetra.myit.model.srd.actions;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.vo.ServiceRequestDefinition;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAction;
import com.zaldetra.myit.vo.ServiceRequestDefinitionActionExecute;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAnswer;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionProcessorImpl implements ActionProcessor {

    private static final String TAG = ActionProcessorImpl.class.getSimpleName();

    /**
     * Upper bound for the submit wait. After it the caller is released whether or not every reply
     * came.
     */
    public static final int SUBMIT_ACTION_TIMEOUT_SECONDS = 5;

    private ServiceRequestDefinition mServiceRequestDefinition;

    /**
     * Last accepted value per question id, used to skip repeated reports of the same answer.
     */
    private Map<String, String> mChangedValues = new HashMap<>();

    /**
     * With a single thread, the submit wait blocks this worker and not the caller, and waits from
     * several submits queue one after another.
     */
    private ExecutorService mSubmitActionExecutorService;

    /**
     * Created on the worker when a submit wait starts and null before the first one, so replies
     * before then count nothing down.
     */
    @Nullable
    private CountDownLatch mSubmitActionLatch;
    private DataProvider mDataProvider;
    /**
     * Before initActions, answer changes are ignored and submit completes at once.
     */
    private boolean mInited = false;

    private String oboUser;

    /**
     * Sorted by action order. Two actions with the same order compare equal, so the set keeps only
     * the first one added.
     */
    private final Set<ActionWrapper> mActions = new TreeSet<>();

    private boolean mExecuteOnInitActions;

    private static int debug = 0;

    private final ActionExecuteListener mListener;

    public ActionProcessorImpl(ActionExecuteListener listener, boolean executeOnInitActions) {
        mExecuteOnInitActions = executeOnInitActions;
        mListener = listener;
        mSubmitActionExecutorService = Executors.newSingleThreadExecutor();
        mDataProvider = DataProviderFactory.create();
    }

    @Override
    public void initActions(ServiceRequestDefinition serviceRequestDefinition) {
        mServiceRequestDefinition = serviceRequestDefinition;
        // The set is not cleared here, so a second call adds to the wrappers already held.
        List<ServiceRequestDefinitionAction> actions = serviceRequestDefinition.getActions();

        for (ServiceRequestDefinitionAction action : actions) {
            mActions.add(new ActionWrapper(action));
            LogUtils.i(TAG, "action getId: " + action.getId());
            LogUtils.i(TAG, "action getTitle: " + action.getTitle());
            LogUtils.i(TAG, "action getTriggerCondition: " + action.getTriggerCondition());
            LogUtils.i(TAG, "action getTriggerType: " + action.getTriggerType());
            LogUtils.i(TAG, "action getType: " + action.getType());
            LogUtils.i(TAG, "action getOrder: " + action.getOrder());
            String[] relatedQuestions = action.getRelatedQuestions();
            if (relatedQuestions != null) {
                LogUtils.i(TAG, "action getRelatedQuestions: " + Arrays.toString(relatedQuestions));
            }
            LogUtils.i(TAG, "--------------------------------------------------------------");
        }

        mInited = true;

        // INIT actions run only when the constructor flag asks for it, and their count is not
        // used.
        if (mExecuteOnInitActions) {
            tryExecuteActions(ServiceRequestDefinitionAction.TriggerType.INIT, null);
        }
    }

    @Override
    public void handleAnswerChanges(ServiceRequestDefinitionQuestion question, String newValue) {
        if (!mInited) {
            return;
        }

        String validationExpression = question.getValidationExpression();
        // Without a validation expression, or with a null value, the check is skipped.
        if (validationExpression != null && newValue != null) {
            // Every slash is stripped, so /^[0-9]+$/ becomes ^[0-9]+$. find() then accepts a value
            // if any part of it matches, and a rejected value is dropped without being stored.
            String replace = validationExpression.replaceAll("/", "");
            Pattern pattern = Pattern.compile(replace);
            Matcher matcher = pattern.matcher(newValue);
            boolean matches = matcher.find();
            if (!matches) {
                return;
            }
        }

        String questionId = question.getId();
        String oldValue = mChangedValues.get(questionId);
        // Only a value different from the stored one triggers actions. While the stored value is
        // null, every report counts as a change, including another null.
        if (oldValue == null || !oldValue.equals(newValue)) {
            mChangedValues.put(questionId, newValue);
            LogUtils.d(TAG, "onQuestionAnswerChanged! " + debug++);
            // Considers RESPONSE actions whose condition names this question id, or that have no
            // condition.
            tryExecuteActions(ServiceRequestDefinitionAction.TriggerType.RESPONSE, questionId);
        }
    }

    @Override
    public void handleOBOUserChanges(String user) {
        // The user is stored before the init check, so it also applies to requests sent after
        // init.
        oboUser = user;

        if (!mInited) {
            return;
        }
        int size = 0;
        String condStatus;
        // Unlike tryExecuteActions, this pass ignores trigger type and question and runs every
        // action whose condition holds, using the given user.
        for (ActionWrapper action : mActions) {
            if (action.checkCondition(mServiceRequestDefinition.getQuestions())) {
                condStatus = "true";
                LogUtils.d(TAG, "handleOBOUserChanges Condition " + condStatus + " for Action: " + action.getName());
                String[] relatedQuestions = action.getRelatedQuestions();
                List<ServiceRequestDefinitionAnswer> answers = new ArrayList<>();
                // Related ids absent from the definition and questions without an answer are
                // skipped, so a request may carry fewer answers than ids.
                for (String relatedQuestionId : relatedQuestions) {
                    if (mServiceRequestDefinition.getQuestion(relatedQuestionId) == null) {
                        continue;
                    }
                    ServiceRequestDefinitionAnswer answer = mServiceRequestDefinition.getQuestion(relatedQuestionId).getAnswer();
                    if (answer != null) {
                        answers.add(answer);
                    }
                }
                executeAction(action, answers,user);
                size++;
            }
        }
        LogUtils.d(TAG, "handleOBOUserChanges Executed: " + size + " Actions");
    }


    private void executeAction(ActionWrapper actionWrapper, List<ServiceRequestDefinitionAnswer> answers, String user) {
        // The listener hears of the request before it is sent; replies arrive later through the
        // data listener.
        mListener.onActionTriggered();
        mDataProvider.executeSRDAction(new DataListener<List<ServiceRequestDefinitionActionExecute>>() {
            @Override
            public void onSuccess(List<ServiceRequestDefinitionActionExecute> result) {
                processActionExecutes(result);
            }

            // Errors are not forwarded and do not count down the latch, so a submit waiting on a
            // failed request runs until the timeout.
            @Override
            public void onError(ErrorCode errorCode) {
            }
        }, user, answers, mServiceRequestDefinition.getProviderSourceName(),
                actionWrapper.getSrdId(), actionWrapper.getId());
    }

    @Override
    public void performActionOnSubmit(final ActionSubmitListener actionSubmitListener) {
        LogUtils.d(TAG, "onSubmit call");
        // Before init there is nothing to run, so the caller is released at once on its own
        // thread.
        if (!mInited) {
            actionSubmitListener.onActionSubmitComplete();
            return;
        }

        final int executedCount = tryExecuteActions(ServiceRequestDefinitionAction.TriggerType.SUBMIT, null);
        if (executedCount > 0) {
            LogUtils.i(TAG, "There is Action to be executed");
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread. Completion is posted back there.
            final Handler originalThread = new Handler();
            mSubmitActionExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "Initialize SubmitActionLatch with count: " + executedCount);
                    // The count equals the number of requests just sent. For example, 3 SUBMIT
                    // actions give a count of 3, and three successful replies end the wait early.
                    mSubmitActionLatch = new CountDownLatch(executedCount);
                    try {
                        LogUtils.i(TAG, "Waiting for Action...");
                        // Wait 5 seconds for all results from server
                        mSubmitActionLatch.await(SUBMIT_ACTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // An interrupt only ends the wait early, and completion is still posted.
                        e.printStackTrace();
                    }

                    LogUtils.i(TAG, "Resume, call onActionSubmitComplete");
                    originalThread.post(new Runnable() {
                        @Override
                        public void run() {
                            actionSubmitListener.onActionSubmitComplete();
                        }
                    });
                }
            });
        } else {
            LogUtils.d(TAG, "There is NO Actions to be executed");
            actionSubmitListener.onActionSubmitComplete();
        }
    }

    private int tryExecuteActions(ServiceRequestDefinitionAction.TriggerType triggerType, String question) {
        String condStatus;
        LogUtils.d(TAG, "Try execute actions: " + triggerType);
        int size = 0;
        // The TreeSet yields actions in ascending order, so requests are sent in that order.
        for (ActionWrapper action : mActions) {
            // A null question id means no question filter, as in the INIT and SUBMIT passes.
            boolean relatedToQuestion = question == null ||
                    action.isQuestionObservableByAction(question);
            boolean hasSpecifiedTriggerType = action.getTriggerType() == triggerType;
            // The condition is evaluated last, so it runs only for actions that pass both cheaper
            // checks.
            if (relatedToQuestion && hasSpecifiedTriggerType && action.checkCondition(mServiceRequestDefinition.getQuestions())) {
                condStatus = "true";
                LogUtils.d(TAG, "Condition " + condStatus + " for Action: " + action.getName());
                String[] relatedQuestions = action.getRelatedQuestions();
                List<ServiceRequestDefinitionAnswer> answers = new ArrayList<>();
                for (String relatedQuestionId : relatedQuestions) {
                    if (mServiceRequestDefinition.getQuestion(relatedQuestionId) == null) {
                        continue;
                    }
                    ServiceRequestDefinitionAnswer answer = mServiceRequestDefinition.getQuestion(relatedQuestionId).getAnswer();
                    if (answer != null) {
                        answers.add(answer);
                    }
                }
                executeAction(action, answers, oboUser);
                size++;
            }
        }
        LogUtils.d(TAG, "Executed: " + size + " Actions");
        // Number of requests sent, which performActionOnSubmit uses as the latch size.
        return size;
    }

    /**
     * Called from each successful reply. It hands the results to the listener, then counts the
     * latch down once per reply, not once per item.
     */
    public void processActionExecutes(List<ServiceRequestDefinitionActionExecute> actionExecuteBeans) {
        for (ServiceRequestDefinitionActionExecute action : actionExecuteBeans) {
            LogUtils.d(TAG, "EXECUTE ACTION: " + action);
        }

        mListener.onActionExecutesReceived(actionExecuteBeans);

        // Before the first submit the latch is null, so replies skip the count-down.
        if (mSubmitActionLatch != null) {
            LogUtils.i(TAG, "SubmitActionLatch was initialized, call countDown");
            mSubmitActionLatch.countDown();
            LogUtils.i(TAG, "SubmitActionLatch count: " + mSubmitActionLatch.getCount());
        }
    }
}
