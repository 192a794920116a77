/*
 * Checked exception for condition evaluation failures, built from either an underlying cause or a
 * plain message.
 */
package com.zaldetra.myit.model.srd.actions.evaluator;

public class EvaluationException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public EvaluationException(final Throwable cause) {
		super(cause);
	}

	public EvaluationException(final String message) {
		super(message);
	}
}
