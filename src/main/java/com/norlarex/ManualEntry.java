/*
 * Lets the user type a name, phone and type label, records each entry through PhoneHelper, and
 * lists the entries added while this screen is open. addEntry writes the record and pushes an
 * Entry onto EntryAdapter. A row's context menu either removes the row and its record, or loads
 * the row into the form through populateForm, whose save button deletes the old record and adds
 * the edited one. TypeSelectionListener keeps the spinner and typeEditText linked, and
 * typeIndexMap, built in onResume, maps each spinner label to its position.
 */
package com.norlarex;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Stack;

public class ManualEntry extends ListActivity {

    private final Context context = this;
    EntryAdapter entryAdapter;
    ListView listView;
    private EditText nameEditText;
    private EditText typeEditText;
    private EditText phoneEditText;
    private Spinner typeSpinner;
    private Button addButton, saveChangesButton, clearButton;
    /**
     * editingName, editingPhone, editingTypeLabel and editingTypeId keep the values of the row
     * loaded by populateForm. saveChanges uses them to remove the record as it was before the form
     * was edited.
     */
    private String editingName;
    private String editingPhone;
    private String editingTypeLabel;
    /**
     * Maps each label to its spinner position, filled in onResume from R.array.phone_types.
     * Lookups of "None" and "Custom..." are unboxed directly, so both labels must be in that
     * array.
     */
    HashMap<String, Integer> typeIndexMap;
    private int editingTypeId;

    /**
     * Matches the label exactly and case-sensitively. For example, "Work Fax" gives
     * Phone.TYPE_FAX_WORK, while "work fax", an empty label or any custom text gives 0. A null
     * label throws.
     */
    public static int phoneTypeId(String typeLabel) {
        int typeId = 0;
        if (typeLabel.equals("Home")) typeId = Phone.TYPE_HOME;
        else if (typeLabel.equals("Mobile")) typeId = Phone.TYPE_MOBILE;
        else if (typeLabel.equals("Work")) typeId = Phone.TYPE_WORK;
        else if (typeLabel.equals("Work Fax")) typeId = Phone.TYPE_FAX_WORK;
        else if (typeLabel.equals("Home Fax")) typeId = Phone.TYPE_FAX_HOME;
        else if (typeLabel.equals("Pager")) typeId = Phone.TYPE_PAGER;
        else if (typeLabel.equals("Other")) typeId = Phone.TYPE_OTHER;
        else if (typeLabel.equals("Callback")) typeId = Phone.TYPE_CALLBACK;
        else if (typeLabel.equals("Car")) typeId = Phone.TYPE_CAR;
        else if (typeLabel.equals("Company Main")) typeId = Phone.TYPE_COMPANY_MAIN;
        else if (typeLabel.equals("ISDN")) typeId = Phone.TYPE_ISDN;
        else if (typeLabel.equals("Main")) typeId = Phone.TYPE_MAIN;
        else if (typeLabel.equals("Other Fax")) typeId = Phone.TYPE_OTHER_FAX;
        else if (typeLabel.equals("Radio")) typeId = Phone.TYPE_RADIO;
        else if (typeLabel.equals("Telex")) typeId = Phone.TYPE_TELEX;
        else if (typeLabel.equals("TTY TDD")) typeId = Phone.TYPE_TTY_TDD;
        else if (typeLabel.equals("Work Mobile")) typeId = Phone.TYPE_WORK_MOBILE;
        else if (typeLabel.equals("Work Pager")) typeId = Phone.TYPE_WORK_PAGER;
        else if (typeLabel.equals("Assistant")) typeId = Phone.TYPE_ASSISTANT;
        else if (typeLabel.equals("MMS")) typeId = Phone.TYPE_MMS;
        return typeId;
    }

    /**
     * An empty label selects "None", a label found in typeIndexMap selects that item, and anything
     * else selects "Custom..." while typeEditText keeps the custom text. The form then switches to
     * edit mode, where "Cancel Changes" only resets the form and leaves the row and its record
     * untouched.
     */
    private void populateForm(final EntryRow row) {
        //Put the name in the name box
        nameEditText.setText(row.getName());
        editingName = row.getName();
        editingTypeId = row.getTypeId();

        phoneEditText.setText(row.getPhone());
        editingPhone = row.getPhone();
        
        editingTypeLabel = row.getTypeLabel();

        if (row.getTypeLabel().equals("")) {
            typeSpinner.setSelection(typeIndexMap.get("None"));
        } else if (typeIndexMap.containsKey(row.getTypeLabel())) {
            typeSpinner.setSelection(typeIndexMap.get(row.getTypeLabel()));
        } else {
            typeSpinner.setSelection(typeIndexMap.get("Custom..."));
        }
        typeEditText.setText(row.getTypeLabel());


        addButton.setVisibility(View.GONE);
        clearButton.setText("Cancel Changes");
        saveChangesButton.setVisibility(View.VISIBLE);


        // The listener captures this row, so each call replaces it. row.entry is removed first
        // because addEntry pushes a new Entry at the end; without the removal both old and edited
        // rows would show.
        saveChangesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                entryAdapter.remove(row.entry);
                saveChanges();
                clearFields();
            }

        });

    }

    /**
     * Reads the form as it stands, so empty fields are stored too. The number passes through
     * PhoneNumberUtils.formatNumber before it is stored and shown, so the row may differ from what
     * was typed.
     */
    private void addEntry() {
        String name = nameEditText.getText().toString();
        String phone = PhoneNumberUtils.formatNumber(phoneEditText.getText().toString());
        String typeLabel = typeEditText.getText().toString();
        int typeId = phoneTypeId(typeLabel);

        PhoneHelper.addNewPhone(context, name, "", typeId, phone, typeLabel);
        PhoneHelper.savePhones(context);

        // The values are already held in locals, so clearing the form before building the Entry
        // loses nothing.
        clearFields();

        entryAdapter.add(new Entry(name, typeId, phone, typeLabel));
        // EntryAdapter never notifies observers, so setting the adapter again is what makes the
        // list show the new row.
        setListAdapter(entryAdapter);
    }

    /**
     * An edit is a delete followed by an add. savePhones runs once after the removal and again
     * inside addEntry.
     */
    private void saveChanges() {
        PhoneHelper.removeNewPhone(context, editingName, "", editingTypeId, editingPhone, editingTypeLabel);
        PhoneHelper.savePhones(context);
        addEntry();
    }

    /**
     * Returns the buttons to add mode but leaves the spinner alone. The clear button's handler
     * resets the spinner to "None" separately.
     */
    private void clearFields() {
        nameEditText.setText("");
        typeEditText.setText("");
        phoneEditText.setText("");

        addButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setText("Clear Fields");
        saveChangesButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manual_entry);

        nameEditText = (EditText) findViewById(R.id.nameEditText);
        typeEditText = (EditText) findViewById(R.id.typeEditText);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);

        typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
        ArrayAdapter<CharSequence> phoneTypeAdapter = ArrayAdapter.
                createFromResource(this, R.array.phone_types,
                        android.R.layout.simple_spinner_item);
        phoneTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(phoneTypeAdapter);
        typeSpinner.setOnItemSelectedListener(new TypeSelectionListener());

        entryAdapter = new EntryAdapter();
        setListAdapter(entryAdapter);

        addButton = (Button) findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addEntry();
            }
        });

        saveChangesButton = (Button) findViewById(R.id.saveChanges);

        clearButton = (Button) findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFields();
                // typeIndexMap is already filled here, since onResume runs before the button can
                // be pressed.
                typeSpinner.setSelection(typeIndexMap.get("None"));
            }
        });

        listView = getListView();
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Menu.NONE is 0, so EF_EDIT is 1 and EF_DELETE is 2. onContextItemSelected switches on
        // these ids.
        menu.add(0, EF_EDIT, 0, R.string.menu_edit_details);
        menu.add(0, EF_DELETE, 0, "Undo add");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because EntryAdapter.getView always returns an EntryRow.
        EntryRow targetView = (EntryRow) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).targetView;
        switch (item.getItemId()) {
            case EF_DELETE:
                entryAdapter.remove(targetView.entry);
                listView.invalidateViews();
                // The record is removed using the row's stored values; the phone there is the
                // formatted one addEntry saved.
                PhoneHelper.removeNewPhone(context, targetView.getName(), "",
                        targetView.getTypeId(), targetView.getPhone(), targetView.getTypeLabel());
                PhoneHelper.savePhones(context);
                return true;
            case EF_EDIT:
                populateForm(targetView);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Entry does not override equals, so EntryAdapter.remove matches by identity. Of two entries
     * with equal values, only the exact instance is removed.
     */
    private class Entry {
        public String name, phone, typeLabel;
        public int typeId;

        public Entry(String name, int typeId, String phone, String
                typeLabel) {
            this.name = name;
            this.typeId = typeId;
            this.phone = phone;
            this.typeLabel = typeLabel;
        }
    }

    /**
     * Push appends to the Stack, so rows appear oldest first and each position doubles as the item
     * id. getView ignores convertView and builds a new EntryRow every time.
     */
    private class EntryAdapter extends BaseAdapter {

        private Stack<Entry> entries = new Stack<Entry>();

        public void add(Entry entry) {
            entries.push(entry);
        }

        public boolean remove(Entry entry) {
            return entries.remove(entry);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            Entry entry = entries.get(position);
            return new EntryRow(context, entry);
        }
    }

    /**
     * Inflates R.layout.main_row into itself and keeps its Entry, so the context menu and
     * populateForm can reach the values and the instance to remove.
     */
    private class EntryRow extends LinearLayout {

        public Entry entry;

        public EntryRow(Context context, Entry entry) {
            super(context);
            this.entry = entry;

            inflate(context, R.layout.main_row, this);
            TextView name = (TextView) findViewById(R.id.nameTextView);
            name.setText(entry.name);
            TextView phone = (TextView) findViewById(R.id.phoneTextView);
            phone.setText(entry.phone);
            TextView type = (TextView) findViewById(R.id.typeTextView);
            type.setText(entry.typeLabel);
        }

        public String getName() {
            return entry.name;
        }

        public int getTypeId() {
            return entry.typeId;
        }

        public String getPhone() {
            return entry.phone;
        }

        public String getTypeLabel() {
            return entry.typeLabel;
        }
    }

    /**
     * Every choice hides typeEditText first; only "Custom..." shows it again. "Custom..." clears
     * the field only when it holds a standard label: a leftover "Work" is cleared, but typed
     * "Boat" survives. "None" clears the field, so addEntry stores type 0, and any other choice
     * copies its label.
     */
    private class TypeSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String label = parent.getItemAtPosition(position).toString();
            typeEditText.setVisibility(View.GONE);
            if (label.equals("Custom...")) {
                if (typeIndexMap.containsKey(typeEditText.getText().toString())) {
                    typeEditText.setText("");
                }
                typeEditText.setVisibility(View.VISIBLE);
            } else if (label.equals("None")) {
                typeEditText.setText("");
            } else {
                typeEditText.setText(label);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            return;
        }
    }

    private static final int EF_DELETE = Menu.NONE + 2;
    private static final int EF_EDIT = Menu.NONE + 1;

    @Override
    protected void onResume() {
        super.onResume();
        // Built once per activity instance. If the array repeated a label, its later position
        // would win.
        if (typeIndexMap == null) {
            String[] phoneTypeLabels = getResources().getStringArray(R.array.phone_types);
            typeIndexMap = new HashMap<String, Integer>();
            for (int i = 0; i < phoneTypeLabels.length; i++) {
                typeIndexMap.put(phoneTypeLabels[i], i);
            }
        }
    }
}
