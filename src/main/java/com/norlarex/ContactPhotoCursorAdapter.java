/*
 * Binds contact phone rows to a list, showing each contact's photo in a QuickContactBadge next to
 * the name, type label, number and a checkbox. Photos are cached by contact lookup URI in
 * bitmapCache. bindView serves cache hits directly, loads misses synchronously for the first rows
 * and hands the rest to PhotoLoadTask on a background thread. Each badge's tag records the one
 * task allowed to fill it, so a recycled row never receives a photo meant for its earlier contact.
 * Contacts without a photo cache the placeholder, so they are not looked up again.
 */
package com.norlarex;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactPhotoCursorAdapter extends CursorAdapter {

    private final Context context;
    private final Resources resources;
    private LayoutInflater inflater;

    private int layoutResId;
    /**
     * Keyed by lookup URI and guarded by synchronizing on the map itself, which both bindView and
     * PhotoLoadTask do.
     */
    private HashMap<Uri, Bitmap> bitmapCache;
    /**
     * Holds tasks that are started but not yet finished; its size caps how many background loads
     * bindView starts at once.
     */
    private ArrayList<PhotoLoadTask> pendingTasks;
    private final Bitmap placeholderBitmap;

    public ContactPhotoCursorAdapter(Context context, Cursor c, int flags) {

        super(context, c, flags);

        this.context = context;
        resources = this.context.getResources();
        inflater = LayoutInflater.from(context);
        layoutResId = R.layout.row_contact_phone_list;

        bitmapCache = new HashMap<Uri, Bitmap>();
        pendingTasks = new ArrayList<ContactPhotoCursorAdapter.PhotoLoadTask>();
        placeholderBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_contact_picture);
    }

    public final Bitmap loadContactPhoto(Context context, Uri queryUri) {

        InputStream photoDataStream = null;
        // Before Ice Cream Sandwich the lookup URI is first resolved to a contact URI with
        // lookupContact; on later versions the lookup URI is passed as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Uri systemUri = ContactsContract.Contacts.lookupContact(this.context.getContentResolver(), queryUri);
            photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(this.context.getContentResolver(), systemUri);
        } else {
            photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(this.context.getContentResolver(), queryUri);
        }
        // A null stream means the contact has no photo, so the shared placeholder is returned; an
        // IOException on close is ignored because the bitmap has already been decoded.
        Bitmap photo = photoDataStream != null ? BitmapFactory.decodeStream(photoDataStream) : placeholderBitmap;
        if (photoDataStream != null) try { photoDataStream.close(); } catch (IOException e) { }
        return photo;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; the PhoneRowHolder tag spares bindView the findViewById
        // lookups on every rebind.
        View newView = inflater.inflate(layoutResId, null);
        PhoneRowHolder rowHolder = new PhoneRowHolder();
        rowHolder.contactBadge = (QuickContactBadge) newView.findViewById(R.id.quickContactBadge);
        rowHolder.checkBox = (CheckBox) newView.findViewById(R.id.cbRowSelection);
        rowHolder.nameView = (TextView) newView.findViewById(R.id.tvContactName);
        rowHolder.typeView = (TextView) newView.findViewById(R.id.tvPhoneType);
        rowHolder.numberView = (TextView) newView.findViewById(R.id.tvPhoneNumber);


        newView.setTag(rowHolder);
        return newView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void bindView(View view, Context context, Cursor cursor) {


        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
        Uri badgeUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);

        PhoneRowHolder rowHolder = (PhoneRowHolder) view.getTag();

        Bitmap loadedBitmap;
        // The cache check and any synchronous load both run under the lock, so a finishing task's
        // put cannot interleave with this lookup.
        synchronized (bitmapCache) {
            loadedBitmap = bitmapCache.get(badgeUri);
            if (loadedBitmap == null) {
                loadedBitmap = placeholderBitmap;
                // Fetch bitmap - on a background thread once scrolled past the first rows and while few tasks are pending
                if (cursor.getPosition() > 12 && pendingTasks.size() < 128) {

                    PhotoLoadTask newTask = new PhotoLoadTask(rowHolder.contactBadge, badgeUri);
                    newTask.execute(new Void[0]);
                    pendingTasks.add(newTask);

                } else {
                    // Rows at positions 0 to 12, and any row once 128 tasks are pending, load on
                    // this thread so they show the real photo on first bind. A task left on a
                    // recycled badge must not overwrite it either.
                    rowHolder.contactBadge.setTag(null);
                    loadedBitmap = loadContactPhoto(this.context, badgeUri);
                    bitmapCache.put(badgeUri, loadedBitmap);
                }
            } else {
                // A cache hit still clears any tag, so a task started for this badge's previous
                // contact finds a different tag and leaves the image alone.
                if (rowHolder.contactBadge.getTag() != null) {
                    rowHolder.contactBadge.setTag(null);

                }
            }
        }

        
        rowHolder.contactBadge.assignContactUri(badgeUri);
        // On a task-backed row this shows the placeholder, which the task replaces once its load
        // finishes.
        rowHolder.contactBadge.setImageBitmap(loadedBitmap);

        String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        rowHolder.nameView.setText(displayName);

        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        rowHolder.numberView.setText(phoneNumber);

        String typeLabel;
        // Custom types show the user's own LABEL; other types get the localized label for their
        // type code, with "Unknown Type" as the fallback.
        if (cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
            typeLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
        } else {
            int typeCode = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));            
            typeLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(resources, typeCode, "Unknown Type");        
        }

        rowHolder.typeView.setText(typeLabel);

        int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
        String phoneLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
        // The checkbox shows whether PhoneHelper reports this row's name, lookup key, type, number
        // and label as an active phone.
        boolean listed = PhoneHelper.activePhonesContainFields(context, displayName, lookupKey, phoneType, phoneNumber, phoneLabel);
        rowHolder.checkBox.setChecked(listed);
        
    }

    class PhotoLoadTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Held weakly so a pending task does not keep a scrolled-away row's view alive; if the
         * reference is cleared, the image update is skipped but the bitmap is still cached.
         */
        final WeakReference<QuickContactBadge> badgeRef;
        final Uri uri;

        PhotoLoadTask(QuickContactBadge badge, Uri uri) {
            super();

            // Show temp thumb in the badge
            badge.setImageBitmap(placeholderBitmap);
            // Tagging the badge with this task claims it; any later rebind retags or clears the
            // tag, which makes onPostExecute skip the stale image.
            badge.setTag(this);
            this.badgeRef = new WeakReference<QuickContactBadge>(badge);
            this.uri = uri;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadContactPhoto(context, uri);
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            QuickContactBadge badge = badgeRef.get();
            if (badge != null && badge.getTag() == this) {
                badge.setImageBitmap(result);
            }

            // The bitmap is cached whether or not the badge still wants it, so a later bind of the
            // same contact is a hit. onPostExecute runs on the main thread, as AsyncTask defines,
            // and the removal from pendingTasks happens there too.
            synchronized (bitmapCache) {
                bitmapCache.put(uri, result);
            }
            pendingTasks.remove(this);
        }
    }

    static class PhoneRowHolder {

        QuickContactBadge contactBadge;
        CheckBox checkBox;
        TextView nameView;
        TextView typeView;
        TextView numberView;
    }
}
