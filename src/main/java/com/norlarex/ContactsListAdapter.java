/*
 * Backs a checkable list of contact phone numbers. Each row shows the name, a type label and the
 * number, with a checkbox ticked when ListHelper's active list holds that number.
 * runQueryOnBackgroundThread builds the cursor for a search term from listMode, phoneType,
 * filterValue and groupIndex, which callers set through the setters before a filter runs.
 * saveContactsToStore and removeContactsFromStore copy the current cursor's rows into
 * PhoneHelper's displayed phones, call PhoneHelper.putAllDisplayedPhones or removeDisplayedPhones
 * on them, and invalidate the list so its rows rebind.
 */
package com.norlarex;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.voiceplus.VcPhone;

/**
 * Filterable adapter for the list of contact phone numbers.
 */
public class ContactsListAdapter extends ResourceCursorAdapter implements Filterable {

    private Context context;
    /**
     * 0 lists all numbers, 1 the numbers of phoneType, 2 the members of the group at groupIndex,
     * and 3 the group members of phoneType; any other value behaves like 0.
     */
    private int listMode;
    private int groupIndex;
    /**
     * Used only by modes 1 and 3; TYPE_CUSTOM also requires LABEL to equal filterValue.
     */
    private int phoneType;
    private String filterPrefix, filterValue;
    private int filterUnused;
    public boolean selectedOnly;
    private Drawable defaultPhotoDrawable, secondPhotoDrawable, thirdPhotoDrawable;
    /**
     * While true, the next save or remove rebuilds PhoneHelper's displayed phones from the cursor;
     * both methods clear it afterwards, so later calls reuse that copy until a caller sets it true
     * again.
     */
    public boolean needsReload;

    public ContactsListAdapter(Context c, Cursor cs) {

        super(c, R.layout.contacts, cs);

        this.filterPrefix = "";
        this.filterValue = "";
        this.filterUnused = 0;

        
        // Defaults are mode 0, group 0, home numbers, an empty filter value and a pending reload.
        this.needsReload = true;
        this.context = c;
        this.listMode = 0;
        this.groupIndex = 0;
        this.phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;

        this.selectedOnly = false;

        this.defaultPhotoDrawable = context.getResources().getDrawable(R.drawable.ic_contact_picture_small);
        this.secondPhotoDrawable = context.getResources().getDrawable(R.drawable.ic_contact_picture_2_small);
        this.thirdPhotoDrawable = context.getResources().getDrawable(R.drawable.ic_contact_picture_3_small);
    }

    public void saveContactsToStore() {

        // A reload needs the adapter to hold a cursor; the walk moves it from the first row to
        // past the last, leaving it after the last row.
        if (this.needsReload == true) {

            PhoneHelper.clearDisplayedPhones();

            Cursor contactsCursor = this.getCursor();
            if (contactsCursor.moveToFirst()) {
                while (!contactsCursor.isAfterLast()) {

                    String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String lookupKey = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                    int type = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String number = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String label = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

                    // Each VcPhone carries the five fields bindView also reads, taken from the row
                    // the cursor is currently on.
                    VcPhone newPhone = new VcPhone(name, lookupKey, type, number, label);
                    PhoneHelper.addDisplayedPhone(newPhone);

                    contactsCursor.moveToNext();
                }
            }

            this.needsReload = false;
        }

        PhoneHelper.putAllDisplayedPhones(this.context);
        // Invalidating makes the list rebind, so each checkbox is read again from ListHelper.
        this.notifyDataSetInvalidated();
    }

    public void setListMode(int mode) {

        this.listMode = mode;
    }

    /**
     * For example, O''Brien becomes O'Brien here, and sqlEscapeString later turns it into
     * 'O''Brien' for mode 1 or 3. A null value throws.
     */
    public void setFilterValue(String value) {

        // VcContacts passes its label with quotes doubled for its own SQL; the queries here
        // escape it themselves.
        this.filterValue = value.replace("''", "'");
    }

    /**
     * Runs the same rebuild as saveContactsToStore, then calls PhoneHelper.removeDisplayedPhones
     * instead of putAllDisplayedPhones.
     */
    public void removeContactsFromStore() {

        if (this.needsReload == true) {

            PhoneHelper.clearDisplayedPhones();

            Cursor contactsCursor = this.getCursor();
            if (contactsCursor.moveToFirst()) {
                while (!contactsCursor.isAfterLast()) {

                    String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String lookupKey = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                    int type = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String number = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String label = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

                    VcPhone newPhone = new VcPhone(name, lookupKey, type, number, label);
                    PhoneHelper.addDisplayedPhone(newPhone);

                    contactsCursor.moveToNext();
                }
            }

            this.needsReload = false;
        }
        PhoneHelper.removeDisplayedPhones(this.context);
        this.notifyDataSetInvalidated();

    }

    public void setPhoneType(int type) {

        this.phoneType = type;
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        // The row's views come from the ContactRowHolder that newView tagged on it.
        ContactRowHolder holder = (ContactRowHolder) row.getTag();

        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
        String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);

        holder.nameView.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
        holder.phoneView.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        // TYPE_CUSTOM rows show the stored LABEL; other types take their text from
        // VcContacts.typeLabel.
        if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
            holder.typeView.setText(label);
        } else {
            holder.typeView.setText(VcContacts.typeLabel(type));
        }

        // The checkbox depends only on the number, so two contacts sharing a number show the same
        // state.
        if (ListHelper.activeListContains(this.context, number)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    public void setGroupIndex(int i) {

        groupIndex = i;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the parent to get its layout params but not attached, because the list
        // view attaches rows itself.
        View row = inflater.inflate(R.layout.contact_row, parent, false);
        ContactRowHolder holder = new ContactRowHolder();
        holder.checkBox = (CheckBox) row.findViewById(R.id.checkbox);
        holder.nameView = (TextView) row.findViewById(R.id.nameTextView);
        holder.typeView = (TextView) row.findViewById(R.id.typeTextView);
        holder.phoneView = (TextView) row.findViewById(R.id.phoneTextView);
        row.setTag(holder);
        return row;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence filter) {
        Cursor cursorFinal = null;

        // A FilterQueryProvider set by a caller replaces all of the mode logic below.
        if (getFilterQueryProvider() != null) {
            cursorFinal = getFilterQueryProvider().runQuery(filter);

        } else {
            String queryStatement = null;
            String[] queryArgs = null;
            String selectionStatement = null;

            // A null filter leaves both the selection and the arguments null, so the query covers
            // every phone row the mode allows.
            if (filter != null) {
                String filterWithWildcard = filter.toString();
                // The term is upper-cased and wrapped in % so it matches anywhere,
                // case-insensitively against the UPPER() column. For example, "ann" matches any
                // name containing ANN, while "555-12" fits the digit pattern and is matched
                // against NUMBER. An empty filter fails the pattern, since + needs at least one
                // character, and becomes a name search for %%, which matches every non-null name.
                queryArgs = new String[]{"%" + filterWithWildcard.toUpperCase() + "%"};
                if (filterWithWildcard.matches("[\\-0-9() ]+")) {
                    queryStatement = "UPPER(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ") LIKE ?";
                } else {
                    queryStatement = "UPPER(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") LIKE ?";
                }
            }

            // selectionStatement is never assigned, so without a search term modes 0, 2 and the
            // default run with no selection.
            if (listMode == 0) {

                cursorFinal = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, VcContacts.PROJECTION, queryStatement == null ? selectionStatement : queryStatement, queryArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            } else if (listMode == 1) {

                // For example, with phoneType TYPE_MOBILE the clause is just TYPE = 2; with
                // TYPE_CUSTOM and filterValue Work it becomes TYPE = 0 AND LABEL = 'Work'. Any
                // search clause is ANDed in front of it.
                String filterString = this.phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM ? ContactsContract.CommonDataKinds.Phone.TYPE + " = " + this.phoneType + " AND " + ContactsContract.CommonDataKinds.Phone.LABEL + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.filterValue)) : ContactsContract.CommonDataKinds.Phone.TYPE + " = " + this.phoneType;

                cursorFinal = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, VcContacts.PROJECTION, queryStatement == null ? filterString : queryStatement + " AND " + filterString, queryArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

            } else if (listMode == 2) {

                // Group membership is not part of the query, so every matching phone row is
                // fetched and filtered here; phoneType is not applied in this mode.
                Cursor cLookup = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, VcContacts.PROJECTION, queryStatement == null ? selectionStatement : queryStatement, queryArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                String[] columns = cLookup.getColumnNames();
                // The MatrixCursor takes the source cursor's column names, so its rows keep the
                // layout that bindView and the store methods read by name.
                MatrixCursor mxcursor = new MatrixCursor(columns);

                while (cLookup.moveToNext()) {
                    String contactId = cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    // groupIndex must be a valid index into VcContacts.groupMembers. Contact
                    // IDs are compared as strings.
                    if (VcContacts.groupMembers.get(groupIndex).contains(contactId)) {
                        // Values go in as _ID, CONTACT_ID, DISPLAY_NAME, NUMBER, TYPE, LABEL,
                        // LOOKUP_KEY. VcContacts.PROJECTION must list its columns in this
                        // order, or values land under the wrong names.
                        String[] rowColumnData = {cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)), contactId, cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)), cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)), cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)), cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY))};
                        mxcursor.addRow(rowColumnData);
                    }
                }
                // The source cursor is closed once its rows are copied; only the in-memory cursor
                // is returned.
                cLookup.close();
                cursorFinal = mxcursor;

            } else if (listMode == 3) {
                // Searching and only want to display the members of the selected group

                String filterString = this.phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM ? ContactsContract.CommonDataKinds.Phone.TYPE + " = " + this.phoneType + " AND " + ContactsContract.CommonDataKinds.Phone.LABEL + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.filterValue)) : ContactsContract.CommonDataKinds.Phone.TYPE + " = " + this.phoneType;

                // Like mode 2, but the query also restricts by phoneType, and by label for custom
                // types, before the group check.
                Cursor cLookup = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, VcContacts.PROJECTION, queryStatement == null ? filterString : queryStatement + " AND " + filterString, queryArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                String[] columns = cLookup.getColumnNames();
                MatrixCursor mxcursor = new MatrixCursor(columns);

                while (cLookup.moveToNext()) {
                    String contactId = cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    if (VcContacts.groupMembers.get(groupIndex).contains(contactId)) {
                        String[] rowColumnData = {cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)), contactId, cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)), cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)), cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)), cLookup.getString(cLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY))};
                        mxcursor.addRow(rowColumnData);
                    }
                }
                cLookup.close();
                cursorFinal = mxcursor;

            } else {

                // Any listMode other than 0 to 3 falls back to the mode 0 query.
                cursorFinal = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, VcContacts.PROJECTION, queryStatement == null ? selectionStatement : queryStatement, queryArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");


            }
        }

        // The filter machinery swaps this in as the adapter's new cursor.
        return cursorFinal;
    }


    // Map represented row in the list
    static class ContactRowHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView typeView;
        TextView phoneView;
    }


}
