package com.sellenia.sitesurvey.ui.cad;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The device names Windows reserves for files (CON, PRN, AUX, NUL, COM1-COM9, LPT1-LPT9), in any
 * case and with or without an extension ("con", "NUL.svg").
 */
public class ReservedFileNamesUtil {

    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList("CON", "PRN", "AUX", "NUL",
            "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
            "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9"));

    public static boolean isReservedFileName(String fileName) {
        int dot = fileName.indexOf('.');
        String baseName = dot < 0 ? fileName : fileName.substring(0, dot);
        return RESERVED.contains(baseName.toUpperCase(Locale.ROOT));
    }
}
