/*
 * Maps recipe mode names to one-letter signs and back, for example STANDARD to S and S to
 * STANDARD.
 */
package com.jalderia.erfsa.bl.splitting;

public class RECIPEMODE {
    public static final String NONSTANDARDPROD_STRING = "NONSTANDARD_PROD";
    public static final String NONSTANDARDNEW_STRING  = "NONSTANDARD_NEW";
    public static final String STANDARD_STRING        = "STANDARD";
    public static final String LOCAL_STRING           = "LOCAL";
	public static final String OFFLINE_STRING = "OFFLINE";
	public static final String ENGRECIPESELECT_STRING = "ENGRECIPESELECT";
	public static final String ERS_AUTO_STRING = "ERS_AUTO";
   
	/**
	 * Each sign pairs with the mode name constant of the same prefix above.
	 */
	public static final String NONSTANDARDPROD_SIGN = "P";
	public static final String NONSTANDARDNEW_SIGN = "N";
	public static final String STANDARD_SIGN = "S";
	public static final String LOCAL_SIGN = "L";
	public static final String OFFLINE_SIGN = "O";
	public static final String ENGRECIPESELECT_SIGN = "E";
	public static final String ERS_AUTO_SIGN = "A";
   
    /**
     * Null or an unmatched name gives an empty string rather than null.
     */
    public static String String2Sign(String recipeMode){
    	String res = "";
    	if(recipeMode == null){
    		
    	}else if(recipeMode.equals(NONSTANDARDPROD_STRING)){
    		return NONSTANDARDPROD_SIGN;
    	}else if(recipeMode.equals(NONSTANDARDNEW_STRING)){
    		return NONSTANDARDNEW_SIGN;
    	}else if(recipeMode.equals(STANDARD_STRING)){
    		return STANDARD_SIGN;
    	}else if(recipeMode.equals(OFFLINE_STRING)){
    		return OFFLINE_SIGN;
    	}else if(recipeMode.equals(ENGRECIPESELECT_STRING)){
    		return ENGRECIPESELECT_SIGN;
    	}else if(recipeMode.equals(ERS_AUTO_STRING)){
    		return ERS_AUTO_SIGN;
    	}
    	
    	return res;
    }
    
    /**
     * Reverse mapping; null or an unknown sign also gives an empty string.
     */
    public static String Sign2String(String sign){
    	String res = "";
    	if(sign==null){
    		
    	}else if(sign.equals(NONSTANDARDPROD_SIGN)){
    		return NONSTANDARDPROD_STRING;
    	}else if(sign.equals(NONSTANDARDNEW_SIGN)){
    		return NONSTANDARDNEW_STRING;
    	}else if(sign.equals(STANDARD_SIGN)){
    		return STANDARD_STRING;
    	}else if(sign.equals(LOCAL_SIGN)){
    		return LOCAL_STRING;
    	}else if(sign.equals(OFFLINE_SIGN)){
    		return OFFLINE_STRING;
    	}else if(sign.equals(ENGRECIPESELECT_SIGN)){
    		return ENGRECIPESELECT_STRING;
    	}else if(sign.equals(ERS_AUTO_SIGN)){
    		return ERS_AUTO_STRING;
    	}
    	
    	return res;
    }
}
