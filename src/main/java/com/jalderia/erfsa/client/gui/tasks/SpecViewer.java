package com.jalderia.erfsa.client.gui.tasks;

/**
 * <p>A viewer for the ERF task specification file.<p>
 * 
 */
public interface SpecViewer {
	
	/**
	 * Called when the user wishes to view the ERF spec. If a module
	 * is applicable, it should be highlighted or otherwise marked
	 * when possible.
	 * 
	 * @param module the module to highlight
	 */
	void viewSpec(String module);

}
