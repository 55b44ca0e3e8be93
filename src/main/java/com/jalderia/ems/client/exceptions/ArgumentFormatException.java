package com.jalderia.ems.client.exceptions;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.erfsa.util.Helper;

/**
 * @description This Exception is thrown when an argument has a wrong format<br>
 * e.g. supplied as number but number-format is violated<br>
 */
public class ArgumentFormatException extends RuntimeException {

    private static final long serialVersionUID = -4685765460524606524L;
    
    private Argument argument = null;

    public Argument getArgument ( ) {
        return this.argument;
    }

    /**
     *
     * @param argument
     */
    public ArgumentFormatException ( Argument argument ) {
        // Only this constructor leaves the message null, so callers must read the failing argument
        // from getArgument().
        this.argument = argument;
    }

    /**
     *
     * @param argument
     * @param message
     */
    public ArgumentFormatException ( Argument argument, String message ) {
        // The message is built by Helper from this class and the given text; the argument is kept
        // apart for callers.
        super( Helper.getExceptionMessage( ArgumentFormatException.class, message ) );
        this.argument = argument;
    }

    /**
     *
     * @param argument
     * @param message
     * @param cause
     */
    public ArgumentFormatException ( Argument argument, String message, Throwable cause ) {
        // The cause is passed on, so the stack trace shows the original parse failure.
        super( Helper.getExceptionMessage( ArgumentFormatException.class, message ), cause );
        this.argument = argument;
    }

}
