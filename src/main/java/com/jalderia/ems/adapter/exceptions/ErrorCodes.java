/*
 * Message constants for adapter failures. Each value begins with its own code, so one constant
 * serves as both the error code and the log text.
 */
package com.jalderia.ems.adapter.exceptions;

public class ErrorCodes {
    public static final String MES001 = "MES001: Could not execute Tx method in MESService";
    public static final String MES002 = "MES002: Tx method returned an empty result";
    public static final String MES003 = "MES003: Could not set ProcessHold";
    public static final String MES004 = "MES004: Could not cancel ProcessHold";
    
}
