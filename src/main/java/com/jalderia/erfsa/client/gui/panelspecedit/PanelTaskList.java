/*
 * Shows the edit tasks of the ERF spec the panel currently holds, fetched from the task proxy by
 * that spec's ID and revision.
 */
package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.tasks.ErfTask;
import com.jalderia.erfsa.client.gui.tasks.AbstractTaskListPanel;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.util.ArrayList;
import java.util.List;

public class PanelTaskList extends AbstractTaskListPanel {

    private static final long serialVersionUID = 1L;
    public static final String TITLE = "Tasks";

    public PanelTaskList(ErfsaService service) {
        super(service);
    }

    @Override
    protected List<ErfTask> getData() {
        SerializableErfSpec spec = getErfSpec();
        // With no spec set, an empty list is returned without calling the proxy; a set spec needs
        // a spec system for its ID and revision.
        return spec != null ? getTaskProxy().getEditErfTasks(spec.getSpecSystem().getSPECID(), spec.getSpecSystem().getSPECREV())
                : new ArrayList<ErfTask>();
    }

}
