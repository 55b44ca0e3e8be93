package com.jalderia.erfsa.serializables.err;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Mutable list of error reports plus flags about photo layer and carrier category state; the flags
 * are independent of the list contents.
 */
public class ErrorReportList<T, E extends ErrorReport<T>> implements Serializable
{

    /**
     * Both list getters return this list itself, so callers' changes show up directly.
     */
    protected List<E> errList = new ArrayList<>();

    private boolean optionalPhotoLayer = false;
    private boolean missingPhotoLayer = false;

    private boolean missingCarrierCategory = false;

    private static final long serialVersionUID = -5144674835004548579L;

    public int getErrorCount()
    {
	return errList.size();
    }

    public void clearErrors()
    {
	errList.clear();
    }

    public void addError(E err)
    {
	errList.add(err);
    }

    public final List<E> getAllErrorsAsList()
    {
	return errList;
    }

    public boolean containsError(String errMsgPart)
    {

	for (E errElem : errList)
	{
	    // Substring match on each report's own message; every report must have a non-null message.
	    if (errElem.getOwnErrorMessage().indexOf(errMsgPart) > -1)
	    {
		return true;
	    }
	}

	return false;

    }

    /**
     * Determines identity equality (==)
     * 
     * @param errReport
     * @return true if the given ErrorReport instance is in the list
     */
    public boolean containsError(E errReport)
    {

	for (E errElem : errList)
	{
	    if (errElem == errReport)
	    {
		return true;
	    }
	}

	return false;

    }

    public boolean hasError()
    {
	return getErrorCount() > 0;
    }

    public String getErrMsgs()
    {
	StringBuilder sb = new StringBuilder();

	for (E err : errList)
	{
	    if (sb.length() > 0)
	    {
		sb.append("\n");
	    }
	    sb.append(err.getOwnErrorMessage());
	}
	return sb.toString();
    }

    /**
     * Removes ErrorReport by identity equality (==)
     * 
     * @param errorReport
     */
    public void removeError(E errorReport)
    {
	// List.remove uses equals; ErrorReport does not override it here, so this removes by identity
	// and only the first occurrence.
	errList.remove(errorReport);
    }

    @Override
    public String toString()
    {
	StringBuilder sb = new StringBuilder();

	for (E err : errList)
	{
	    if (sb.length() > 0)
	    {
		sb.append("\n");
	    }
	    sb.append(err.toString());
	}
	return sb.toString();
    }

    /**
     * Allows to modify the list.
     * 
     * @return the backing error list
     */
    public final List<E> getErrorList()
    {
	return errList;
    }

    public boolean isOptionalPhotoLayer()
    {
	return optionalPhotoLayer;
    }

    public void setOptionalPhotoLayer(boolean optionalPhotoLayer)
    {
	this.optionalPhotoLayer = optionalPhotoLayer;
    }

    public void resetOptionalPhotoLayer()
    {
	setOptionalPhotoLayer(false);
    }

    public boolean isMissingPhotoLayer()
    {
	return missingPhotoLayer;
    }

    public void setMissingPhotoLayer(boolean missingPhotoLayer)
    {
	this.missingPhotoLayer = missingPhotoLayer;
    }

    public void resetMissingPhotoLayer()
    {
	setMissingPhotoLayer(false);
    }

    public boolean isMissingCarrierCategory()
    {
	return missingCarrierCategory;
    }

    public void setMissingCarrierCategory(boolean missingCarrierCategory)
    {
	this.missingCarrierCategory = missingCarrierCategory;
    }

    /**
     * Clears only the carrier category flag.
     */
    public void resetMissingCarrierCategrory()
    {
	setMissingCarrierCategory(false);
    }

    /**
     * <p>
     * Retrieves the ErrorReport whose ownErrorMessage contains the given text.
     * </p>
     * <p>
     * <strong>Implementation note:</strong> When there is more than one such errorReport only the last one will be returned.
     * </p>
     * 
     * @param ownErrorMessage
     *            the part of the ownErrorMessage to search for
     * @return ErrorReport that was found. <code>null</code> if none matches.
     */
    public E getErrorReport(String ownErrorMessage)
    {
	E match = null;
	// The loop keeps going after a match, so the last matching report is returned.
	for (E errElem : errList)
	{
	    if (errElem.getOwnErrorMessage().contains(ownErrorMessage))
	    {
		match = errElem;
	    }
	}

	return match;
    }

}
