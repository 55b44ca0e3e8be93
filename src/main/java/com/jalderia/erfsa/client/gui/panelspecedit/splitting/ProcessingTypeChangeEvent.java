/*
 * Carries the new processing type of a PD together with the one it had before, with the component
 * that raised the change as the event source. The setters allow either value to be replaced after
 * construction.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import java.util.EventObject;

/**
 * Change of the processing type of a PD: 0 = standard processing, 1 = non-standard processing.
 */
public class ProcessingTypeChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private int processingType;
	private int prevProcessingType;

	/**
	 * The new type comes first and the previous type second.
	 */
	public ProcessingTypeChangeEvent(Object source, int processingType, int prevProcessingType) {
		super(source);
		this.processingType = processingType;
		this.prevProcessingType = prevProcessingType;
	}

	public int getProcessingType() {
		return processingType;
	}

	public void setProcessingType(int processingType) {
		this.processingType = processingType;
	}

	public int getPrevProcessingType() {
		return prevProcessingType;
	}

	public void setPrevProcessingType(int prevProcessingType) {
		this.prevProcessingType = prevProcessingType;
	}
}
