/*
 * Error report whose source is an AbstractPDOperation, with constructors that pass straight to
 * ErrorReport. After a successful resolve it adds an INFO annotation to the operation's document
 * holding the full report text, so the user's resolution stays recorded there.
 */
package com.jalderia.erfsa.serializables.err;

import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.serializables.siview.setup.AbstractPDOperation;
import com.jalderia.erfsa.serializables.support.DocumentAnnotationKind;

public class AutoSetupErrorReport extends ErrorReport<AbstractPDOperation>
{


    private static final long serialVersionUID = 1L;

    /**
     * @param ownErrorMessage
     */
    public AutoSetupErrorReport(String ownErrorMessage)
    {
	super(ownErrorMessage);
    }

    /**
     * @param ownErrorMessage
     * @param origErrMessage
     * @param origErrorCode
     */
    public AutoSetupErrorReport(String ownErrorMessage, String origErrMessage, int origErrorCode)
    {
	super(ownErrorMessage, origErrMessage, origErrorCode);
    }

    /**
     * @param ownErrorMessage
     * @param origErrMessage
     * @param origErrorCode
     * @param solution
     */
    public AutoSetupErrorReport(String ownErrorMessage, String origErrMessage, int origErrorCode, AbstractErrorSolution<AbstractPDOperation> solution)
    {
	super(ownErrorMessage, origErrMessage, origErrorCode, solution);
    }

    public AutoSetupErrorReport(ValidationResultItem validationResult, String origErrMessage, int origErrorCode, AbstractErrorSolution<AbstractPDOperation> solution)
    {
	super(validationResult, origErrMessage, origErrorCode, solution);
    }

    @Override
    public boolean resolve(AbstractPDOperation errSrc)
    {
	boolean resolved = super.resolve(errSrc);
	// The annotation is written only when the solution reported success and the operation has a
	// document; a failed resolve changes nothing.
	if (resolved && errSrc.getPd() != null)
	{
	    // toString includes the own message, the original code and message and the solution's
	    // values, so the annotation records the resolved value.
	    errSrc.getPd().addAnnotation(DocumentAnnotationKind.INFO, AbstractErrorSolution.USER_RESOLVED_ERROR + toString());

	}

	return resolved;
    }

}
