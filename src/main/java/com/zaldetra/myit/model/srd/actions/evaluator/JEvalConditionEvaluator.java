/*
 * Evaluates trigger conditions with the jEval library. setQuestionValues must run first: it quotes
 * non-numeric answers in place and keeps the map. evaluateTriggerCondition then rewrites #RQ:name#
 * markers and the AND, OR, = and null forms into jEval syntax, and hands the stored map to jEval
 * as variables.
 */
package com.zaldetra.myit.model.srd.actions.evaluator;

import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.jeval.Evaluator;

public class JEvalConditionEvaluator implements ConditionEvaluator {
	private static final String LOG_TAG = "JEvalConditionEvaluator";

	private Map<String, String> mQuestionWithValues;
	private final Pattern mNumericPattern = Pattern.compile("[-+]?\\d*\\.?\\d+");
	/**
	 * Captures the question name between '#RQ:' and the next '#'; the reluctant '+?' keeps two
	 * markers on one line apart.
	 */
	private final Pattern mAnswerPlaceholderPattern = Pattern.compile("(#RQ:)(.+?)(#)");
	private final String mNotAllowedSymbols = "[$\\{\\}#\"]+";
	private final Evaluator mEvaluator;

	public JEvalConditionEvaluator() {
		mEvaluator = new Evaluator();
		mEvaluator.setQuoteCharacter('"');
	}

    @Override
	public void setQuestionValues(final Map<String, String> questionWithValues) {
		this.mQuestionWithValues = questionWithValues;
		// Replacing the value of an existing key while iterating is not a structural change, so
		// the loop continues. For example, Yes becomes "Yes" with quotes, a"b# becomes "ab", and
		// 42 or -3.5 stay bare.
		for (final Entry<String, String> entry : mQuestionWithValues.entrySet()) {
			final String value = entry.getValue();
			if (!isNumber(value)) {
				mQuestionWithValues.put(entry.getKey(), "\"" + removeNotAllowedSymbols(value) + "\"");
			}
		}
	}

    @Override
	public boolean evaluateTriggerCondition(final String condition) throws EvaluationException {
		final Matcher matcher = mAnswerPlaceholderPattern.matcher(condition);
		// Example: '#RQ:Q1# = Yes' becomes '#{Q1} = Yes', which is jEval's variable syntax, and
		// preprocessing then turns it into '#{Q1} == Yes'.
		final String noAnnotations = matcher.replaceAll("#{$2}");

		final String preprocessedCondition = preprocessCondition(noAnnotations);
		mEvaluator.setVariables(mQuestionWithValues);
		try {
			return mEvaluator.getBooleanResult(preprocessedCondition);
		}
		catch (final net.sourceforge.jeval.EvaluationException e) {
			throw new EvaluationException(e);
		}
	}

	private boolean isNumber(final String value) {
		return mNumericPattern.matcher(value).matches();
	}

	private String removeNotAllowedSymbols(final String string) {
		return string.replaceAll(mNotAllowedSymbols, "");
	}

	/**
	 * Order matters: ' = ' becomes ' == ' before the null rules run, so ' = null' first turns into
	 * ' == null' and the '= null' rule then yields ' == "" '. AND, OR and = are only rewritten
	 * when surrounded by single spaces.
	 */
	private String preprocessCondition(final String condition) {
		return condition.replaceAll(" AND ", " && ").replaceAll(" OR ", " || ").
				replaceAll(" = ", " == ").replaceAll("= null", "= \"\" ").replaceAll("=null", "= \"\" ");
	}
}
