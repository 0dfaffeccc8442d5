/*
 * Lists every phone number in the device contacts and narrows the list by phone type, contact
 * group and search text. Tapping a row toggles its checkbox and hands the number to PhoneHelper.
 * onCreate shows a progress dialog and starts a thread that runs loadFilterOptions, which builds
 * both spinner adapters and fills the static groupMembers lists. When the thread finishes it sends
 * message 0, and the handler then runs initViews, which needs those adapters, and dismisses the
 * dialog. Spinner and search changes update selectedTypeId, selectedGroupId and filterType, and
 * refreshResults turns them into a list mode and a new cursor.
 */
package com.norlarex;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.b.ad;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class VcContacts extends ListActivity
{
    private ContactsListAdapter adapter;

    //Mastercursor
    private Cursor cursor;

    private ListView listView;

    //Text Box Search
    private EditText searchBox = null;

    //Phone Type Fields
    private Spinner typeSpinner;
    private ArrayAdapter<CharSequence> typeAdapter;
    /**
     * -1 means no type filter ("All Types"). Any other value is a Phone.TYPE code, and TYPE_CUSTOM
     * means the custom label held in filterType.
     */
    private int selectedTypeId = -1;

    /**
     * Text of the selected type spinner entry, with single quotes doubled. When the type is
     * TYPE_CUSTOM, both query methods splice it into a LABEL = '...' clause.
     */
    public static String filterType = "All Types";

    //Group Fields
    private Spinner groupSpinner;
    private ArrayAdapter<CharSequence> groupAdapter;
    /**
     * -1 means "All Groups". Any other value is an index into groupMembers, equal to the group
     * spinner position minus one.
     */
    private int selectedGroupId = -1;

    /**
     * Indexed like the group spinner minus its first entry. In each group's list, the first
     * element is the group's title and the following elements are member CONTACT_ID strings, which
     * queryContacts checks with contains.
     */
    public static ArrayList<ArrayList<String>> groupMembers = new ArrayList<ArrayList<String>>();

    //Progress Dialog
    private ProgressDialog progressDialog;

    private final Context context = this;

    /**
     * queryContacts copies its header and its row values in this column order, so the two must
     * stay in step.
     */
    public static final String[] PROJECTION = new String[]
            {
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.LABEL,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
            };

    public static HashSet<CharSequence> typeLabels = new HashSet<>();
    /**
     * Maps spinner entry text to a Phone.TYPE code: "All Types" maps to -1, built-in names map to
     * their codes and custom labels map to TYPE_CUSTOM. Custom labels are put last, so a custom
     * label equal to a built-in name overwrites that name's code here.
     */
    public static HashMap<String, Integer> typeIds = new HashMap<>();
    /** The built-in codes in type spinner order, from position 1 on. */
    private List<Integer> typeCodes = new ArrayList<Integer>();

    //On any changes to the search box, refilter the list
    private TextWatcher searchWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            adapter.needsReload = true;
            // Every keystroke reruns the adapter's filter on the whole box text. The listener only
            // logs the number of results.
            adapter.getFilter().filter(s, new Filter.FilterListener () {
                public void onFilterComplete(int count) {
                    System.out.println("filter complete! count: " + count);
                }
            });
        }
    };

    //Handler that initializes views after cursors are ready
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            System.out.println("message caught!");
            // Message 0 is sent only by loadContactsInBackground after loadFilterOptions has
            // finished. This Handler is created with the activity on the main thread, so initViews
            // runs there and can touch views.
            switch(msg.what)
            {
                case 0:
                    initViews();
                    // onPause may already have dismissed the dialog, so it is dismissed here only
                    // if it is still showing.
                    if(progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    // Cycles through all contact numbers, and fetches them based on groups
    private MatrixCursor queryContacts(int groupIndex, int phoneTypeFilter)
    {
        // A null selection returns every phone row. A phoneTypeFilter of -1 leaves the type
        // unrestricted, as when only a group is chosen.
        String selection = null;
        if (phoneTypeFilter != -1)
        {
            // Every custom type shares the code TYPE_CUSTOM, so the label must match as well. For
            // example, choosing the label Gym gives TYPE = 0 AND LABEL = 'Gym', and a label such
            // as Bob's arrives already doubled as Bob''s.
            if (phoneTypeFilter == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                selection = ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        phoneTypeFilter + // custom type
                        " AND " + ContactsContract.CommonDataKinds.Phone.LABEL + " = '" +
                        filterType + "'";
            else
                selection = ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        phoneTypeFilter;
        }
        Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION,
                selection, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        String[] cursorHeader =c.getColumnNames();
        MatrixCursor result = new MatrixCursor(cursorHeader);
        // Group membership is checked in memory. Each phone row, in DISPLAY_NAME order, is kept
        // only if its CONTACT_ID string is in the chosen group's list, so a member with three
        // matching numbers gives three rows.
        while(c.moveToNext())
        {
            String contactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            if(groupMembers.get(groupIndex).contains(contactId))
            {
                // Values are copied as strings in PROJECTION order, matching the header taken from
                // the same query.
                result.addRow(new Object[]
                        {
                                c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)),
                                c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)),
                                c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)),
                                c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
                                c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
                                c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)),
                                c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY))
                        });
            }
        }
        c.close();
        return result;
    }
    /**
     * Cases are the ContactsContract Phone.TYPE_* codes (1 = TYPE_HOME through 20 = TYPE_MMS).
     * TYPE_CUSTOM (0) and unknown codes give "Unknown". The returned names become typeIds keys.
     */
    public static String typeLabel(int type){
        String label;
        switch (type){
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                label = "Home";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                label = "Mobile";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                label = "Work";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                label = "Work Fax";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                label = "Home Fax";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                label = "Pager";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                label = "Other";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                label = "Callback";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                label = "Car";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                label = "Company Main";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                label = "ISDN";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                label = "Main";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                label = "Other Fax";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                label = "Radio";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                label = "Telex";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                label = "TTY TDD";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                label = "Work Mobile";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                label = "Work Pager";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                label = "Assistant";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                label = "MMS";
                break;
            default:
                label = "Unknown";
                break;
        }
        return label;
    }
    /**
     * Picks list mode 0 to 3 from the two selections: 0 for neither, 1 for type only, 2 for group
     * only and 3 for both. With search text, the adapter's query builds the cursor after the mode,
     * type, label and group setters have run. Without search text, one of the three query methods
     * here builds it.
     */
    private void refreshResults()
    {
        adapter.needsReload = true;
        MatrixCursor mc;
        Cursor c;
        String searchFilter = searchBox.getText().toString();
        if (!searchFilter.equals(""))
        {
            //checks spinner selection and sets filters accordingly
            if (selectedGroupId == -1)
            {
                if (selectedTypeId == -1)
                {
                    adapter.setListMode(0); //show all contacts
                }
                else
                {
                    adapter.setListMode(1); //show contacts with type
                    adapter.setPhoneType(selectedTypeId);
                    adapter.setFilterValue(filterType);
                }
            }
            else
            {
                adapter.setGroupIndex(selectedGroupId);
                if(selectedTypeId == -1)
                    adapter.setListMode(2); //show contacts in group
                else
                {
                    adapter.setListMode(3); //show contact with type of group
                    adapter.setPhoneType(selectedTypeId);
                    adapter.setFilterValue(filterType);
                }
            }
            // Called directly on the current thread. The setters in the branches above have
            // already run by this point.
            c =  adapter.runQueryOnBackgroundThread(searchFilter);
            adapter.changeCursor(c);
        }
        else
        {
            // Example: "All Groups" is at position 0, giving -1, and "Mobile" is chosen as the
            // type, so the second branch runs mode 1 with queryContactsByType(TYPE_MOBILE).
            if (selectedGroupId == -1&&selectedTypeId == -1)
            {
                adapter.setListMode(0); //show all contacts
                c = queryAllContacts();
                adapter.changeCursor(c);
            }
            else if (selectedGroupId == -1&&selectedTypeId != -1)
            {
                adapter.setListMode(1); //show contacts with type
                adapter.setPhoneType(selectedTypeId);
                adapter.setFilterValue(filterType);
                c = queryContactsByType(selectedTypeId);
                adapter.changeCursor(c);

            }
            else if (selectedGroupId != -1&&selectedTypeId == -1)
            {
                adapter.setListMode(2); //show contacts in group
                adapter.setGroupIndex(selectedGroupId);
                // Passing -1 skips the type clause, so every number of every member of the group
                // is listed.
                mc = queryContacts(selectedGroupId, -1);
                adapter.changeCursor(mc);
            }
            else if (selectedGroupId != -1 && selectedTypeId != -1) //show contact with type of group
            {
                adapter.setListMode(3);
                adapter.setPhoneType(selectedTypeId);
                adapter.setFilterValue(filterType);
                adapter.setGroupIndex(selectedGroupId);
                mc = queryContacts(selectedGroupId, selectedTypeId);
                adapter.changeCursor(mc);
            }
        }
    }
    private Cursor queryAllContacts()
    {
        return getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
    }
    private Cursor queryContactsByType(int typeID)
    {
        // For a built-in code the selection is just TYPE = code, for example TYPE = 2 for Mobile.
        // The LABEL clause is added only for TYPE_CUSTOM.
        String selection = ContactsContract.CommonDataKinds.Phone.TYPE + " = " + typeID;
        if (typeID == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
        {
            selection += " AND " + ContactsContract.CommonDataKinds.Phone.LABEL + " = '" + filterType + "'";
        } //custom type specified
        return getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, selection, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
    }

    //Load Options for Search Filtering
    private void loadFilterOptions()
    {
        // Cleared first so the group lists are rebuilt from index 0 and keep lining up with the
        // group spinner positions minus one.
        groupMembers.clear();
        //return possible filter options based on presence of field values
        Cursor typeCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LABEL
                },null,null,null);
        HashSet<String> types = new HashSet<String>();
        HashSet<Integer> typeIntegers = new HashSet<Integer>();
        // Codes and labels are gathered into sets, so each appears once in the spinner however
        // many numbers use it. Custom rows with a null LABEL are left out.
        while(typeCursor.moveToNext())
        {
            int typeCode = typeCursor.getInt(typeCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            if(typeCode == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
            {
                String label = typeCursor.getString(typeCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                if (label != null) types.add(label);
            }
            else
                typeIntegers.add(typeCode);
        }

        typeCursor.close();
        List<Integer> typeIntegerList = new ArrayList<Integer>(typeIntegers);
        List<String> typeList = new ArrayList<String>(types);

        // Built-in types are listed by ascending code and custom labels alphabetically. typeCodes
        // keeps the built-in order so TypeSpinnerListener can map positions to codes.
        Collections.sort(typeIntegerList);
        Collections.sort(typeList);
        typeCodes = typeIntegerList;

        // One slot for "All Types" plus one for each distinct code and label. For example, codes
        // {1, 2} and label {"Gym"} give 4 entries: All Types, Home, Mobile, Gym.
        CharSequence[] typeSequence = new CharSequence[types.size()+typeIntegers.size()+1];

        typeSequence[0] = "All Types";
        typeIds.put("All Types", -1);

        for (int i=0; i <typeIntegerList.size();i++)
        {
            int typeId = typeIntegerList.get(i);
            String typeLabel = typeLabel(typeId);
            typeSequence[i + 1] = typeLabel;
            typeIds.put(typeLabel, typeId);
        }

        // Custom labels start right after the built-in names. With two codes they begin at index
        // 3.
        int startOffset = typeIntegers.size() + 1;

        for (int i=0; i <typeList.size();i++)
        {
            String labelString = typeList.get(i);
            typeSequence[startOffset + i] = labelString;
            typeIds.put(labelString, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
        }

        typeAdapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, typeSequence);

        // Load Options for Group List Filter
        ArrayList<String> groupIDList = new ArrayList<String>();
        Cursor groupCursor = getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
                null, null, ContactsContract.Groups.TITLE + " ASC");

        // The array is sized by the full row count. Untitled rows are skipped and groupCount is
        // lowered, so only the first groupCount slots are filled and copied.
        int groupCount = groupCursor.getCount();
        CharSequence[] sequenceGroups = new CharSequence[groupCount];
        String groupName, groupID;

        int count = 0;
        while (groupCursor.moveToNext()) {
            groupID = groupCursor.getString(groupCursor
                    .getColumnIndexOrThrow(ContactsContract.Groups._ID));
            groupName = groupCursor.getString(groupCursor
                    .getColumnIndexOrThrow(ContactsContract.Groups.TITLE));
            if (groupName != null) {
                groupIDList.add(groupID);
                // The "System Group: " prefix is removed, and the shortened title is both shown
                // and stored as the list's first element.
                groupName = groupName.replace("System Group: ", "");
                groupMembers.add(new ArrayList<String>());
                groupMembers.get(count).add(groupName);
                sequenceGroups[count] = groupName;
                count++;
            }
            else
                groupCount--; //untitled groups are skipped
        }

        //Load Options for Group List Filter
        CharSequence[] sequenceGroupsFinal = new CharSequence[groupCount+1];
        // Shifts the titles one slot right so index 0 can hold "All Groups". Spinner position p
        // then matches group index p - 1, which GroupSpinnerListener relies on.
        System.arraycopy(sequenceGroups, 0, sequenceGroupsFinal, 1, groupCount);

        groupCursor.close();

        sequenceGroupsFinal[0] = "All Groups";
        groupAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, sequenceGroupsFinal);

        //Load given group's members
        String projection[] = {ContactsContract.Data.CONTACT_ID};
        // Runs one Data query per titled group, matching GroupMembership rows whose GROUP_ROW_ID
        // is that group's _ID. The CONTACT_IDs found are appended to groupMembers at the same
        // index i, since groupIDList and groupMembers were filled in the same order.
        for (int i = 0; i < groupIDList.size(); i++)
        {
            String gidValue = groupIDList.get(i);
            String selection = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=" + gidValue + " AND " +
                    ContactsContract.Data.MIMETYPE + "=" + "'" +
                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
            Cursor contactCursor = getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            projection,
                            selection,
                            null,
                            null);

            while (contactCursor.moveToNext())
            {
                groupMembers.add(new ArrayList<String>());
                groupMembers.get(i).add(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)));
            }
            contactCursor.close();
        }
    }
    private void loadContactsInBackground()
    {
        // The content provider queries run off the main thread, and message 0 then hands view
        // setup back to the handler.
        new Thread()
        {
            @Override
            public void run()
            {
                loadContacts();
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
    private void loadContacts()
    {
        loadFilterOptions();
    }

    private void initViews()
    {
        // The first list shows every phone row, with no filter mode set. Later changes swap
        // cursors through refreshResults.
        cursor = queryAllContacts();
        adapter = new ContactsListAdapter(context, cursor);
        setListAdapter(adapter);

        listView = getListView();
        listView.setTextFilterEnabled(true);
        registerForContextMenu(listView);

        //Spinners
        typeSpinner = (Spinner) findViewById(R.id.type_spinner);
        // typeAdapter and groupAdapter are built only in loadFilterOptions, which is why initViews
        // waits for the background load and runs from the handler.
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new TypeSpinnerListener());

        groupSpinner = (Spinner) findViewById(R.id.group_spinner);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(groupAdapter);
        groupSpinner.setOnItemSelectedListener(new GroupSpinnerListener());

        // Search Box
        searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.addTextChangedListener(searchWatcher);
    }
    /**
     * With an empty box the tap hides the soft keyboard. Otherwise it clears the text, which fires
     * searchWatcher and refilters the list with no search text.
     */
    public void clearSearch(View v)
    {
        if (searchBox.getText().toString().equals(""))
        {
            InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
        else
        {
            searchBox.setText("");
        }
    }
    private class TypeSpinnerListener implements AdapterView.OnItemSelectedListener
    {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Built-in entries go by position, since a custom label or "Unknown" can share their
            // name; "All Types" and custom labels are keys put in loadFilterOptions.
            selectedTypeId = position > 0 && position <= typeCodes.size() ? typeCodes.get(position - 1) : typeIds.get (typeAdapter.getItem(position));
            filterType = (String) typeAdapter.getItem(position);
            // Single quotes are doubled for the SQL string literal in the LABEL clause, so the
            // label Bob's is stored as Bob''s.
            filterType = filterType.replaceAll("'", "''");
            refreshResults();
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    }
    private class GroupSpinnerListener implements AdapterView.OnItemSelectedListener
    {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            selectedGroupId = position - 1; //subtract 1 because first index is "All Groups"
            refreshResults();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean done = false;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The item is cast to a Cursor and read at its current row. Its lookup key is appended to
        // CONTENT_LOOKUP_URI.
        final Cursor cursor = (Cursor) adapter.getItem(info.position);
        String lookupUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
        switch (item.getItemId())
        {
            // Id 0 is the only item onCreateContextMenu adds. lookupContact resolves the lookup
            // URI to a contact URI for the ACTION_VIEW intent.
            case 0: {
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupUri);
                Uri finalUri = ContactsContract.Contacts.lookupContact(getContentResolver(), uri);
                Intent viewContact = new Intent(Intent.ACTION_VIEW, finalUri);
                startActivity(viewContact);
                done = true;
                break;
            }
            default:
            {
                done = super.onContextItemSelected(item);
                break;
            }
        }
        return done;
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.contacts);

        ImageView logo = (ImageView) findViewById(R.id.listIcon);
        SharedPreferences prefs = getSharedPreferences("prefs",MODE_PRIVATE);

        // directListMode defaults to true when it has never been stored, which selects the direct
        // icon.
        if(prefs.getBoolean("directListMode",true))
        {
            logo.setImageResource(R.drawable.direct_icon);
            }
        else
            {
                logo.setImageResource(R.drawable.gv_icon);
                }

        // The dialog stays up until handler message 0 or onPause dismisses it.
        progressDialog = ProgressDialog.show(context, "", "Loading...");
        loadContactsInBackground();
        //ListView Click Listener
        getListView().setOnItemClickListener
                (
                        new AdapterView.OnItemClickListener()
                        {
                            public void onItemClick (AdapterView<?> parent, View v, int position, long id)
                            {
                                CheckBox box;
                                // The checkbox is toggled first, and its new state decides whether
                                // the row's number goes to PhoneHelper.addNewPhone or
                                // removeNewPhone. savePhones runs after either call.
                                box = (CheckBox) v.findViewById(R.id.checkbox);
                                box.toggle();
                                final Cursor cursor = (Cursor) adapter.getItem(position);
                                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                String lookup = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                                int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                String typeLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                System.out.println("Label in VcContacts is: \"" + typeLabel + "\"");
                                if (box.isChecked()){
                                    PhoneHelper.addNewPhone(getBaseContext(), name, lookup, type, phoneNumber, typeLabel);
                                    PhoneHelper.savePhones(getBaseContext());
                                }else {
                                    PhoneHelper.removeNewPhone(getBaseContext(), name, lookup, type, phoneNumber, typeLabel);
                                    PhoneHelper.savePhones(getBaseContext());
                                }
                            }
                        }
                );
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Id 0 is the id that onContextItemSelected handles.
        menu.add(0, 0, 0, "View contact");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = super.onCreateOptionsMenu(menu);
        // Ids 4 and 5 are the cases handled in onOptionsItemSelected.
        menu.add(0, 4, 0, "Select All").setIcon(R.drawable.ic_menu_mark);
        menu.add(0, 5, 0, "Select None").setIcon(R.drawable.ic_menu_revert);
        return result;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The null check is needed because the adapter exists only once initViews has run after
        // the background load.
        if (adapter != null) adapter.changeCursor(null);
     }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case 4:
                adapter.saveContactsToStore();
                break;
            case 5:
                adapter.removeContactsFromStore();
                break;
            case android.R.id.home:
                ad.a(this);
                break;
            default:
                break;
        }
        return true;
    }





    @Override
    protected void onPause() {
        super.onPause();

        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
            }
        }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

}
