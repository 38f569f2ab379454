/*
 * Stand-in for J2Native (com.smardec.j2native), the Windows-only Java/native bridge whose
 * structures mirror the Wi-Fi card DLL's records. Only what the project's structures call. Values
 * live on the Java side; no native memory, no DLL.
 */
package com.smardec.j2native;

/**
 * One value or aggregate that can stand in a native argument list or structure.
 */
public abstract class Argument {
}
