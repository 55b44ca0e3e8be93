/*
 * Checked exception for failed data refreshes; message constructors format text through
 * Helper.getExceptionMessage, while the cause-only one keeps Throwable's default message.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.util.Helper;

public class RefreshDataException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RefreshDataException(String message)
	{
		super(Helper.getExceptionMessage(RefreshDataException.class, message));
	}

	public RefreshDataException(Throwable cause)
	{
		super(cause);
	}

	public RefreshDataException(String message, Throwable cause)
	{
		super(Helper.getExceptionMessage(RefreshDataException.class, message), cause);
	}
}
