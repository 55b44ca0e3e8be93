package com.jalderia.erfsa.bl.brms;

import java.util.Map;

/**
 * The BRMS manager configuration.
 * 
 */
public class BRMSMgrConfig {

    /**
     * The config entries
     */
    public static Map<String, String> config;

}
