package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import java.util.EventListener;

/**
 * Listens to changes of the processing type (standard / non-standard) of a PD.
 */
public interface ProcessingTypeChangeListener extends EventListener {
	/**
	 * Asked before the processing type changes; false vetoes the change.
	 */
	public boolean onProcessingTypeWillChange(ProcessingTypeChangeEvent e);

	/**
	 * Called after the processing type has changed (and when a PD is shown).
	 */
	public void processingTypeChanged(ProcessingTypeChangeEvent e);
}
