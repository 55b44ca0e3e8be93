/*
 * Holds one of four fixed automation type strings and turns it into a three-state integer. Any
 * other input, including null, is stored as UNDEFINED.
 */
package com.jalderia.erfsa.bl.splitting;

public class AUTOMATIONTYPE {
	public static final String AUTO3_STRING              = "AUTO-3";
	public static final String NONAUTO3_STRING           = "NO AUTO-3";
	public static final String UNDEFINED_STRING          = "UNDEFINED"; 
	public static final String COMPLETELY_DISABLED       = "COMPLETELY_DISABLED";
	private String type                                  = UNDEFINED_STRING;
	
	public AUTOMATIONTYPE(String TypeString) {
		setType(TypeString);
	}

	/**
	 * Returns 1 for AUTO-3, 0 for NO AUTO-3 and 2 for both UNDEFINED and COMPLETELY_DISABLED, so
	 * callers cannot tell those last two apart here.
	 */
	public int getTypeAsThreeStateInteger() {
		if(type.equals(AUTO3_STRING))
			return 1;
		
		if(type.equals(NONAUTO3_STRING))
			return 0;
		
		return 2; // undefined or completely disabled
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		// Each check calls equals on the constant, so a null argument falls through to UNDEFINED
		// instead of throwing.
		if(AUTOMATIONTYPE.UNDEFINED_STRING.equals(type) 		||
		   AUTOMATIONTYPE.AUTO3_STRING.equals(type)   			||
		   AUTOMATIONTYPE.NONAUTO3_STRING.equals(type)			|| 
		   AUTOMATIONTYPE.COMPLETELY_DISABLED.equals(type))
			this.type = type;
		else
			this.type = UNDEFINED_STRING;
	}

	
}
