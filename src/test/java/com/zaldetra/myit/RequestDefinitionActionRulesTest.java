/*
 * Checks TriggerCondition against small question lists built by the helpers below. Each list holds
 * Q4 (type 3) and Q2 (type 1). A null value leaves that question with no answer object. The cases
 * cover a numeric and a text comparison joined by AND, matching against null, and the result for a
 * malformed or null condition.
 */
package com.zaldetra.myit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldetra.myit.model.srd.actions.TriggerCondition;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAnswer;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * When a request definition's action runs: its trigger condition over the current answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestDefinitionActionRulesTest {

    @Test
    public void numbersCompareAsNumbersAndWordsAsText() {
        // Both parts must hold. "9" is expected to fail against 10, which only a numeric
        // comparison gives, since as text "9" sorts after "10".
        TriggerCondition condition = new TriggerCondition("#RQ:Q4# > 10 AND #RQ:Q2# = \"OTHER\"");

        assertTrue(condition.checkCondition(answers("20", "OTHER")));
        assertFalse(condition.checkCondition(answers("9", "OTHER")));
        assertFalse(condition.checkCondition(answers("20", "STANDARD")));
        // A question is observed only when the condition names it in a #RQ:id# token: Q4 is named,
        // Q1 is not.
        assertTrue(condition.isQuestionObservableByTriggerCondition("Q4"));
        assertFalse(condition.isQuestionObservableByTriggerCondition("Q1"));
    }

    @Test
    public void emptyAnswerMatchesNullAndBadConditionLetsTheActionRun() {
        // Q2 has no answer object here, and that is what "= null" is expected to match.
        assertTrue(new TriggerCondition("#RQ:Q2# = null").checkCondition(answers("1", null)));
        assertFalse(new TriggerCondition("#RQ:Q2# = null").checkCondition(answers("1", "OTHER")));
        // ">>>" is no valid operator, yet the result is true, as it is for a null condition: an
        // unusable condition does not hold the action back.
        assertTrue(new TriggerCondition("#RQ:Q4# >>> 1").checkCondition(answers("1", null)));
        assertTrue(new TriggerCondition(null).checkCondition(answers(null, null)));
    }

    private static List<ServiceRequestDefinitionQuestion> answers(String q4, String q2) {
        // Q4 comes first in the list; the order matches the answers(q4, q2) parameters.
        return Arrays.asList(question("Q4", 3, q4), question("Q2", 1, q2));
    }

    private static ServiceRequestDefinitionQuestion question(String id, int type, String value) {
        ServiceRequestDefinitionQuestion question = new ServiceRequestDefinitionQuestion(id);
        question.setType(type);
        // A null value gives setAnswer(null), not an answer whose value is null.
        question.setAnswer(value == null ? null : new ServiceRequestDefinitionAnswer(id, type, value, value));
        return question;
    }
}
