/*
 * Error report whose source is a SerializableErfSpec. Each constructor forwards to the matching
 * ErrorReport constructor, so the one-argument form has no original code (-1) and no solution, and
 * resolve is inherited unchanged.
 */
package com.jalderia.erfsa.serializables.err;

import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

public class ErfSpecErrorReport extends ErrorReport<SerializableErfSpec>
{
    private static final long serialVersionUID = 1L;

    /**
     * @param ownErrorMessage
     */
    public ErfSpecErrorReport(String ownErrorMessage)
    {
        super(ownErrorMessage);
    }

    /**
     * @param ownErrorMessage
     * @param origErrMessage
     * @param origErrorCode
     */
    public ErfSpecErrorReport(String ownErrorMessage, String origErrMessage, int origErrorCode)
    {
        super(ownErrorMessage, origErrMessage, origErrorCode);
    }

    /**
     * @param ownErrorMessage
     * @param origErrMessage
     * @param origErrorCode
     * @param solution
     */
    public ErfSpecErrorReport(String ownErrorMessage, String origErrMessage, int origErrorCode, AbstractErrorSolution<SerializableErfSpec> solution)
    {
        // Without a solution, setErrorSolution must supply one before canBeResolved returns true.
        super(ownErrorMessage, origErrMessage, origErrorCode, solution);
    }
}
