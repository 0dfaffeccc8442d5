/*
 * Shows a list of VcPhone entries as rows with a contact badge, name, number and phone-type label.
 * The constructor reads the lookup key and display name of every phone row in the contacts
 * provider. It renames entries whose stored name differs, saves through PhoneHelper when any
 * changed, and then sorts. getView reuses each row's holder and takes the photo from photoCache,
 * loading a missing one either at once or through a ContactPhotoTask. getView and the tasks share
 * photoCache under its lock, and pendingTasks holds the tasks still in flight, each removing
 * itself when it finishes.
 */
package com.norlarex;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.voiceplus.VcPhone;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactPhoneAdapter extends ArrayAdapter<VcPhone> {

    /**
     * Keeps a row's child views so a recycled row needs no findViewById calls; getView stores it
     * as the row view's tag.
     */
    static class ContactRowHolder {
        QuickContactBadge badge;
        CheckBox checkBox;
        TextView nameView;
        TextView typeView;
        TextView numberView;
    }

    /**
     * Decoded once in the constructor; it is shown while a photo loads and returned when a contact
     * has no photo stream.
     */
    private final Bitmap placeholderPhoto;
    private final Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private int layoutResId;
    /**
     * Maps LOOKUP_KEY to DISPLAY_NAME; a contact with several phone rows repeats its key, and each
     * later put replaces the earlier entry.
     */
    private HashMap<String, String> lookupNames;

    /**
     * Keyed by the lookup URI built in getView; it also stores the placeholder for non-contact
     * rows and photo-less contacts, so those are not loaded again.
     */
    private HashMap<Uri, Bitmap> photoCache;
    /**
     * Tasks started by getView and not yet finished; getView starts no new task while 128 are
     * pending.
     */
    private ArrayList<ContactPhotoTask> pendingTasks;

    /**
     * Background task that loads a contact's photo and updates the badge view.
     * To handle cases where the view has been recycled, a WeakReference
     * is used and tested prior to updating the view.
     */
    class ContactPhotoTask extends AsyncTask<Void, Void, Bitmap> {

        final WeakReference<QuickContactBadge> badgeRef;
        final Uri contactUri;

        /**
         * Tagging the badge with this task lets onPostExecute tell whether the badge still belongs
         * to it.
         */
        ContactPhotoTask(QuickContactBadge badge, Uri contactUri) {
            badge.setImageBitmap(placeholderPhoto);
            badge.setTag(this);
            badgeRef = new WeakReference<>(badge);
            this.contactUri = contactUri;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadContactPhoto(context, contactUri);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            QuickContactBadge badge = badgeRef.get();
            // A recycled badge carries a newer task's tag or none, so a stale result is not drawn.
            // The result is still cached below.
            if ((badge != null) && (badge.getTag() == this)) {
                badge.setImageBitmap(result);
            }
            synchronized (photoCache) {
                photoCache.put(contactUri, result);
            }
            // onPostExecute runs on the UI thread, like the add in getView, so this removal always
            // follows that add.
            pendingTasks.remove(this);
        }
    }

    /**
     * Below ICE_CREAM_SANDWICH the lookup URI is first resolved with lookupContact before the
     * photo stream is opened. If no stream is returned, the result is the placeholder bitmap.
     */
    public final Bitmap loadContactPhoto(Context context, Uri contactUri) {
        InputStream stream;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Uri lookupUri = ContactsContract.Contacts.lookupContact(
                    this.context.getContentResolver(), contactUri);
            stream = ContactsContract.Contacts.openContactPhotoInputStream(
                    this.context.getContentResolver(), lookupUri);
        } else {
            stream = ContactsContract.Contacts.openContactPhotoInputStream(
                    this.context.getContentResolver(), contactUri);
        }
        Bitmap photo = stream != null ? BitmapFactory.decodeStream(stream) : placeholderPhoto;
        // A failed close is ignored because the bitmap has already been decoded from the stream.
        if (stream != null) try { stream.close(); } catch (IOException e) { }
        return photo;
    }

    public ContactPhoneAdapter(Context context, int resource,
                               ArrayList<VcPhone> phones) {
        // The list is not passed to super; the entries are added one by one below after their
        // names are refreshed.
        super(context, resource);

        // build the hash map has display names for contact refs in phone list
        Cursor cur = getContext().getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] { Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME }, null,
                        null, Contacts.DISPLAY_NAME);
        lookupNames = new HashMap<>();
        // The query has no selection, so this reads every phone row in the contacts provider.
        while (cur.moveToNext()) {
            lookupNames.put(cur.getString(cur.getColumnIndex(Contacts.LOOKUP_KEY)),
                    cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME)));
        }
        cur.close();
        // update list items with contact display-names where applicable
        boolean saveChanges = false;
        // Each entry whose lookup key appears in the map takes the contact's current name, and
        // entries with unknown keys keep their stored name.
        for (int i=0; i < phones.size(); i++) {
            VcPhone p = phones.get(i);
            String lookupKey = p.getLookupKey();
            if (lookupNames.containsKey(lookupKey)) {
                String name = lookupNames.get(lookupKey);
                if (!p.getName().equals(name)) {
                    p.setName(name);
                    saveChanges = true;
                }
            }
            add(phones.get(i));
        }
        // Saves once at most, and only when at least one name changed.
        if (saveChanges) {
            PhoneHelper.savePhones(getContext());
        }
        sort(VcPhone.getComparator());

        // These fields are assigned only after the list is filled and sorted, so nothing above
        // this point may use them.
        this.context = context;
        this.resources = this.context.getResources();
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = R.layout.row_contact_phone_list;

        photoCache = new HashMap<>();
        pendingTasks = new ArrayList<>();
        placeholderPhoto =
                BitmapFactory.decodeResource(resources, R.drawable.ic_contact_picture);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ContactRowHolder holder;

        // Caching row holder to avoid repeat lookups
        if (view == null) {
            view = inflater.inflate(layoutResId, null);

            holder = new ContactRowHolder();
            holder.badge = (QuickContactBadge) view.findViewById(R.id.quickContactBadge);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cbRowSelection);
            holder.nameView = (TextView) view.findViewById(R.id.tvContactName);
            holder.typeView = (TextView) view.findViewById(R.id.tvPhoneType);
            holder.numberView = (TextView) view.findViewById(R.id.tvPhoneNumber);

            // Rows from this adapter never show the selection checkbox.
            holder.checkBox.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ContactRowHolder) view.getTag();
        }

        VcPhone phone = getItem(position);

        // look for contact photo in cache,
        // if not found and this is a contact, initiate a background task
        // to load it (ContactPhotoTask verifies the badge is in the same state)
        Uri lookupUri;
        Bitmap photo;
        String lookupKey = phone.getLookupKey();
        // All rows with an empty lookup key build the same URI, so they share one cache entry.
        lookupUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);

        synchronized (photoCache) {
            // A task left on a recycled badge must not draw its photo on this row; a new task
            // tags the badge again.
            holder.badge.setTag(null);
            photo = photoCache.get(lookupUri);
            if (photo == null) {
                photo = placeholderPhoto;
                if (!lookupKey.isEmpty()) {
                    // Rows at positions 0 to 12 load in the foreground while the lock is held, and
                    // so do all rows while 128 tasks are pending. For example, position 5 loads at
                    // once, while position 20 with 3 tasks pending starts a task.
                    if ((position > 12) && (pendingTasks.size() < 128)) {
                        ContactPhotoTask task = new ContactPhotoTask(holder.badge, lookupUri);
                        task.execute(new Void[0]);
                        pendingTasks.add(task);
                    } else {
                        photo = loadContactPhoto(context, lookupUri);
                        photoCache.put(lookupUri, photo);
                    }
                } else {
                    // not a contact - don't attempt to load it
                    photoCache.put(lookupUri, photo);
                }
            }
        }

        // Only rows with a lookup key get a contact URI assigned to the badge.
        if (!lookupKey.isEmpty()) {
            holder.badge.assignContactUri(lookupUri);
        }
        // While a task is pending, this draws the placeholder, which the task's constructor also
        // set.
        holder.badge.setImageBitmap(photo);
        holder.nameView.setText(phone.getName());
        holder.numberView.setText(phone.getNumber());

        // Resolve built-in and custom phone number types
        String phoneType;
        // TYPE_CUSTOM rows show their stored label, and getTypeLabel turns the built-in type codes
        // into the platform's text.
        if (phone.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
            phoneType = phone.getLabel();
        } else {
            phoneType = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                    resources, phone.getType(), "Unknown Type");
        }
        holder.typeView.setText(phoneType);

        return view;
    }
}
