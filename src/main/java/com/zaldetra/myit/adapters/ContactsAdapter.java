/*
 * Drives an editable contact list for the user's own profile as one flat list of Model rows: a job
 * title at index 0, a phone header, the phones, an add-phone row, an email header, the emails and
 * an add-email row. setModel builds that layout, and the phonesCount and emailsCount fields let
 * fixed arithmetic find the add-new rows, so every insertion or removal of a phone or email must
 * update the matching count. Row holders write edits straight into each row's ContactInfoItem.
 * After each edit, add, delete or subtype change, the EventListener learns whether all phone and
 * email entries are valid. A feature flag decides whether work-subtype entries and the job title
 * can be edited.
 */
package com.zaldetra.myit.adapters;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.uihelpers.SimpleTextWatcher;
import com.zaldetra.myit.util.EmailUtils;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.vo.socialprofile.ProfileDataExtraData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter {

    private static final String TAG = "ContactsAdapter";
    /**
     * Feature-setting key read on each bind and when a new row is created. When enabled, work
     * subtypes and the job title are editable and new rows start as WORK.
     */
    private static final String EDITING_USER_PROFILE_WORK_DATA = "EditingUserProfileWorkData";
    /**
     * Index of the phone header, right after the job title row at index 0.
     */
    private static final int PHONE_HEADER_POSITION = 1;

    /**
     * Positions in this list are adapter positions. Header and add-new rows hold a placeholder
     * ContactInfoItem carrying their section's contact type.
     */
    private List<Model> model = new LinkedList<Model>();
    private int phonesCount;
    private int emailsCount;

    private EventListener eventListener;
    private View.OnClickListener onAddNewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Boolean set in bindAddNew: true on the add-phone row, false on the
            // add-email row.
            if ((boolean)v.getTag()) {
                addPhone();
            } else {
                addEmail();
            }

            // A freshly added entry has an empty value, which isValueValid rejects for both phones
            // and emails, so the listener is told the list is now invalid.
            notifyContactChanged();
        }
    };
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row's Model, set in setDeleteClickListener.
            Model target = (Model) v.getTag();
            deleteEntry(target);
        }
    };

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setModel(List<ProfileDataExtraData.ContactInfoItem> model) {
        this.model.clear();
        phonesCount = 0;
        emailsCount = 0;

        // Sorts the caller's list in place by ContactInfoItem's own ordering. The header
        // insertions below assume the result puts the single job title first, then phones, then
        // emails.
        Collections.sort(model);
        for (ProfileDataExtraData.ContactInfoItem item : model) {
            Model.ViewType viewType = Model.ViewType.CONTACT;
            switch (item.getType()) {
                case PHONE:
                    ++phonesCount;
                    break;
                case EMAIL:
                    ++emailsCount;
                    break;
                case STANDARD:
                    viewType = Model.ViewType.JOB_TITLE;
                    break;
                default:
                    // Types other than PHONE, EMAIL and STANDARD are dropped here, so getModel
                    // will not return them.
                    continue;
            }

            this.model.add(new Model(viewType, item));
        }

        // Any row that is neither a phone nor an email counts as a job title.
        boolean containsJobTitle = this.model.size() - phonesCount - emailsCount > 0;
        if (!containsJobTitle) {
            // mock job-title, just to view edit function, using STANDARD field item
            ProfileDataExtraData.ContactInfoItem jobTitlePart = new ProfileDataExtraData.ContactInfoItem("", ProfileDataExtraData.ContactType.STANDARD, ProfileDataExtraData.StandardType.JOBTITLE);
            this.model.add(0, new Model(Model.ViewType.JOB_TITLE, jobTitlePart));
        }

        // append headers
        this.model.add(PHONE_HEADER_POSITION, new Model(Model.ViewType.HEADER, ProfileDataExtraData.ContactType.PHONE));
        // Worked layout for two phones and one email: the email header goes in at 2 + 2 = 4. The
        // add-phone row is then inserted at the same index 4, pushing the header to 5. The email
        // sits at 6, and the add-email row is appended at 7, matching getAddNewEmailPosition's 4 +
        // 2 + 1.
        this.model.add(getAddNewPhonePosition(),
                new Model(Model.ViewType.HEADER, ProfileDataExtraData.ContactType.EMAIL));

        Model addNewPhone = new Model(Model.ViewType.ADD_NEW, ProfileDataExtraData.ContactType.PHONE);
        this.model.add(getAddNewPhonePosition(), addNewPhone);

        Model addNewEmail = new Model(Model.ViewType.ADD_NEW, ProfileDataExtraData.ContactType.EMAIL);
        this.model.add(this.model.size(), addNewEmail);
    }

    /**
     * Returns a new list holding the same ContactInfoItem instances the rows edit. It includes the
     * job title even when that is the empty placeholder and leaves out header and add-new rows.
     */
    public ArrayList<ProfileDataExtraData.ContactInfoItem> getModel() {
        ArrayList<ProfileDataExtraData.ContactInfoItem> result = new ArrayList<>();
        for (Model item : model) {
            if (item.getViewType() == Model.ViewType.CONTACT || item.getViewType() == Model.ViewType.JOB_TITLE) {
                result.add(item.getContact());
            }
        }

        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are the ViewType ordinals from getItemViewType, and CONTACT is the
        // fall-through case.
        if (viewType == Model.ViewType.ADD_NEW.ordinal()) {
            TextView addNewItem = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.edit_own_profile_add_new_item, parent, false);
            addNewItem.setOnClickListener(onAddNewClickListener);

            return new GeneralViewHolder(addNewItem);
        } else if (viewType == Model.ViewType.HEADER.ordinal()) {
            LinearLayout header = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.edit_own_profile_header, parent, false);
            return new GeneralViewHolder(header);
        } else if (viewType == Model.ViewType.JOB_TITLE.ordinal()) {
            // the job title layout is a single EditText
            EditText jobTitle = (EditText) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.edit_own_profile_job_title, parent, false);

            // An EditText is a View, not a ViewGroup, so this picks the constructor that uses the
            // whole item as the value field.
            return new JobTitleViewHolder(jobTitle);
        }

        RelativeLayout contactItem = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_own_profile_contact_item, parent, false);
        // A RelativeLayout picks the ViewGroup constructor, which looks up the value field,
        // spinner, delete icon and input layout inside it.
        return new ContactViewHolder(contactItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (model.get(position).getViewType()) {
            case HEADER:
                bindHeader(holder, position);
                break;
            case CONTACT:
                bindContact(holder, position);
                break;
            case ADD_NEW:
                bindAddNew(holder, position);
                break;
            case JOB_TITLE:
                bindJobTitle(holder, position);
                break;
            default:
                LogUtils.d(TAG, "item type is not supported.");
        }
    }

    @Override
    public int getItemViewType(int position) {
        return model.get(position).getViewType().ordinal();
    }

    @Override
    public int getItemCount() {
        return model.size();
    }

    private void bindAddNew(RecyclerView.ViewHolder holder, int position) {
        // Read back by onAddNewClickListener to choose between adding a phone and adding an email.
        holder.itemView.setTag(model.get(position).isPhone());
    }

    private void bindHeader(RecyclerView.ViewHolder holder, int position) {
        TextView title = (TextView) holder.itemView.findViewById(R.id.title);
        // Header rows were created with a PHONE or EMAIL contact type, so isPhone tells the two
        // headers apart.
        if (model.get(position).isPhone()) {
            title.setText(R.string.edit_own_profile_phone_block_title);
        } else {
            title.setText(R.string.edit_own_profile_email_block_title);
        }
    }

    private void bindContact(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        contactViewHolder.init(model.get(position));
        // Must follow init, because the delete icon's tag comes from the holder's model, which
        // init points at this row.
        contactViewHolder.setDeleteClickListener(deleteClickListener);
    }

    private void bindJobTitle(RecyclerView.ViewHolder holder, int position) {
        JobTitleViewHolder jobTitleViewHolder = (JobTitleViewHolder) holder;
        jobTitleViewHolder.setModel(model.get(position));
    }

    private void addPhone() {
        int addNewPhonePosition = getAddNewPhonePosition();
        if (addNewPhonePosition < 0) {
            LogUtils.d(TAG, "add phone position is invalid.");
            return;
        }

        Model phoneNumber = new Model(ProfileDataExtraData.ContactType.PHONE);
        // Inserting at the add-phone row's index puts the new phone last in its section and pushes
        // the add-phone row down one. The count is raised afterwards, so the position used is the
        // old one.
        model.add(addNewPhonePosition, phoneNumber);

        notifyItemInserted(addNewPhonePosition);
        ++phonesCount;
    }

    private int getAddNewPhonePosition() {
        // The job title and phone header take indexes 0 and 1, so with three phones the add-phone
        // row is at 5.
        return 2 + phonesCount;
    }

    private void addEmail() {
        int addNewEmailPosition = getAddNewEmailPosition();
        if (addNewEmailPosition < 0) {
            LogUtils.d(TAG, "add email position is invalid.");
            return;
        }

        Model emailAddress = new Model(ProfileDataExtraData.ContactType.EMAIL);
        model.add(addNewEmailPosition, emailAddress);

        notifyItemInserted(addNewEmailPosition);
        ++emailsCount;
    }

    private int getAddNewEmailPosition() {
        // The job title, phone header, add-phone row and email header account for 4; with two
        // phones and one email the add-email row is at 7.
        return 4 + phonesCount + emailsCount;
    }

    private void deleteEntry(Model target) {
        if (target == null) {
            return;
        }

        if (target.isPhone()) {
            --phonesCount;
        } else if (target.isEmail()) {
            --emailsCount;
        } else {
            return;
        }

        // Model does not override equals in the shown code, so this removes the exact row whose
        // delete icon was tapped.
        model.remove(target);

        notifyContactChanged();
        // A full refresh rebinds every row, which also updates the delete-icon tags and positions
        // shifted by the removal.
        notifyDataSetChanged();
    }

    private void notifyContactChanged() {
        if (eventListener == null) {
            return;
        }

        boolean allValid = true;
        for (Model contact : model) {
            // Header and add-new rows also carry PHONE or EMAIL types, but isValueValid returns
            // true for non-CONTACT rows, so only real entries can make the result false. With no
            // phones or emails, the listener receives true.
            if (!contact.isPhone() && !contact.isEmail()) {
                continue;
            }

            allValid &= contact.isValueValid();
        }
        eventListener.onContactChanged(allValid);
    }

    public interface EventListener {
        void onContactChanged(boolean allValuesValid);
    }

    private static class GeneralViewHolder extends RecyclerView.ViewHolder {
        public GeneralViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inside the holders, the model field shadows the adapter's row list and means the currently
     * bound row.
     */
    private class JobTitleViewHolder extends RecyclerView.ViewHolder {
        protected Model model;
        protected EditText valueView;
        /**
         * One watcher per holder, which writes edits into whichever Model is bound at the time.
         */
        protected final SimpleTextWatcher valueChangeWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (model == null) {
                    return;
                }
                if (s == null) {
                    return;
                }
                // setModel calls setText while the previous bind's watcher is still attached and
                // model already points at the new row. This check stops that programmatic text
                // from counting as an edit.
                if (s.toString().equals(model.getValue())) {
                    return; // text not changed
                }

                model.setValue(s.toString());
                notifyContactChanged();
            }
        };

        public JobTitleViewHolder(View item) {
            super(item);
            valueView = (EditText) item;
        }

        /**
         * Leaves valueView unset, so a subclass using this constructor must assign it itself.
         */
        protected JobTitleViewHolder(ViewGroup parent) {
            super(parent);
        }

        public void setModel(Model model) {
            this.model = model;
            // With the work-data flag off, the job title is shown but cannot be edited, and it
            // gets no focus validation.
            final boolean editFieldEnabled = FeatureSettingsHelper.isFeatureEnabled(EDITING_USER_PROFILE_WORK_DATA);

            valueView.setText(model.getValue());

            // Removing first keeps the watcher registered only once, however many times a recycled
            // holder is rebound.
            valueView.removeTextChangedListener(valueChangeWatcher);
            valueView.addTextChangedListener(valueChangeWatcher);
            if (editFieldEnabled) {
                valueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            validateInput();
                        }
                    }
                });
            }

            // ContactViewHolder.init overrides this enabled state right after calling setModel.
            valueView.setEnabled(editFieldEnabled);
        }

        protected void validateInput() {
            // nothing to do
        }
    }

    private class  ContactViewHolder extends JobTitleViewHolder {
        private Spinner typeView;
        private ImageView deleteView;
        private final TextInputLayout inputLayout;
        private Context context;

        private AdapterView.OnItemSelectedListener typeChangedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener's position is the spinner index, which subtypeIndex turns into an
                // enum ordinal. For example, with WORK hidden, spinner position 2 gives ordinal 3.
                int subtypeOrdinal = subtypeIndex(position);
                if (model.isPhone()) {
                    model.setSubtype(ProfileDataExtraData.PhoneType.values()[subtypeOrdinal]);
                } else if (model.isEmail()){
                    model.setSubtype(ProfileDataExtraData.EmailType.values()[subtypeOrdinal]);
                }

                notifyContactChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        };

        public ContactViewHolder(ViewGroup parent) {
            super(parent);
            valueView = (EditText) parent.findViewById(R.id.item_value);
            typeView = (Spinner) parent.findViewById(R.id.item_subtype);
            deleteView = (ImageView) parent.findViewById(R.id.item_remove_action);
            inputLayout = (TextInputLayout) parent.findViewById(R.id.item_value_text_input_layout);
            context = parent.getContext();
        }

        public void init(Model model) {
            // Order matters: setModel binds model, which the subtype list, validation and
            // read-only check below all read.
            super.setModel(model);
            initSubtype();
            validateInput();

            final boolean isReadOnlyItem = isReadOnlyItem();
            deleteView.setVisibility(isReadOnlyItem ? View.INVISIBLE : View.VISIBLE);
            valueView.setEnabled(!isReadOnlyItem);
            typeView.setEnabled(!isReadOnlyItem);
        }

        private boolean isReadOnlyItem() {
            // With the flag on, every entry is editable; with it off, only WORK-subtype entries
            // are locked.
            if (FeatureSettingsHelper.isFeatureEnabled(EDITING_USER_PROFILE_WORK_DATA)) {
                return false;
            }

            if (!model.isSubtypeWork()) {
                return false; // non-work data can be changed
            }

            return true;
        }

        private boolean isWorkEnabled() {
            // True when WORK must appear in the spinner: either the flag is on, or the item is
            // already WORK, so its current value can be shown.
            return FeatureSettingsHelper.isFeatureEnabled(EDITING_USER_PROFILE_WORK_DATA)
                    || model.isSubtypeWork();
        }

        private void initSubtype() {
            // Detached while the adapter and selection are replaced, so the programmatic selection
            // is not written back as a user choice.
            typeView.setOnItemSelectedListener(null);

            List<String> spinnerValues;
            if (model.isPhone()) {
                spinnerValues = getPhonesSubtypes();
            } else if (model.isEmail()){
                spinnerValues = getEmailSubtypes();
            } else {
                return;
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.edit_own_profile_contact_subtype_spinner_item, R.id.spinner_item, spinnerValues);
            typeView.setAdapter(dataAdapter);
            // Uses the same position mapping as the list just built; false skips the selection
            // animation.
            typeView.setSelection(subtypeOrdinal(), false);

            typeView.setOnItemSelectedListener(typeChangedListener);
        }

        private int subtypeOrdinal() {
            if (isWorkEnabled()) {
                return model.getSubtype().ordinal();
            }
            // otherwise, subtypes list not contain first index (USE SHIFT)
            int index = model.getSubtype().ordinal() - 1;
            if (index < 0) {
                return 0;
            } else {
                return index;
            }
        }

        /**
         * Reverse of subtypeOrdinal for user selections: without WORK in the list, position 0 maps
         * to enum ordinal 1. Work items with the flag off keep WORK in their list but are read-only,
         * so their spinner is disabled.
         */
        private int subtypeIndex(int subtypeOrdinal) {
            if (isWorkEnabled()) {
                return subtypeOrdinal;
            }
            // otherwise, subtypes list shifted. Need add 1 for getting Enum index.
            int index = subtypeOrdinal + 1;
            if (index < 0) {
                return 0;
            } else {
                return index;
            }
        }

        private List<String> getPhonesSubtypes() {
            List<String> result = new ArrayList<>();
            for (ProfileDataExtraData.PhoneType value : ProfileDataExtraData.PhoneType.values()) {
                // isWorkEnabled gives the same answer on every pass, so either every constant is
                // listed or all but WORK.
                if (isWorkEnabled() || !ProfileDataExtraData.PhoneType.WORK.equals(value)) {
                    result.add(ProfileDataExtraData.getUIStringForPhoneType(context, value));
                }
            }

            return result;
        }

        private List<String> getEmailSubtypes() {
            List<String> result = new ArrayList<>();
            for (ProfileDataExtraData.EmailType value : ProfileDataExtraData.EmailType.values()) {
                if (isWorkEnabled() || !ProfileDataExtraData.EmailType.WORK.equals(value)) {
                    result.add(ProfileDataExtraData.getUIStringForEmailType(context, value));
                }
            }

            return result;
        }

        public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
            deleteView.setOnClickListener(deleteClickListener);
            // The tag is the Model bound by init and is read back by deleteClickListener.
            deleteView.setTag(model);
        }

        @Override
        protected void validateInput() {
            // Phones, and emails with no text yet, are never flagged here; empty entries are
            // reported only through notifyContactChanged.
            if (!model.isEmail() || !model.hasValue()) {
                // reset errors, value cannot be validated
                inputLayout.setError(null);
                return;
            }

            if (!model.isValueValid()) {
                inputLayout.setError(context.getString(R.string.pref_invalid_email));
            } else {
                inputLayout.setError(null);
            }
        }
    }

    /**
     * One list row: a view type plus the ContactInfoItem the row shows or edits.
     */
    private static class Model {
        enum ViewType {
            HEADER, CONTACT, ADD_NEW, JOB_TITLE
        }

        private ProfileDataExtraData.ContactInfoItem contact;
        private ViewType viewType;

        /**
         * Used for header and add-new rows: an empty value, the section's contact type and a null
         * subtype.
         */
        public Model(ViewType viewType, ProfileDataExtraData.ContactType type) {
            contact = new ProfileDataExtraData.ContactInfoItem("", type, null);
            this.viewType = viewType;
        }

        public Model(ViewType viewType, ProfileDataExtraData.ContactInfoItem contact) {
            this.contact = contact;
            this.viewType = viewType;
        }

        /**
         * Used for rows the user adds: an empty value, the CONTACT view type, and a starting
         * subtype of WORK when the flag is on, otherwise HOME. Any type other than PHONE gets an
         * email subtype.
         */
        public Model(ProfileDataExtraData.ContactType type) {
            Enum initSubtype = null;
            if (type == ProfileDataExtraData.ContactType.PHONE) {
                initSubtype = initialPhoneType();
            } else {
                initSubtype = initialEmailType();
            }

            contact = new ProfileDataExtraData.ContactInfoItem("", type, initSubtype);
            viewType = ViewType.CONTACT;
        }

        public ViewType getViewType() {
            return viewType;
        }

        public ProfileDataExtraData.ContactInfoItem getContact() {
            return contact;
        }

        public boolean isPhone() {
            if (contact == null) {
                return false;
            }

            return contact.getType() == ProfileDataExtraData.ContactType.PHONE;
        }

        public boolean isEmail() {
            if (contact == null) {
                return false;
            }

            return contact.getType() == ProfileDataExtraData.ContactType.EMAIL;
        }

        public boolean isSubtypeWork() {
            // Calls equals on the subtype, so a phone or email item here needs a non-null subtype.
            // Header rows, whose subtype is null, never reach this because only contact holders
            // call it.
            if (isPhone() && contact.getSubtype().equals(ProfileDataExtraData.PhoneType.WORK)) {
                return true;
            }
            if (isEmail() && contact.getSubtype().equals(ProfileDataExtraData.EmailType.WORK)) {
                return true;
            }

            return false;
        }

        public String getValue() {
            if (contact == null) {
                return "";
            }

            return contact.getValue();
        }

        public void setValue(String value) {
            if (contact == null) {
                return;
            }
            contact.setValue(value);
        }

        public void setSubtype(Enum<?> subtype) {
            if (contact == null) {
                return;
            }

            contact.setSubtype(subtype);
        }

        public Enum<?> getSubtype() {
            if (contact == null) {
                return null;
            }
            return contact.getSubtype();
        }

        private ProfileDataExtraData.PhoneType initialPhoneType() {
            if (FeatureSettingsHelper.isFeatureEnabled(EDITING_USER_PROFILE_WORK_DATA)) {
                return ProfileDataExtraData.PhoneType.WORK;
            }

            return ProfileDataExtraData.PhoneType.HOME;
        }

        private ProfileDataExtraData.EmailType initialEmailType() {
            if (FeatureSettingsHelper.isFeatureEnabled(EDITING_USER_PROFILE_WORK_DATA)) {
                return ProfileDataExtraData.EmailType.WORK;
            }

            return ProfileDataExtraData.EmailType.HOME;
        }

        public boolean isValueValid() {
            if (contact == null) {
                return false;
            }

            // Header, add-new and job title rows always count as valid.
            if (viewType != ViewType.CONTACT) {
                return true;
            }

            boolean result = true;
            if (isEmail()) {
                result = EmailUtils.isValidEmail(contact.getValue());
            } else if (isPhone()) {
                // A phone only needs some text; its format is not checked.
                result = !TextUtils.isEmpty(contact.getValue());
            }

            return result;
        }

        public boolean hasValue() {
            return contact != null && contact.getValue() != null && contact.getValue().length() > 0;
        }
    }
}
