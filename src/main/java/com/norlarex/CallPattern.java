/*
 * Wraps one dialing pattern as display text plus two regex forms: one with a 1 after the leading
 * character, one without.
 */
package com.norlarex;

import java.io.Serializable;

public class CallPattern implements Serializable {
	private String displayText;
	private String matchPattern;
	private String searchPattern;
	
	public CallPattern(String displayText, String matchPattern) {
		this.displayText = displayText;
		
		// E.g. "^5\d+" keeps search "^5\d+" and gets match "^15\d+".
		if(matchPattern.length() > 0 && matchPattern.charAt(0) == '^' && 
				matchPattern.charAt(1) == '1'){
			this.searchPattern = matchPattern.replaceFirst("1", "");
			this.matchPattern = matchPattern;
		}else{
			this.searchPattern = matchPattern;
			this.matchPattern = matchPattern.charAt(0) + "1" + matchPattern.substring(1);
		}
	}
	
	public String getDisplayText(){
		return displayText;
	}
	
	
}
