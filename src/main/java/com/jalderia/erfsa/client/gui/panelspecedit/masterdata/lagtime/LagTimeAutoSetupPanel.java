/*
 * Auto-setup tab for lag time that holds no state: it ignores table events and incoming data and
 * only supplies the tab title "LagTime".
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.lagtime;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AutoSetupMasterDataTab;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;

import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

public class LagTimeAutoSetupPanel extends JPanel implements AutoSetupMasterDataTab {

    /**
     * Empty, so model events leave the panel unchanged.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
    }

    /**
     * Also empty, so the export data and service passed in are not kept.
     */
    @Override
    public void setData(ExportMainPD exportMainPD, MainPDOperation mainPDOpe, ErfsaService service) {

    }

    @Override
    public String getTitle() {
        //The title of the LagTime tab
        return "LagTime";
    }

}
