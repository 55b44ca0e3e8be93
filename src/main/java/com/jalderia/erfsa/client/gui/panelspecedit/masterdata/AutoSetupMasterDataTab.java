package com.jalderia.erfsa.client.gui.panelspecedit.masterdata;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;

import javax.swing.event.TableModelListener;

/**
 * The AutoSetupMasterDataTab interface should be implemented by every Class
 * which can be displayed as a tab within the auto setup panel
 * in order to facilitate the initial MainPD setup.
 */
public interface AutoSetupMasterDataTab extends TableModelListener {

	/**
	 * Used as the tab title in the auto setup tabbed pane.
	 */
	String getTitle();

	/**
	 * Sets the data currently being displayed / edited in the tab
	 *
	 * @param expMainPD exported MainPD
	 * @param mainPDOpe MainPD operation
	 * @param service service providing access to the server
	 */
  void setData(ExportMainPD expMainPD, MainPDOperation mainPDOpe, ErfsaService service);
}
