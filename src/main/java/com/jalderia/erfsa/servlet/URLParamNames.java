package com.jalderia.erfsa.servlet;

/**
 * params received in url
 */
public interface URLParamNames {

	// Mandatory parameter name
	String METHOD = "method";

	// Erf specific params
	String ERFID = "erfid";
	
    // spec specific params
    String SPECID = "specid";
    String SPECREV = "specrev";
    String MAINSPECID = "parentspecid";
    String MAINSPECREV = "parentspecrev";
    String NAME = "name";
    
	// Allowed methods
	String METHOD_SPECEDIT = "SPECEDIT";
	String METHOD_SPESETUPPREPSV = "SETUPPREP_SV";
	String METHOD_SETUPPREPRMS = "SETUPPREP_RMS";
   
}
