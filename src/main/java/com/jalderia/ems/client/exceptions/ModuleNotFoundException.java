package com.jalderia.ems.client.exceptions;

import com.jalderia.erfsa.util.Helper;

/**
 * @description This Exception is thrown when no module with the specified name is
 *              present in the assembly jar
 */
public class ModuleNotFoundException extends RuntimeException {

    private static final long serialVersionUID = -5467089964595415470L;

    private String            moduleName       = null;

    public String getModuleName ( ) {
        return this.moduleName;
    }

    /**
     * @param moduleName
     * @param cause
     */
    public ModuleNotFoundException ( final String moduleName, final Throwable cause ) {
        // The message comes from the cause's toString, not from Helper, unlike the other
        // constructors.
        super( cause );
        this.moduleName = moduleName;
    }

    /**
     * @param moduleName
     * @param message
     */
    public ModuleNotFoundException ( final String moduleName, final String message ) {
        // Helper builds the message text from this class and the given message.
        super( Helper.getExceptionMessage( ModuleNotFoundException.class, message ) );
        this.moduleName = moduleName;
    }

    /**
     * @param moduleName
     * @param message
     * @param cause
     */
    public ModuleNotFoundException ( final String moduleName, final String message, final Throwable cause ) {
        super( Helper.getExceptionMessage( ModuleNotFoundException.class, message ), cause );
        this.moduleName = moduleName;
    }

    /**
     * No moduleName - only cause
     */
    public ModuleNotFoundException ( final Throwable cause ) {
        // getModuleName() returns null after this constructor, so callers must handle a missing
        // name.
        super( cause );
    }

}
