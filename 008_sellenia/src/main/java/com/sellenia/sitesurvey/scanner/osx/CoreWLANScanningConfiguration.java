/*
 * Builds the Objective-C NSDictionary of CoreWLAN scan parameters through the JNA Foundation
 * bridge. The static initializer creates the two NSString keys and a false NSNumber once, and they
 * are shared by all instances. Each constructor call pairs a dwell time and the disabled-merge
 * flag with those keys. getDictionary then hands the result to the scan call.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.sun.jna.Pointer;

public class CoreWLANScanningConfiguration {

	private final static int ASCII_ENCODING = 0x1;
	private final static Pointer stringWithCStringencodingSelector = Foundation.sel_registerName("stringWithCString:encoding:");
	private final static Pointer numberWithIntSelector = Foundation.sel_registerName("numberWithInt:");
	private final static Pointer numberWithBoolSelector = Foundation.sel_registerName("numberWithBool:");
	private final static Pointer dictionaryWithObjectsAndKeysSelector = Foundation.sel_registerName("dictionaryWithObjectsAndKeys:");
	private final static Pointer NSDictionaryClass = Foundation.objc_getClass("NSDictionary");
	private final static Pointer NSStringClass = Foundation.objc_getClass("NSString");
	private final static Pointer NSNumberClass = Foundation.objc_getClass("NSNumber");

	private final static Pointer scanDwellTimeKey;
	private final static Pointer scanMergeKey;
	
	private final static Pointer scanMergeDisabledValue;
	
	static {
		// An autorelease pool is set up before the key and value objects are created, because the
		// class factory methods below return autoreleased objects.
		Pointer NSAutoreleasePoolClass = Foundation.objc_getClass("NSAutoreleasePool");
		Pointer pool = Foundation.objc_msgSend(NSAutoreleasePoolClass, Foundation.sel_registerName("alloc"));
		Foundation.objc_msgSend(pool, Foundation.sel_registerName("init"));
		scanDwellTimeKey = Foundation.objc_msgSend(NSStringClass, stringWithCStringencodingSelector, "SCAN_DWELL_TIME", ASCII_ENCODING);
		scanMergeKey = Foundation.objc_msgSend(NSStringClass, stringWithCStringencodingSelector, "SCAN_MERGE", ASCII_ENCODING);
		scanMergeDisabledValue = Foundation.objc_msgSend(NSNumberClass, numberWithBoolSelector, false);
	}

	private final Pointer dict;

	public CoreWLANScanningConfiguration(int channelWaitTimeInMillis) {
		// dictionaryWithObjectsAndKeys: takes alternating object, key arguments ended by null.
		// This maps the wait time, wrapped as an NSNumber, to SCAN_DWELL_TIME, and false to
		// SCAN_MERGE. The call uses the five-Pointer objc_msgSend overload.
		dict = Foundation.objc_msgSend(NSDictionaryClass, dictionaryWithObjectsAndKeysSelector,
			Foundation.objc_msgSend(NSNumberClass, numberWithIntSelector, channelWaitTimeInMillis),		
			scanDwellTimeKey,
			scanMergeDisabledValue,
			scanMergeKey,
			null
			);

	}

	public Pointer getDictionary() {
		return dict;
	}

}
