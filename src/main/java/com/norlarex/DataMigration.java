package com.norlarex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Set;

/**
 * Rebuilds the phone list from numbers.dat and reverse.dat on a background thread, first restoring
 * either file from external storage when the internal copy is missing.
 */
public class DataMigration extends Activity
{
	private final Context context = this;
	private static SharedPreferences prefs;

	/**
	 * Static and never cleared in this class, so numbers from an earlier run in the same process
	 * are still present.
	 */
	private static Set<String> directNumbers = new HashSet<String>();
	private static Set<String> gvNumbers = new HashSet<String>();
	private static Set<String> matchedDirectNumbers = new HashSet<String>();
	private static Set<String> matchedGvNumbers = new HashSet<String>();

	private Boolean directFound = false;
	private Boolean gvFound = false;

	private SharedPreferences.Editor editor;

	private ProgressDialog progressDialog;

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Codes: 0 finishes the activity, 1 records migration_success, 2 means no list file
			// was found; every code dismisses the dialog.
			super.handleMessage(msg);
			System.out.println("message caught!");

			switch (msg.what)
			{

			case 0:
				progressDialog.dismiss();
				finish();
				break;
			case 1:
				progressDialog.dismiss();
				editor.putBoolean("migration_success", true);
				editor.commit();
				break;
			case 2:
				progressDialog.dismiss();
				break;
			default:
				progressDialog.dismiss();
				break;

			}

		}
	};

	public static String readFile(Context context, String filename)
	{
		// Reads the whole file, 9999 characters at a time.
		char[] sFileContents = new char[9999];

		InputStreamReader isr = null;
		FileInputStream fis = null;

		try
		{
			fis = context.openFileInput(filename);
			isr = new InputStreamReader(fis);
			StringBuilder numbersFromFile = new StringBuilder();
			int count;
			while ((count = isr.read(sFileContents)) > 0)
				numbersFromFile.append(sFileContents, 0, count);

			return numbersFromFile.toString();

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (isr != null)
				{
					isr.close();
				}
				if (fis != null)
				{
					fis.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	public static void copyFile(File fromFile, File toFile) throws IOException
	{
		System.out.println("copying files");
		// The destination is created even when the source is missing, so afterwards toFile exists,
		// possibly empty.
		if (!toFile.getParentFile().exists())
			toFile.getParentFile().mkdirs();
		if (!toFile.exists())
			toFile.createNewFile();

		if (!fromFile.exists())
			return;

		FileInputStream fromStream = new FileInputStream(fromFile);
		FileChannel fromChannel = fromStream.getChannel();
		FileOutputStream toStream = new FileOutputStream(toFile);
		FileChannel toChannel = toStream.getChannel();

		try
		{
			fromChannel.transferTo(0, fromChannel.size(), toChannel);
		} finally
		{
			if (fromChannel != null)
			{
				fromChannel.close();
				fromStream.close();
			}

			if (toChannel != null)
			{
				toChannel.close();
				toStream.close();
			}
		}
	}

	private void startMigration()
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				migrateFromBackups();
				// Sent after migrateFromBackups has already queued 1 or 2, so the finish comes
				// last.
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	private void migrateFromBackups()
	{

		// The old reverseFunc flag, inverted, is only the fallback when no directListMode is
		// stored.
		boolean newDirectListMode = !prefs.getBoolean("reverseFunc", false);
		boolean newUseDirectList;

		// if previous preference available, use that
		if (prefs.contains("directListMode"))
			newUseDirectList = prefs.getBoolean("directListMode", true);
		else
			newUseDirectList = newDirectListMode;

		// readFile opens these by bare name from the app's files directory, so these paths must
		// point at the same files.
		File numbersFile = new File("/data/data/com.norlarex/files/numbers.dat");
		File reverseFile = new File("/data/data/com.norlarex/files/reverse.dat");
		File sdNumbersFile = new File(Environment.getExternalStorageDirectory(), "voicechoice/numbersBackup.dat");
		File sdReverseFile = new File(Environment.getExternalStorageDirectory(), "voicechoice/reverseBackup.dat");

		if (!numbersFile.exists() && sdNumbersFile.exists())
		{
			// copy it from sdFile to numbersFile
			try
			{
				copyFile(sdNumbersFile, numbersFile);
			} catch (IOException e)
			{
				e.printStackTrace();
				Log.e("Voice Choice", "Error copying Direct List backup file from SD card");
			}
		}

		if (!reverseFile.exists() && sdReverseFile.exists())
		{
			// copy it from sdFile to reverseFile
			try
			{
				copyFile(sdReverseFile, reverseFile);
			} catch (IOException e)
			{
				e.printStackTrace();
				Log.e("Voice Choice", "Error copying GV List backup file from SD card");
			}
		}

		if (numbersFile.exists()) // prefs has already been initialized
		{
			editor.putBoolean("directListMode", true);
			editor.commit();
			directFound = true;
			// content resolver query all the contact numbers, and then go thru the cursor and check if in directNumbers set
			String directListString = readFile(this, "numbers.dat");
			// Keep digits and spaces only, then split on runs of spaces: "5551234567
			// 1-555-765-4321" gives "5551234567" and "15557654321".
			directListString = directListString.trim().replaceAll("[^ 0-9]", "");
			String[] directNumbersArray = directListString.split("[ ]+");

			for (int i = 0; i < directNumbersArray.length; i++)
			{
				// An empty file yields one empty token, which is skipped here.
				String normalizedNumber = directNumbersArray[i].replaceAll("[^0-9]", "");
				if (!normalizedNumber.equals(""))
					directNumbers.add(normalizedNumber);
			}

			Cursor cur = queryPhoneContacts();
			// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
			// runs.
			cur.moveToFirst();

			boolean changedContacts = false;
			while (!cur.isAfterLast())
			{
				// get the phone number
				int columnPhone = cur.getColumnIndex(Phone.NUMBER);
				String phoneNumber = cur.getString(columnPhone);
				String normalizedNumber = phoneNumber.trim().replaceAll("[^0-9]", "");

				if (normalizedNumber.equals(""))
				{
					cur.moveToNext();
					continue;
				}

				// check if number matches any in direct list
				if (directNumbers.contains(normalizedNumber) || directNumbers.contains("1" + normalizedNumber) || (normalizedNumber.charAt(0) == '1' && directNumbers.contains(normalizedNumber.replaceFirst("1", ""))))
				{
					changedContacts = true;

					// add to the matched direct numbers set, in the list's form too (with or without a
					// leading 1), so that entry is not added again as unmatched
					matchedDirectNumbers.add(normalizedNumber);
					matchedDirectNumbers.add("1" + normalizedNumber);
					if (normalizedNumber.charAt(0) == '1')
						matchedDirectNumbers.add(normalizedNumber.substring(1));

					// get name, type, lookup key, and label of person added to list
					int columnIndex = cur.getColumnIndex(Phone.DISPLAY_NAME);
					String name = cur.getString(columnIndex);
					columnIndex = cur.getColumnIndex(Phone.TYPE);
					int type = cur.getInt(columnIndex);
					columnIndex = cur.getColumnIndex(Phone.LOOKUP_KEY);
					String lookup = cur.getString(columnIndex);
					columnIndex = cur.getColumnIndex(Phone.LABEL);
					String label = cur.getString(columnIndex);

					// The contact's number is stored as written, not in its normalized form.
					PhoneHelper.addNewPhone(getBaseContext(), name, lookup, type, phoneNumber, label);

				}

				cur.moveToNext();
			}
			cur.close();

			// now add the ones that weren't found in contact phone list
			Object[] directNumbersArray2 = directNumbers.toArray();
			// List entries that matched no contact are still added, with empty name, lookup key
			// and label and type 0.
			for (int i = 0; i < directNumbers.size(); i++)
			{
				if (!matchedDirectNumbers.contains(directNumbersArray2[i]))
				{
					changedContacts = true;
					PhoneHelper.addNewPhone(getBaseContext(), "", "", 0, (String) directNumbersArray2[i], "");
				}
			}

			// Saved once per list, and only if something was added.
			if (changedContacts)
				PhoneHelper.savePhones(getBaseContext());
		}

		if (reverseFile.exists())
		{
			editor.putBoolean("directListMode", false);
			editor.commit();
			gvFound = true;
			// content resolver query all the contact numbers, and then go thru the cursor and check if in gvNumbers set
			String gvListString = readFile(this, "reverse.dat");
			gvListString = gvListString.trim().replaceAll("[^ 0-9]", "");
			String[] gvNumbersArray = gvListString.split("[ ]+");

			for (int i = 0; i < gvNumbersArray.length; i++)
			{
				// add gvNumbersArray entries to set
				String normalizedNumber = gvNumbersArray[i].replaceAll("[^0-9]", "");
				if (!normalizedNumber.equals(""))
					gvNumbers.add(normalizedNumber);
			}

			Cursor cur = queryPhoneContacts();
			cur.moveToFirst();

			boolean changedContacts = false;
			// go thru contacts with phone numbers cursor to see which numbers are in the gv list
			while (!cur.isAfterLast())
			{
				// get the phone number
				int columnPhone = cur.getColumnIndex(Phone.NUMBER);
				String phoneNumber = cur.getString(columnPhone);
				String normalizedNumber = phoneNumber.trim().replaceAll("[^0-9]", "");

				if (normalizedNumber.equals(""))
				{
					cur.moveToNext();
					continue;
				}

				// check if number matches any in gv list
				if (gvNumbers.contains(normalizedNumber) || gvNumbers.contains("1" + normalizedNumber) || (normalizedNumber.charAt(0) == '1' && gvNumbers.contains(normalizedNumber.replaceFirst("1", ""))))
				{
					changedContacts = true;
					// add to the matched gv numbers set, in the list's form too (with or without a
					// leading 1), so that entry is not added again as unmatched
					matchedGvNumbers.add(normalizedNumber);
					matchedGvNumbers.add("1" + normalizedNumber);
					if (normalizedNumber.charAt(0) == '1')
						matchedGvNumbers.add(normalizedNumber.substring(1));

					// get name, type, lookup key, and label of person added to list
					int columnIndex = cur.getColumnIndex(Phone.DISPLAY_NAME);
					String name = cur.getString(columnIndex);
					columnIndex = cur.getColumnIndex(Phone.TYPE);
					int type = cur.getInt(columnIndex);
					columnIndex = cur.getColumnIndex(Phone.LABEL);
					String label = cur.getString(columnIndex);
					columnIndex = cur.getColumnIndex(Phone.LOOKUP_KEY);
					String lookup = cur.getString(columnIndex);

					PhoneHelper.addNewPhone(getBaseContext(), name, lookup, type, phoneNumber, label);
				}

				cur.moveToNext();
			}
			cur.close();

			// now add the ones that weren't found in contact phone list
			Object[] gvNumbersArray2 = gvNumbers.toArray();
			for (int i = 0; i < gvNumbers.size(); i++)
			{
				if (!matchedGvNumbers.contains(gvNumbersArray2[i]))
				{
					changedContacts = true;
					PhoneHelper.addNewPhone(getBaseContext(), "", "", 0, (String) gvNumbersArray2[i], "");
				}
			}

			if (changedContacts)
				PhoneHelper.savePhones(getBaseContext());
		}

		// when done...
		editor.putBoolean("directListMode", newUseDirectList).commit();
		// Reads directListMode back after the commit above, so listType always agrees with
		// newUseDirectList.
		editor.putString("listType", prefs.getBoolean("directListMode", true) ? "Direct Call List" : "Google Voice List").commit();

		if (gvFound || directFound)
			handler.sendEmptyMessage(1);
		if (!gvFound && !directFound)
			handler.sendEmptyMessage(2);

	}

	public Cursor queryPhoneContacts()
	{
		String strFields[] = { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL, Phone.LOOKUP_KEY, Phone.PHOTO_ID };
		Uri contentUri = Phone.CONTENT_URI;

		String strOrder = Phone.DISPLAY_NAME;

		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(contentUri, strFields, null, null, strOrder);

		return c;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.migration);

		prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		editor = prefs.edit();
		// mark that the migration has started
		editor.putBoolean("migration_start", true);
		editor.commit();

		// The dialog exists before the thread starts, so the handler always has one to dismiss.
		progressDialog = ProgressDialog.show(context, "", "Migrating Data From Backup");
		startMigration();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

}
