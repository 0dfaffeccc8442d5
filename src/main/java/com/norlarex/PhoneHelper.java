/*
 * Keeps per-mode lists of VcPhone contacts in static fields backed by serialized files under
 * /data/data/com.norlarex/, picking the direct or Google Voice list by the directListMode
 * preference. Each phone added or removed also has its number added to or removed from
 * ListHelper's number list for the same mode, so the two stay in step. Phones shown on screen can
 * be staged in displayedPhones and then added or removed as a batch. Lists load lazily on first
 * use, and loading accepts only a short list of class names from the file. Backups copy the active
 * list into a voicechoice folder under a given path, and restoring one replaces both the phone
 * file and the number list.
 */
package com.norlarex;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.voiceplus.VcPhone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashSet;

public class PhoneHelper {
	private static ArrayList<VcPhone> directPhones;
	private static ArrayList<VcPhone> googleVoicePhones;
	/**
	 * Staging set filled by addDisplayedPhone; the batch methods read it but never empty it, so
	 * clearDisplayedPhones must be called to start a new batch.
	 */
	private static HashSet<VcPhone> displayedPhones;
	/**
	 * Cached from the Context of the first isDirectListMode call.
	 */
	private static SharedPreferences prefs;

	//***********************************************
	// PhoneHelper Operations
	//***********************************************

	public static void clearDisplayedPhones() {
		// Creates the set on first use, otherwise empties it.
		if(displayedPhones == null){
			displayedPhones = new HashSet<VcPhone>();
		}else if(!displayedPhones.isEmpty()){
			displayedPhones.clear();
		}
	}

	/**
	 * Adds each staged phone not already in the active list, mirrors its number into ListHelper,
	 * then writes the phone file and the number list.
	 */
	public static void putAllDisplayedPhones(Context context) {
		if(displayedPhones == null || displayedPhones.isEmpty())
		{
			System.out.println("putAllDisplayedPhones in PhoneHelper. " +
					"mDisplayedPhones is either null or empty");
			return;
		}

		if(isDirectListMode(context)){
			if(directPhonesUnavailable())return;

			for(VcPhone vc : displayedPhones){
				if(!directPhones.contains(vc)){directPhones.add(vc);ListHelper.addNumber(context, vc.getNumber());}
			}
			savePhoneList(directPhones, "/data/data/com.norlarex/directCallPhones");
			ListHelper.saveActiveList(context);
		}else{
			if(googlePhonesUnavailable())return;

			for(VcPhone vc : displayedPhones){
				if(!googleVoicePhones.contains(vc)){googleVoicePhones.add(vc);ListHelper.addNumber(context, vc.getNumber());}
			}
			savePhoneList(googleVoicePhones, "/data/data/com.norlarex/googleVoicePhones");
			ListHelper.saveActiveList(context);
		}
	}

	/**
	 * Skips phones already present; the number list is saved here but the phone file is not, so
	 * savePhones must follow for the phone itself to persist.
	 */
	public static void addPhone(Context context, VcPhone vc){
		if(isDirectListMode(context)){
			if(directPhonesUnavailable()){return;}
			else{if(!directPhones.contains(vc)){directPhones.add(vc);ListHelper.addNumber(context, vc.getNumber());ListHelper.saveActiveList(context);}}
		}else{
			if(googlePhonesUnavailable()){return;}
			else{if(!googleVoicePhones.contains(vc)){googleVoicePhones.add(vc);ListHelper.addNumber(context, vc.getNumber());ListHelper.saveActiveList(context);}}
		}
	}

	public static void addNewPhone(Context context, String name, String lookupKey, int type, String number, String label){
		addPhone(context, new VcPhone(name, lookupKey, type, number, label));
	}

	public static void addDisplayedPhone(VcPhone vc) {
		if(displayedPhones == null) displayedPhones = new HashSet<VcPhone>();
		displayedPhones.add(vc);
	}

	/**
	 * mkdir creates only the last folder, so path must already exist; returns savePhoneList's
	 * result, which is false on any write error.
	 */
	public static boolean backupPhoneList(Context context, String path) {
		File dir = new File(path, "/voicechoice");
		if(!dir.exists()){System.out.println("Attempting to create directory /voicechoice at " + path);dir.mkdir();};

		if(isDirectListMode(context)){
			if(directPhonesUnavailable()) return false;
			System.out.println("Attempting to putVcList at " + path + "/voicechoice/directPhonesBackup");
			return savePhoneList(directPhones, path + "/voicechoice/directPhonesBackup");
		}else{
			if(googlePhonesUnavailable()) return false;
			System.out.println("Attempting to putVcList at " + path + "/voicechoice/gvPhonesBackup");
			return savePhoneList(googleVoicePhones, path + "/voicechoice/gvPhonesBackup");
		}	
	}

	/**
	 * Removes the staged phones' numbers through ListHelper, which saves them, then removes the
	 * phones and writes the phone file.
	 */
	public static void removeDisplayedPhones(Context context) {
		if(displayedPhones == null || displayedPhones.isEmpty()) {
			return;
		}
		if(isDirectListMode(context)){
			if(directPhonesUnavailable())return;
			ListHelper.removeNumbers(context, displayedPhones);

			directPhones.removeAll(displayedPhones);
			savePhoneList(directPhones, "/data/data/com.norlarex/directCallPhones");
		}else{
			if(googlePhonesUnavailable())return;
			ListHelper.removeNumbers(context, displayedPhones);
			googleVoicePhones.removeAll(displayedPhones);
			savePhoneList(googleVoicePhones, "/data/data/com.norlarex/googleVoicePhones");
		}	
	}

	/**
	 * Nulls the cached list first so later calls reload it from disk; an empty or unreadable
	 * backup leaves the current file as it was.
	 */
	public static void restoreBackup(Context context, String path) {
		String filePath, oldFilePath;
		ArrayList<VcPhone> savedPhones;

		if(isDirectListMode(context)){
			oldFilePath = path + "/voicechoice/directPhonesBackup";
			filePath = "/data/data/com.norlarex/directCallPhones";
			directPhones = null;
		}else{
			oldFilePath = path + "/voicechoice/gvPhonesBackup";
			filePath = "/data/data/com.norlarex/googleVoicePhones";
			googleVoicePhones = null;
		}

		savedPhones = loadPhoneList(oldFilePath);

		// An empty list covers a missing backup file and an unreadable one alike, since
		// loadPhoneList returns an empty list for both.
		if(!savedPhones.isEmpty()){
			if(savePhoneList(savedPhones, filePath)){
				// Rebuilds the number list from the restored phones so ListHelper matches the new
				// phone file.
				ListHelper.replaceNumbers(context, savedPhones); 
				Toast.makeText(context, "Backup restored successfully", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, 
						"Error restoring backup\n\nIf problem persists,\nforce close and try again", 
						Toast.LENGTH_LONG).show();
			}
		}else{Toast.makeText(context, "No backup found", Toast.LENGTH_LONG).show();}
	}

	/**
	 * Does not write the phone file; only ListHelper.removeNumber saves, and only the number list.
	 */
	public static boolean removePhone(Context context, VcPhone vc) {
		boolean result = false;

		if(isDirectListMode(context)){
			if(directPhones == null){
				System.out.println("Loading Direct Call List");
				directPhones = loadPhoneList("/data/data/com.norlarex/directCallPhones");
			}
			// If remove returns false the phone was absent, so contains is false and this test
			// still holds; in direct mode result is therefore always true and the number is
			// removed either way, while the Google Voice branch reports true only for an actual
			// removal.
			if(directPhones.remove(vc) || !directPhones.contains(vc)){
				result = true;
			}

			if(result) ListHelper.removeNumber(context, vc.getNumber());
		}else{
			if(googleVoicePhones == null){
				System.out.println("Loading Direct Call List");
				googleVoicePhones = loadPhoneList("/data/data/com.norlarex/googleVoicePhones");
			}
			result = googleVoicePhones.remove(vc);

			if(result) ListHelper.removeNumber(context, vc.getNumber());
		}

		return result;
	}

	public static boolean removeNewPhone(Context context, String name, String lookupKey, int type, String number, String label){
		return removePhone(context, new VcPhone(name, lookupKey, type, number, label));
	}

	/**
	 * Returns the live cached list, or null after a toast if it cannot be loaded.
	 */
	public static ArrayList<VcPhone> getActivePhones(Context context){
		if(isDirectListMode(context)){
			if(directPhonesUnavailable()); else return directPhones;
		}else{
			if(googlePhonesUnavailable()); else return googleVoicePhones;
		}
		Toast.makeText(context, "Error in PhoneHelper getActiveList\n" 
				+ "Please force close and try again", Toast.LENGTH_LONG).show();
		return null;
	}

	public static boolean activePhonesContain(Context context, VcPhone vc){
		if(isDirectListMode(context)){
			if(directPhonesUnavailable()) {}else{return directPhones.contains(vc);}
		}else{
			if(googlePhonesUnavailable()){}else{return googleVoicePhones.contains(vc);}
		}
		Toast.makeText(context, "Error in PhoneHelper activeListContains\n" 
				+ "Please force close and try again", Toast.LENGTH_LONG).show();
		return false;
	}

	public static boolean activePhonesContainFields(Context context, String name, String lookupKey, int type, String number, String label){
		return activePhonesContain(context, new VcPhone(name, lookupKey, type, number, label));
	}

	/**
	 * Clears and saves the active phones, then clears and saves ListHelper's list for the same
	 * mode.
	 */
	public static void clearPhones(Context context){
		if(isDirectListMode(context)){
			if(directPhonesUnavailable());else{directPhones.clear();}
		}else{
			if(googlePhonesUnavailable()); else{googleVoicePhones.clear();}
		}

		savePhones(context);
		ListHelper.clearList(context);
	}

	public static void savePhones(Context context){
		if(isDirectListMode(context)){
			savePhoneList(directPhones, "/data/data/com.norlarex/directCallPhones");
		}else{
			savePhoneList(googleVoicePhones, "/data/data/com.norlarex/googleVoicePhones");
		}
	}

	//***********************************************
	// Util
	//***********************************************

	private static boolean savePhoneList(ArrayList<VcPhone> list, String filePath){
		// Returns true only when the whole list was written; any exception sets false and is
		// printed.
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean result = true;
		try{
			fos = new FileOutputStream(filePath);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
			// Closing the object stream flushes it; fos is closed again in finally to cover the
			// error paths.
			oos.close();
		} catch (FileNotFoundException e) {
			result = false;
			e.printStackTrace();
		} catch (IOException e){
			result = false;
			e.printStackTrace();
		} catch (Exception e){
			result = false;
			e.printStackTrace();
		} finally {
			try{ if(fos != null) fos.close(); }catch(IOException e){}
		}

		return result;
	}

	/**
	 * Starts from an empty list, so every failure, including a missing file or a rejected class,
	 * returns an empty list rather than null.
	 */
	private static ArrayList<VcPhone> loadPhoneList(String filePath){
		ArrayList<VcPhone> list = new ArrayList<VcPhone>();
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try{
			fis = new FileInputStream(filePath);
			// resolveClass is consulted for each class described in the stream before it is
			// loaded, so any name outside isPhoneListClass stops reading with
			// InvalidClassException, which the IOException catch turns into an empty list.
			ois = new ObjectInputStream(fis){
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if(!isPhoneListClass(desc.getName())){
						throw new InvalidClassException(desc.getName(), "Unexpected class in phone list");
					}
					return super.resolveClass(desc);
				}
			};
			list = (ArrayList<VcPhone>)ois.readObject();
			ois.close();
		} catch (FileNotFoundException e) {
			System.out.println("File not found - returning empty ArrayList");
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			try{ if(fis != null) fis.close(); }catch(IOException e){}
		}

		return list;
	}

	/**
	 * Exact names for the list, string and boxed-number types, plus any class whose name starts
	 * with com.voiceplus.
	 */
	private static boolean isPhoneListClass(String name){
		return name.equals("java.util.ArrayList") || name.equals("java.lang.String")
				|| name.equals("java.lang.Number") || name.equals("java.lang.Integer")
				|| name.startsWith("com.voiceplus.");
	}

	//***********************************************
	// Resource Availability Testing
	//***********************************************

	private static boolean directPhonesUnavailable(){
		// True only when the loaded list is null, which loadPhoneList returns only for a file that
		// holds a serialized null.
		if(directPhones == null){
			System.out.println("Loading Direct Phone List");
			directPhones = loadPhoneList("/data/data/com.norlarex/directCallPhones");
			if(directPhones == null){
				return true;
			}else{return false;}
		}else{return false;}
	}

	/**
	 * Same check for the Google Voice phone list.
	 */
	private static boolean googlePhonesUnavailable(){
		if(googleVoicePhones == null){
			System.out.println("Loading GV Phone List");
			googleVoicePhones = loadPhoneList("/data/data/com.norlarex/googleVoicePhones");
			if(googleVoicePhones == null){
				return true;
			}else{return false;}
		}else{return false;}
	}

	/**
	 * Defaults to direct mode when the preference is unset.
	 */
	private static boolean isDirectListMode(Context context){
		if(prefs == null) prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		return prefs.getBoolean("directListMode", true);
	}
}
