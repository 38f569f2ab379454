/*
 * Identifies a device by vendor, chipset and revision, stored lower-cased with null replaced by an
 * empty string. Equality and hashing therefore ignore case and treat a missing part like an empty
 * one. Instances serve as map keys, and lookups build coarser ones by blanking the revision or
 * chipset.
 */
package com.sellenia.rssinormalization;

public class DeviceIdentification {

	private final String mVendor;

	private final String mChipset;

	private final String mRevision;

	/**
	 * findFunction compares against this constant by reference to select the identity conversion.
	 */
	public static final DeviceIdentification NULL_DEVICE =
		new DeviceIdentification("", "", "");

	public static final DeviceIdentification GENERIC =
		new DeviceIdentification("cisco", "350", "");

	public DeviceIdentification(String pVendor, String pChipset,
			String pRevision) {

		if (pVendor != null) {
			mVendor = pVendor.toLowerCase();
		} else {
			mVendor = "";
		}

		if (pChipset != null) {
			mChipset = pChipset.toLowerCase();
		} else {
			mChipset = "";
		}

		if (pRevision != null) {
			mRevision = pRevision.toLowerCase();
		} else {
			mRevision = "";
		}
	}

	public String getVendor() {
		return mVendor;
	}

	public String getChipset() {
		return mChipset;
	}

	public String getRevision() {
		return mRevision;
	}

	private final boolean strEquals(String s1, String s2) {
		// An empty value on the left matches only an empty or null value on the right.
		if (s1 == null || s1.equals("")) {
			return ((s2 == null) || (s2.equals("")));
		}
		return s1.equals(s2);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof DeviceIdentification)) {
			return false;
		}
		DeviceIdentification other = (DeviceIdentification) obj;
		return strEquals(mVendor, other.mVendor)
				&& strEquals(mChipset, other.mChipset)
				&& strEquals(mRevision, other.mRevision);
	}

	private final int strHash(String s) {
		if (s == null)
			return "".hashCode();
		return s.hashCode();
	}

	public int hashCode() {
		// Fields are never null, so this hash agrees with equals; it combines the three part
		// hashes with base 31.
		return (strHash(mVendor) * 31 * 31 + strHash(mChipset) * 31 +
				strHash(mRevision));
	}

	private final void appendPart(StringBuilder pTo, String pStr) {
		if (pTo.length() > 0) {
			pTo.append("-");
		}
		pTo.append(pStr);
	}

	/**
	 * Joins the non-empty parts with hyphens. For example, (V, C, null) gives v-c, and an
	 * all-empty identification gives an empty string.
	 */
	public String toString() {
		StringBuilder ret = new StringBuilder();
		if (mVendor != null && !mVendor.equals("")) {
			appendPart(ret, mVendor);
		}
		if (mChipset != null && !mChipset.equals("")) {
			appendPart(ret, mChipset);
		}
		if (mRevision != null && !mRevision.equals("")) {
			appendPart(ret, mRevision);
		}
		return ret.toString();
	}

}
