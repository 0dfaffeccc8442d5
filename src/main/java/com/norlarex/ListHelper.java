/*
 * Keeps two sets of digit-only phone numbers and call patterns in static lists shared across the
 * process, one set for direct calling and one for Google Voice. Each list operation works on the
 * set chosen by the directListMode preference, which counts as true when unset. A list is read
 * lazily from a serialized file under /data/data/com.norlarex/ the first time an operation finds
 * its field null, either through the *Unavailable checks or an inline null test. Some mutators
 * write the list back at once, while addNumber, addPattern and removePattern change memory only,
 * so callers must follow them with saveActiveList or savePatterns.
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
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

public class ListHelper {
	/**
	 * Cached number lists per mode; null means not yet loaded, and the first operation that needs
	 * one fills it from disk.
	 */
	private static ArrayList<String> directCallNumbers;
	private static ArrayList<String> googleVoiceNumbers;
	/**
	 * Pattern lists per mode, loaded the same way; only their display texts leave this class,
	 * through getActivePatterns.
	 */
	private static ArrayList<CallPattern> directPatterns;
	private static ArrayList<CallPattern> googleVoicePatterns;
	/**
	 * Cached from the Context of the first isDirectListMode call; the mode flag itself is re-read
	 * on every call.
	 */
	private static SharedPreferences prefs;
	
	/**
	 * Keeps only the characters 0-9, so "+1 (555) 123-4567" becomes "15551234567"; stored and
	 * queried numbers both pass through this, so differently formatted inputs compare equal.
	 */
	public static String normalizeNumber(String in){
		String out;
		
		out = in.trim();
		out = out.replaceAll("[^0-9]", "");
		
		return out;
	}
	
	/**
	 * Writes only the current mode's list; the other mode's cached list is not saved here.
	 */
	public static void saveActiveList(Context context){
		if(isDirectListMode(context)){
			saveStringList(directCallNumbers, "directCallList");
		}else{
			saveStringList(googleVoiceNumbers, "googleVoiceList");
		}
	}
	
	//***********************************************
	// Number/Pattern Operations
	//***********************************************
	
	public static void replaceNumbers(Context context, ArrayList<VcPhone> phones){
		// Rebuilds the active number list from the given phones, discarding whatever was cached or
		// on disk, then saves it.
		ArrayList<String> numbers = new ArrayList<String>();
		for(int i = 0; i < phones.size(); i++){
			numbers.add(normalizeNumber(phones.get(i).getNumber()));
		}
		if(isDirectListMode(context)){
			directCallNumbers = numbers;
		}else{
			googleVoiceNumbers = numbers;
		}
		saveActiveList(context);
	}

	/**
	 * Appends without a duplicate check and without saving; PhoneHelper checks its own phone list
	 * first and calls saveActiveList afterwards.
	 */
	public static void addNumber(Context context, String number){
		String numberNorm = normalizeNumber(number);
		if(isDirectListMode(context)){
			if(directListUnavailable()) return;

			directCallNumbers.add(numberNorm);
		}else{
			if(googleListUnavailable()) return;

			googleVoiceNumbers.add(numberNorm);
		}
	}
	
	/**
	 * Compares normalized forms, so formatting in number does not matter; if the list cannot be
	 * loaded it shows a toast and answers false.
	 */
	public static boolean activeListContains(Context context, String number){
		if(isDirectListMode(context)){
			if(directListUnavailable()) 
			{Toast.makeText(context, "Error in ListHelper activeListContains\n" 
					+ "Please force close and try again", Toast.LENGTH_LONG).show();
			return false;}

			return directCallNumbers.contains(normalizeNumber(number));
		}else{
			if(googleListUnavailable()) 
			{Toast.makeText(context, "Error in ListHelper activeListContains\n" 
					+ "Please force close and try again", Toast.LENGTH_LONG).show();
			return false;}

			return googleVoiceNumbers.contains(normalizeNumber(number));
		}
	}

	/**
	 * Loads the list inline if needed, removes only the first equal entry and saves at once;
	 * returns whether an entry was found.
	 */
	public static boolean removeNumber(Context context, String number){
		if(isDirectListMode(context)){
			if(directCallNumbers == null) directCallNumbers = loadStringList("directCallList");
			boolean result = directCallNumbers.remove(normalizeNumber(number));
			saveStringList(directCallNumbers, "directCallList");
			System.out.println("Direct List: " + directCallNumbers.toString());
			return result;
		}else{
			if(googleVoiceNumbers == null) googleVoiceNumbers = loadStringList("googleVoiceList");
			boolean result = googleVoiceNumbers.remove(normalizeNumber(number));
			saveStringList(googleVoiceNumbers, "googleVoiceList");
			return result;
		}
		
	}

	/**
	 * Removes one occurrence per phone, then saves; does nothing if the active list cannot be
	 * loaded.
	 */
	public static void removeNumbers(Context context, HashSet<VcPhone> phones){
		String number;
		if(isDirectListMode(context)){
			if(directListUnavailable()) return;

			for(VcPhone vc : phones){
				number = normalizeNumber(vc.getNumber());
				directCallNumbers.remove(number);
			}
			saveStringList(directCallNumbers, "directCallList");
		}else{
			if(googleListUnavailable()) return;

			for(VcPhone vc : phones){
				number = normalizeNumber(vc.getNumber());
				googleVoiceNumbers.remove(number);
			}
			saveStringList(googleVoiceNumbers, "googleVoiceList");
		}
	}
	
	/**
	 * Returns the live cached list, so a caller's edits change what later saves write; returns
	 * null after a toast when the list cannot be loaded.
	 */
	public static ArrayList<String> getActiveList(Context context){
		if(isDirectListMode(context)){
			// The empty statement after the if makes the unavailable case fall through to the
			// error toast below.
			if(directListUnavailable()); else return directCallNumbers;
		}else{
			if(googleListUnavailable()); else return googleVoiceNumbers;
		}
		Toast.makeText(context, "Error in ListHelper getActiveList\n" 
				+ "Please force close and try again", Toast.LENGTH_LONG).show();
		return null;
	}
	
	/**
	 * Clears the active list and saves it, so the mode's file then holds an empty list.
	 */
	public static void clearList(Context context){
		if(isDirectListMode(context)){
			if(directListUnavailable()); else directCallNumbers.clear();
		}else{
			if(googleListUnavailable()); else googleVoiceNumbers.clear();
		}
		
		saveActiveList(context);
	}
	
	/**
	 * Returns a new list of display texts, so later pattern changes do not show in it; null when
	 * the pattern list cannot be loaded.
	 */
	public static ArrayList<String> getActivePatterns(Context context){
		ArrayList<String> patterns = new ArrayList<String>();
		if(isDirectListMode(context)){
			if(directPatternUnavailable()) return null;

			for(int i = 0; i < directPatterns.size(); i++){
				patterns.add(directPatterns.get(i).getDisplayText());
			}

			return patterns;

		}else{
			if(googlePatternUnavailable()) return null;

			for(int i = 0; i < googleVoicePatterns.size(); i++){
				patterns.add(googleVoicePatterns.get(i).getDisplayText());
			}

			return patterns;
		}
	}
	
	/**
	 * Appends without a duplicate check and without saving; savePatterns must follow for the
	 * change to reach the file.
	 */
	public static void addPattern(Context context, CallPattern pattern){
		if(isDirectListMode(context)){
			if(directPatternUnavailable()){
				System.out.println("what?");
				return;
			}

			System.out.println("adding");
			directPatterns.add(pattern);
			System.out.println("Direct List: " + directPatterns.toString());

		}else{
			if(googlePatternUnavailable()) return;

			googleVoicePatterns.add(pattern);
		}
	}
	
	/**
	 * Removes the first pattern whose display text equals displayText exactly and does not save;
	 * returns false when none matches, including when displayText is null.
	 */
	public static boolean removePattern(Context context, String displayText){
		if(isDirectListMode(context)){
			if(directPatterns == null) directPatterns = loadPatternList("patternDirectList");
			for(int i = 0; i < directPatterns.size(); i++){
				if(directPatterns.get(i).getDisplayText().equals(displayText)){
					directPatterns.remove(i);
					System.out.println("remove: true");
					System.out.println("Direct List: " + directPatterns.toString());
					return true;
				}
			}
			System.out.println("remove: false");
			System.out.println("Direct List: " + directPatterns.toString());
			return false;
		}else{
			if(googleVoicePatterns == null) googleVoicePatterns = loadPatternList("patternGoogleVoiceList");
			for(int i = 0; i < googleVoicePatterns.size(); i++){
				if(googleVoicePatterns.get(i).getDisplayText().equals(displayText)){
					googleVoicePatterns.remove(i);
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Writes the active mode's patterns to patternDirectList or patternGoogleVoiceList.
	 */
	public static void savePatterns(Context context){
		if(isDirectListMode(context)){
			savePatternList(directPatterns, "patternDirectList");
		}else{
			savePatternList(googleVoicePatterns, "patternGoogleVoiceList");
		}
	}
	
	/**
	 * Defaults to direct mode when the preference has never been set.
	 */
	private static boolean isDirectListMode(Context context){
		if(prefs == null) prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		return prefs.getBoolean("directListMode", true);
	}

	//***********************************************
	// Loading and Saving Lists to File
	//***********************************************
	
	private static void saveStringList(ArrayList<String> list, String fileName){
		// Creates or overwrites the file with one serialized ArrayList; the isFile check only
		// logs, and I/O errors are printed and otherwise ignored, so callers get no failure
		// result.
		String filePath = "/data/data/com.norlarex/";
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		File file = new File(filePath + fileName);
		if(file.isFile()){System.out.println("File Exists!!!");}
		else{System.out.println("File is new!!!");}
		try{
			fos = new FileOutputStream(filePath + fileName);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
			// Closing the object stream flushes its buffered data; the finally block closes the
			// file stream as well for the error paths.
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try{ if(fos != null) fos.close(); }catch(IOException e){}
		}
	}
	
	/**
	 * Starts from an empty list, so a missing or unreadable file yields an empty list; the result
	 * is null only if the file held a serialized null.
	 */
	private static ArrayList<String> loadStringList(String fileName){
		String filePath = "/data/data/com.norlarex/";
		ArrayList<String> list = new ArrayList<String>();
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		File file = new File(filePath + fileName);
		if(file.isFile()){System.out.println("File Exists!!!");}
		else{System.out.println("File is new!!!");}
		try{
			fis = new FileInputStream(filePath + fileName);
			ois = new ObjectInputStream(fis);
			list = (ArrayList<String>)ois.readObject();
			ois.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{ if(fis != null) fis.close(); }catch(IOException e){}
		}
		return list;
	}
	
	/**
	 * Same format as saveStringList; writing CallPattern elements works because CallPattern
	 * implements Serializable.
	 */
	private static void savePatternList(ArrayList<CallPattern> list, String fileName){
		String filePath = "/data/data/com.norlarex/";
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		File file = new File(filePath + fileName);
		if(file.isFile()){System.out.println("File Exists!!!");}
		else{System.out.println("File is new!!!");}
		try{
			fos = new FileOutputStream(filePath + fileName);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try{ if(fos != null) fos.close(); }catch(IOException e){}
		}
	}
	
	/**
	 * Mirrors loadStringList: an empty list on any failure, null only for a stored null.
	 */
	private static ArrayList<CallPattern> loadPatternList(String fileName){
		String filePath = "/data/data/com.norlarex/";
		ArrayList<CallPattern> list = new ArrayList<CallPattern>();
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		File file = new File(filePath + fileName);
		if(file.isFile()){System.out.println("File Exists!!!");}
		else{System.out.println("File is new!!!");}
		try{
			fis = new FileInputStream(filePath + fileName);
			ois = new ObjectInputStream(fis);
			list = (ArrayList<CallPattern>)ois.readObject();
			ois.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{ if(fis != null) fis.close(); }catch(IOException e){}
		}
		return list;
	}
	
	//***********************************************
	// Resource Availability Testing
	//***********************************************
	
	private static boolean directListUnavailable(){
		// Loads the list when its field is null; returns true only when it is still null
		// afterwards, which loadStringList gives only for a stored null.
		if(directCallNumbers == null){
			directCallNumbers = loadStringList("directCallList");
			if(directCallNumbers == null){
				return true;
			}else{return false;}
		}else{return false;}
	}
	
	/**
	 * Same check for the direct pattern list.
	 */
	private static boolean directPatternUnavailable(){
		if(directPatterns == null){
			System.out.println("Loading Direct Call List");
			directPatterns = loadPatternList("patternDirectList");
			if(directPatterns == null){
				return true;
			}else{return false;}
		}else{return false;}
	}
	
	/**
	 * Same check for the Google Voice number list.
	 */
	private static boolean googleListUnavailable(){
		if(googleVoiceNumbers == null){
			googleVoiceNumbers = loadStringList("googleVoiceList");
			if(googleVoiceNumbers == null){
				return true;
			}else{return false;}
		}else{return false;}
	}
	
	/**
	 * Same check for the Google Voice pattern list.
	 */
	private static boolean googlePatternUnavailable(){
		if(googleVoicePatterns == null){
			googleVoicePatterns = loadPatternList("patternGoogleVoiceList");
			if(googleVoicePatterns == null){
				return true;
			}else{return false;}
		}else{return false;}
	}	
}
