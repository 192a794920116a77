/*
 * Lets the user add, edit or remove a shopping cart comment. The starting text arrives in the
 * SHOPPING_CART_COMMENT intent extra, and the result goes back under the same key. Save returns
 * the trimmed text with RESULT_OK, remove returns an empty string with RESULT_OK, and cancel
 * returns RESULT_CANCELED. updateCharacterCounter is called on start and on every edit; it keeps
 * the counter and the remove menu item in step with the text length.
 */
package com.zaldetra.myit.unifiedcatalog.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

/**
 * This is {@link android.app.Activity} responsible for the Shopping Cart Comments experience: adding
 * and editing comments.
 *
 */

public class ShoppingCartCommentActivity extends AppCompatActivity {
    public static final String SHOPPING_CART_COMMENT = "ShoppingCartComment";
    /**
     * Used only as the denominator of the counter, e.g. 12 characters show as "12/60".
     */
    public static final int EDIT_TEXT_MAX_LENGTH = 60;

    private Button mSaveButton;
    private EditText mEditText;
    private MenuItem mRemoveMenuItem;
    /**
     * Null when the caller passed no extra. It drives both the save-button comparison and whether
     * remove may be shown.
     */
    private String mInitialDescription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On phones, use the full Material theme instead of the dialog theme
        if (DialogThemeHelper.isPhone(this)) {
            // Set before setContentView so the views inflated below pick up this theme.
            setTheme(R.style.MaterialTheme);
        }

        ToolbarHelper.setToolbarWithUpButton(this);
        RotationLocker.lock(this);

        setContentView(R.layout.shopping_cart_comment);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.unified_catalog_add_description));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final Button cancelButton = (Button) findViewById(R.id.cancel_button);
        mSaveButton = (Button) findViewById(R.id.save_button);
        // Save stays disabled until the text differs from the starting comment.
        mSaveButton.setEnabled(false);
        mEditText = (EditText) findViewById(R.id.edit_text);

        mInitialDescription = getIntent().getStringExtra(SHOPPING_CART_COMMENT);

        if(mInitialDescription != null && mInitialDescription.length() > 0) {
            mEditText.setText(mInitialDescription);
            // The menu is not created yet, so mRemoveMenuItem is null here and only the counter
            // updates, e.g. "abc" gives "3/60". onCreateOptionsMenu sets the item's first
            // visibility instead.
            updateCharacterCounter(mInitialDescription.length());
        } else {
            mEditText.setText(null);
            updateCharacterCounter(0);
        }

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCharacterCounter(s.length());

                // Only the edited text is trimmed before the case-insensitive match. With initial
                // "Rush", typing "rush " disables save. With a null initial value,
                // equalsIgnoreCase is false, so the length check decides.
                if (s.toString().trim().equalsIgnoreCase(mInitialDescription)) {
                    mSaveButton.setEnabled(false);
                } else if (s.length() > 0) {
                    mSaveButton.setEnabled(true);
                } else {
                    mSaveButton.setEnabled(false);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Trimmed, so trailing spaces added while editing are not returned.
                intent.putExtra(SHOPPING_CART_COMMENT, mEditText.getText().toString().trim());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Update the view contains the number of characters entered
     * @param length Current number of character
     */
    public void updateCharacterCounter(int length) {
        final TextView counterText = (TextView)findViewById(R.id.text_character_counter);

        counterText.setText(String.format("%d/%d", length, EDIT_TEXT_MAX_LENGTH));

        if (length > 0) {
            // enable the delete option if the field is not empty and there is a non-empty initial description
            if (mRemoveMenuItem != null && mInitialDescription != null && mInitialDescription.length() > 0) {
                // Remove is shown only when editing an existing non-empty comment; for a new
                // comment it stays hidden.
                mRemoveMenuItem.setVisible(true);
            }
        } else {
            // Hidden whenever the field is empty, even if a starting comment existed.
            if (mRemoveMenuItem != null) {
                // disable the delete option if the field is empty
                mRemoveMenuItem.setVisible(false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shopping_cart_comments_menu, menu);
        // Kept in a field so updateCharacterCounter can toggle it on later edits.
        mRemoveMenuItem = menu.findItem(R.id.remove_action);
        // Hides remove at first display when the field starts empty, as updateCharacterCounter
        // could not do so during onCreate.
        if(mEditText.length() == 0) {
            mRemoveMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.remove_action) {
            Intent intent = new Intent();
            // An empty string with RESULT_OK tells the caller to delete the comment.
            intent.putExtra(SHOPPING_CART_COMMENT, "");
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }

        if (id == android.R.id.home) {
            // Up finishes without calling setResult, then falls through to the superclass handler.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
