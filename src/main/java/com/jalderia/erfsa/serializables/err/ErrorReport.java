package com.jalderia.erfsa.serializables.err;

import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.validation.ValidationSeverity;

import java.io.Serializable;

import org.slf4j.LoggerFactory;

/**
 * Wraps a ValidationResultItem with the original error message and code, plus an optional solution
 * that can repair the source of type T.
 */
public abstract class ErrorReport<T> implements Serializable
{

    private static final long serialVersionUID = -1505125674785853890L;

    public static final String CATEGORY_AUTOSETUP = "AutoSetup";

    private ValidationResultItem validationResult;
    private String ownErrorMessage;
    private String origErrMessage;
    private int origErrorCode;
    private AbstractErrorSolution<T> solution;

    /**
     * 
     * @param ownErrorMessage
     */
    public ErrorReport(String ownErrorMessage)
    {
	// An error code of -1 means none, and toString leaves it out.
	this(ownErrorMessage, null, -1, null);
    }

    /**
     * 
     * @param ownErrorMessage
     * @param origErrMessage
     * @param origErrorCode
     */
    public ErrorReport(String ownErrorMessage, String origErrMessage, int origErrorCode)
    {
	this(ownErrorMessage, origErrMessage, origErrorCode, null);
    }

    /**
     * 
     * @param ownErrorMessage
     * @param origErrMessage
     * @param origErrorCode
     * @param solution
     */
    public ErrorReport(String ownErrorMessage, String origErrMessage, int origErrorCode, AbstractErrorSolution<T> solution)
    {
	// Reports built from a plain message are always filed as AutoSetup errors with Error severity
	// and an empty error code.
	this(new ValidationResultItem.FluentBuilder(ownErrorMessage).category(CATEGORY_AUTOSETUP).severity(ValidationSeverity.Error).errorCode("").build(), origErrMessage, origErrorCode, solution);
    }

    public ErrorReport(ValidationResultItem validationResult, String origErrMessage, int origErrorCode, AbstractErrorSolution<T> solution)
    {
	this.validationResult = validationResult;
	// The message is copied from the validation result, so validationResult must not be null.
	this.ownErrorMessage = validationResult.getMessage();
	this.origErrMessage = origErrMessage;
	this.origErrorCode = origErrorCode;
	this.solution = solution;
    }

    public ValidationResultItem getValidationResult()
    {
	return validationResult;
    }

    public String getOwnErrorMessage()
    {
	return ownErrorMessage;
    }

    public String getOrigErrMessage()
    {
	return origErrMessage;
    }

    public int getOrigErrorCode()
    {
	return origErrorCode;
    }

    public AbstractErrorSolution<T> getSolution()
    {
	return solution;
    }

    /**
     * Allows the errorSolution to be set later.
     * 
     * @param solution
     */
    public void setErrorSolution(AbstractErrorSolution<T> solution)
    {
	this.solution = solution;
    }

    /**
     * @return true if error is already resolved
     */
    public boolean isResolved()
    {
	if (solution == null)
	{
	    return false;
	}

	return solution.hasResolveValue();
    }

    /**
     * @return true if a solution is available
     */
    public boolean canBeResolved()
    {
	return solution != null;
    }

    /**
     * <p>
     * Uses updated values from solution to resolve this error e.g. by setting the changed script name.
     * </p>
     * 
     * @param errSrc
     *            the source that caused this error e.g. the corresponding PDOperation
     * @return true if this error could be resolved, otherwise the calling code may provide an individual solution
     */
    public boolean resolve(T errSrc)
    {

	// The solution is only applied once a resolved value is present; otherwise the call logs a
	// warning and returns false.
	if (getSolution() != null && getSolution().getValue(AbstractErrorSolution.ValueKind.RESOLVED) != null)
	{
	    return getSolution().resolve(errSrc);

	}
	else
	{
	    // errSrc must not be null here, since toString is called on it.
	    LoggerFactory.getLogger(ErrorReport.class).warn("missing error data err=" + errSrc.toString());
	}

	return false;
    }

    @Override
    public String toString()
    {
	StringBuilder sb = new StringBuilder();
	sb.append(ownErrorMessage);
	if (getOrigErrorCode() > -1)
	{
	    sb.append("\n");
	    sb.append("OrigErrCode: ");
	    sb.append(getOrigErrorCode());
	    // The comma is followed directly by OrigErrMsg on the same line.
	    sb.append(",");
	}
	if (origErrMessage != null)
	{
	    sb.append("OrigErrMsg: ").append(getOrigErrMessage());
	}

	if (solution != null)
	{
	    sb.append("\n");
	    sb.append(solution);
	}
	return sb.toString();
    }

}
