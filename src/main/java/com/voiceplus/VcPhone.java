package com.voiceplus;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * A phone saved to a list. PhoneHelper stores lists of these with ObjectOutputStream and lets only
 * String, Integer, Number, ArrayList and com.voiceplus classes back in, so the fields stay within
 * those.
 */
public class VcPhone implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String lookupKey;
	private int type;
	private String number;
	private String label;

	public VcPhone(String name, String lookupKey, int type, String number, String label) {
		this.name = name;
		this.lookupKey = lookupKey;
		this.type = type;
		this.number = number;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public int getType() {
		return type;
	}

	public String getNumber() {
		return number;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The order of the Numbers list: by name, then by number.
	 */
	public static Comparator<VcPhone> getComparator() {
		return new Comparator<VcPhone>() {
			public int compare(VcPhone a, VcPhone b) {
				int byName = a.name.compareToIgnoreCase(b.name);
				return byName != 0 ? byName : a.number.compareTo(b.number);
			}
		};
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VcPhone)) return false;
		VcPhone p = (VcPhone) o;
		return type == p.type && Objects.equals(name, p.name) && Objects.equals(lookupKey, p.lookupKey)
				&& Objects.equals(number, p.number) && Objects.equals(label, p.label);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, lookupKey, type, number, label);
	}
}
