package com.jalderia.ems.client.exceptions;

import com.jalderia.erfsa.util.Helper;

/**
 * @description This Exception is thrown when an unsupported argument is given
 */
public class UnsupportedArgumentException extends Exception {

    /**
     * Unlike the other argument exceptions this one is checked, so callers must declare or catch
     * it.
     */
    private static final long serialVersionUID = 632693621042058735L;
    
    /**
     * The raw argument text is kept, since an unsupported argument has no Argument object.
     */
    private String argument = null;

    public String getArgument ( ) {
        return this.argument;
    }

    /**
     *
     * @param argument
     */
    public UnsupportedArgumentException ( String argument ) {
        // The message stays null here; only getArgument() tells which argument was rejected.
        this.argument = argument;
    }

    /**
     *
     * @param argument
     * @param message
     */
    public UnsupportedArgumentException ( String argument, String message ) {
        super( Helper.getExceptionMessage( UnsupportedArgumentException.class, message ) );
        this.argument = argument;
    }

    /**
     *
     * @param argument
     * @param message
     * @param cause
     */
    public UnsupportedArgumentException ( String argument, String message, Throwable cause ) {
        super( Helper.getExceptionMessage( UnsupportedArgumentException.class, message ), cause );
        this.argument = argument;
    }

}
