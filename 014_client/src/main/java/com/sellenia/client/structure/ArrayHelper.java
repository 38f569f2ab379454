/*
 * Creates fixed-size arrays of the native integer field types, one factory per type, and each
 * factory fills every slot with its own newly constructed field object.
 */
package com.sellenia.client.structure;

import com.smardec.j2native.Int32;
import com.smardec.j2native.Int8;
import com.smardec.j2native.UInt32;
import com.smardec.j2native.UInt8;

/**
 * Fixed-size arrays of native fields, each slot its own new field object.
 */
public final class ArrayHelper {

    private ArrayHelper() {
    }

    public static UInt8[] createUInt8Array(int size) {
        // A new array holds only nulls, so the loop gives each slot its own object. A size of zero
        // yields an empty array, and a negative size throws NegativeArraySizeException.
        UInt8[] array = new UInt8[size];
        for (int i = 0; i < size; i++) {
            array[i] = new UInt8();
        }
        return array;
    }

    public static Int8[] createInt8Array(int size) {
        Int8[] array = new Int8[size];
        for (int i = 0; i < size; i++) {
            array[i] = new Int8();
        }
        return array;
    }

    public static UInt32[] createUInt32Array(int size) {
        UInt32[] array = new UInt32[size];
        for (int i = 0; i < size; i++) {
            array[i] = new UInt32();
        }
        return array;
    }

    public static Int32[] createInt32Array(int size) {
        Int32[] array = new Int32[size];
        for (int i = 0; i < size; i++) {
            array[i] = new Int32();
        }
        return array;
    }
}
