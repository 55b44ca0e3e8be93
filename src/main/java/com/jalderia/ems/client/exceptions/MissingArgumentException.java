package com.jalderia.ems.client.exceptions;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.erfsa.util.Helper;

/**
 * @description This Exception is thrown when an Argument is missing
 */
public class MissingArgumentException extends RuntimeException {

    private static final long serialVersionUID = -8622151320596446353L;
    
    private Argument argument = null;
    
    
    public Argument getArgument(){
        return argument;
    }

    /**
     *
     * @param argument
     */
    public MissingArgumentException ( Argument argument ) {
        // The message stays null here; the missing argument is reachable only through
        // getArgument().
        this.argument = argument;
    }

    /**
     *
     * @param argument
     * @param message
     */
    public MissingArgumentException ( Argument argument, String message ) {
        // Helper builds the message text from this class and the given message.
        super( Helper.getExceptionMessage( MissingArgumentException.class, message ) );
        this.argument = argument;
    }

    /**
     *
     * @param argument
     * @param message
     * @param cause
     */
    public MissingArgumentException ( Argument argument, String message, Throwable cause ) {
        // The cause is kept so the underlying failure stays visible in the chain.
        super( Helper.getExceptionMessage( MissingArgumentException.class, message ), cause );
        this.argument = argument;
    }
}
