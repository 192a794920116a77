/*
 * Lets the user edit the email and phone of a person passed in the intent, then returns a new
 * person object with those edits. Optional hiding data can hide either contact field. The first
 * name, last name and user id are copied unchanged from the original.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.SrdHidingData;

public class EditOboPersonActivity extends AppCompatActivity {

    private OBOPerson mOBOPerson;
    private SrdHidingData mSrdHidingData;

    private EditText mEditEmail;
    private EditText mEditPhone;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock rotation
        RotationLocker.lock(this);

        setContentView(R.layout.edit_obo_person);

        ToolbarHelper.setToolbarWithUpButton(this);

        // The same extra key carries the result, so the caller reads the edited person the same
        // way it sent it.
        mOBOPerson = getIntent().getParcelableExtra("obo_person");

        TextView name = (TextView) findViewById(R.id.name);
        mEditEmail = (EditText) findViewById(R.id.edit_email);
        mEditPhone = (EditText) findViewById(R.id.edit_phone);

        // With no person extra, the fields stay empty and their visibility is left to the layout.
        if (mOBOPerson != null) {
            name.setText(mOBOPerson.getDisplayName());
            mEditPhone.setText(mOBOPerson.getPhone());
            mEditEmail.setText(mOBOPerson.getEmail());

            // Hiding data is read only when a person is present; without it, both fields are
            // shown.
            mSrdHidingData = getIntent().getParcelableExtra("srd_hiding_data");
            if (mSrdHidingData != null) {
                // Hidden fields still hold the text set above, so their original values are
                // returned unchanged.
                enableContactField(R.id.edit_phone_layout, !mSrdHidingData.isPhoneHidden());
                enableContactField(R.id.edit_email_layout, !mSrdHidingData.isEmailHidden());

            } else {
                enableContactField(R.id.edit_phone_layout, true);
                enableContactField(R.id.edit_email_layout, true);
            }
        }
    }

    private void enableContactField(int id, boolean enable) {
        // GONE also removes the space the field would take up.
        findViewById(id).setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_edit_obo_person, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_done:
                // Email and phone are read from the edit boxes at this moment, including boxes
                // that are hidden.
                OBOPerson updatedOboPerson = new OBOPerson(mOBOPerson.getFirstName(),
                        mOBOPerson.getLastName(),
                        mOBOPerson.getUserId(),
                        mEditEmail.getText().toString(),
                        mEditPhone.getText().toString());

                Intent oboPersonIntent = new Intent();

                oboPersonIntent.putExtra("obo_person", updatedOboPerson);
                setResult(Activity.RESULT_OK, oboPersonIntent);
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
