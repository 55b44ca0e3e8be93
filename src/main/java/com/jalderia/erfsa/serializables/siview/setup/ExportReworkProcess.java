/*
 * Rework variant of ExportSubProcess with no state of its own; both constructors only forward to
 * the superclass.
 */
package com.jalderia.erfsa.serializables.siview.setup;

public class ExportReworkProcess extends ExportSubProcess
{
	private static final long serialVersionUID = 1162703158669371942L;

	public ExportReworkProcess()
	{
		super();
	}
	
	public ExportReworkProcess(String mainPDID, String joinOpeNo)
	{
		super(mainPDID, joinOpeNo);
	}
}
