/*
 * Builds the Foundation dictionary of scan parameters that a CoreWLAN scan call receives, using
 * Objective-C messages sent through JNA. The static initializer runs inside an autorelease pool
 * made for it, and it creates the shared key strings and fixed values once. Each instance then
 * wraps its own dwell time as a number and packs dwell time, merge flag and scan type into one
 * dictionary, which getDictionary hands out.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.sun.jna.Pointer;

public class OSXCoreWLANScanningConfiguration {
    /**
     * Encoding argument passed with every key string built through stringWithCString:encoding:.
     */
    private static final int ASCII_ENCODING = 1;
    /**
     * Static field initializers run in textual order before the static block, so these selectors
     * and class pointers are set by the time it uses them.
     */
    private static final Pointer stringWithCStringencodingSelector = Foundation.sel_registerName(
            "stringWithCString:encoding:");
    private static final Pointer numberWithIntSelector = Foundation.sel_registerName("numberWithInt:");
    private static final Pointer numberWithBoolSelector = Foundation.sel_registerName("numberWithBool:");
    private static final Pointer dictionaryWithObjectsAndKeysSelector = Foundation.sel_registerName(
            "dictionaryWithObjectsAndKeys:");
    private static final Pointer arrayWithObjects = Foundation.sel_registerName("arrayWithObjects:");

    private static final Pointer NSDictionaryClass = Foundation.objc_getClass("NSDictionary");
    private static final Pointer NSArrayClass = Foundation.objc_getClass("NSArray");
    private static final Pointer NSStringClass = Foundation.objc_getClass("NSString");
    private static final Pointer NSNumberClass = Foundation.objc_getClass("NSNumber");
    private static final Pointer scanDwellTimeKey;
    private static final Pointer scanMergeKey;
    private static final Pointer scanMergeDisabledValue;
    private static final Pointer scanChannelsKey;
    private static final Pointer scanChannelsValue;
    private static final Pointer scanTypeKey;
    private static final Pointer scanTypeValue;

    static {
        // initialise an autorelease pool for this initialisation code
        final Pointer p = Foundation.objc_msgSend(
                Foundation.objc_msgSend(Foundation.objc_getClass("NSAutoreleasePool"),
                        Foundation.sel_registerName("alloc")), Foundation.sel_registerName("init"));

        scanDwellTimeKey = Foundation.objc_msgSend(NSStringClass, stringWithCStringencodingSelector, "SCAN_DWELL_TIME",
                ASCII_ENCODING);
        scanMergeKey = Foundation.objc_msgSend(NSStringClass, stringWithCStringencodingSelector, "SCAN_MERGE",
                ASCII_ENCODING);
        // Wraps Java true as an NSNumber, the value paired with the SCAN_MERGE key in every
        // dictionary.
        scanMergeDisabledValue = Foundation.objc_msgSend(NSNumberClass, numberWithBoolSelector, true);

        scanChannelsKey = Foundation.objc_msgSend(NSStringClass, stringWithCStringencodingSelector, "SCAN_CHANNELS",
                ASCII_ENCODING);
        // channel 11 with channel flags 10
        Pointer channelSet = Foundation.objc_msgSend(NSDictionaryClass, dictionaryWithObjectsAndKeysSelector,
                Foundation.objc_msgSend(NSNumberClass, numberWithIntSelector, 11),
                Foundation.objc_msgSend(NSStringClass, stringWithCStringencodingSelector, "CHANNEL", ASCII_ENCODING),
                Foundation.objc_msgSend(NSNumberClass, numberWithIntSelector, 10),
                Foundation.objc_msgSend(NSStringClass, stringWithCStringencodingSelector, "CHANNEL_FLAGS",
                        ASCII_ENCODING), null);
        // arrayWithObjects: reads a nil-terminated list, so the trailing null ends the array after
        // the single channel dictionary.
        scanChannelsValue = Foundation.objc_msgSend(NSArrayClass, arrayWithObjects, channelSet, null);

        scanTypeKey = Foundation.objc_msgSend(NSStringClass, stringWithCStringencodingSelector, "SCAN_TYPE",
                ASCII_ENCODING);
        scanTypeValue = Foundation.objc_msgSend(NSNumberClass, numberWithIntSelector, 1);

    }

    /**
     * Built once in the constructor; every getDictionary call returns this same pointer.
     */
    private final Pointer dict;

    public OSXCoreWLANScanningConfiguration(int dwellTime) {
        Pointer dwellTimeValue = Foundation.objc_msgSend(NSNumberClass, numberWithIntSelector, dwellTime);
        // dictionaryWithObjectsAndKeys: takes value-then-key pairs ending at nil, so each value
        // comes before its key. For dwellTime 105 the result is SCAN_DWELL_TIME to 105, SCAN_MERGE
        // to true and SCAN_TYPE to 1.
        dict = Foundation.objc_msgSend(NSDictionaryClass, dictionaryWithObjectsAndKeysSelector, dwellTimeValue,
                scanDwellTimeKey, scanMergeDisabledValue, scanMergeKey, scanTypeValue, scanTypeKey, null);
    }

    public Pointer getDictionary() {
        return dict;
    }
}
