/*
 * Validates free-text answers to service request questions and shows an error on each field whose
 * text fails. A field passes if it is empty. Otherwise it must match the question's regular
 * expression, or, when the question has no expression, parse to an integer within the question's
 * inclusive range. Validation of all fields runs when any registered field loses focus or when the
 * caller asks for it. After a failed pass, text changes reported through onTextFieldChanged also
 * trigger validation for the fields that were flagged.
 */
package com.zaldetra.myit.adapters;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class QuestionValidator {

	/**
	 * Fields are keyed by question id; adding a second field under the same id replaces the first
	 * in the map.
	 */
	private final SparseArray<TextField> mTextFields = new SparseArray<>();

	void addTextFieldToValidate(final int questionId, TextField textField) {
		if (textField == null) {
			throw new IllegalArgumentException("textField can't be null");
		}
		mTextFields.put(questionId, textField);
		textField.editText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						// Losing focus revalidates every registered field, not just the one that
						// lost focus.
						if (!hasFocus) {
							validateInput();
						}
					}
				});
	}

	boolean validateInput() {
		boolean validated = true;

		// SparseArray iterates in ascending key order, so fields are checked in question-id order.
		for (int i = 0; i < mTextFields.size(); i++) {
			TextField textField = mTextFields.valueAt(i);

			String currentInput = textField.editText.getText().toString();
			boolean isFieldValid = validateText(currentInput,
					textField.question);

			if (!isFieldValid) {
				textField.editText.setError(textField.errorMessage);
				validated = false;
			} else {
				textField.editText.setError(null);
			}
			// The flag takes the running result, so it is true for the first failing field and
			// every field checked after it, even those that passed.
			textField.isNeedValidateOnTextFieldChanged = !validated;
		}

		return validated;
	}

	/**
	 * Ids that are not registered, or fields not flagged by the last pass, are ignored, so
	 * validation while typing starts only after an error has been shown.
	 */
	void onTextFieldChanged(int id) {
		TextField textField = mTextFields.get(id);
		if (textField != null && textField.isNeedValidateOnTextFieldChanged) {
			validateInput();

		}
	}

	private boolean validateText(String inputText,
			ServiceRequestDefinitionQuestion question) {
		// Empty input always passes, so a required-value check must happen elsewhere.
		if (TextUtils.isEmpty(inputText)) {
			return true;
		}
		String regex = question.getValidationExpression();

		// With no expression, a range of 1 to 10 accepts "10", rejects "11", and rejects "abc"
		// because it does not parse as an integer.
		if (TextUtils.isEmpty(regex)) {
			int rangeMinValue = question.getRangeMinValue();
			int rangeMaxValue = question.getRangeMaxValue();
			try {
				int value = Integer.parseInt(inputText);
				return value >= rangeMinValue && value <= rangeMaxValue;
			} catch (NumberFormatException exc) {
				return false;
			}
		}

		// strip surrounding slashes of a /regex/ literal
		if (regex.startsWith("/") && regex.endsWith("/")) {
			// For example, "/^\d+$/" becomes "^\d+$"; an expression without both slashes is used
			// as given.
			regex = regex.substring(1, regex.length() - 1);
		}
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(inputText);
		// find() accepts a match anywhere in the input, so "\d+" accepts "a1"; only anchors in the
		// expression force a whole-string match.
		return matcher.find();
	}

	static class TextField {

		private final EditText editText;
		private final ServiceRequestDefinitionQuestion question;
		private final String errorMessage;
		private boolean isNeedValidateOnTextFieldChanged;

		/**
		 * All three arguments are required, and each new field starts with validation-while-typing
		 * turned off.
		 */
		public TextField(EditText editText,
				ServiceRequestDefinitionQuestion question, String errorMessage) {
			if (editText == null) {
				throw new IllegalArgumentException("editText can't be null");
			}
			if (question == null) {
				throw new IllegalArgumentException("question can't be null");
			}
			if (errorMessage == null) {
				throw new IllegalArgumentException("errorMessage can't be null");
			}
			this.editText = editText;
			this.question = question;
			this.errorMessage = errorMessage;
			isNeedValidateOnTextFieldChanged = false;
		}
	}

}
