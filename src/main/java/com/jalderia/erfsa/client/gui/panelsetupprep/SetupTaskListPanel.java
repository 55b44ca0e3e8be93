/*
 * A task list whose rows are the setup tasks fetched through the task proxy for the current spec's
 * ID and revision. A null spec, as passed in by PanelSpecSVSetup, gives an empty list.
 */
package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.tasks.ErfTask;
import com.jalderia.erfsa.client.gui.tasks.AbstractTaskListPanel;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.util.ArrayList;
import java.util.List;

public class SetupTaskListPanel extends AbstractTaskListPanel {

	private static final long serialVersionUID = 1L;

	public SetupTaskListPanel(ErfsaService erfsaService, SerializableErfSpec erfSpec) {
		super(erfsaService);
    setErfSpec(erfSpec);
  }

  /**
   * Returns a new empty list when no spec is set, so a freshly built panel shows no rows.
   */
  protected List<ErfTask> getData() {
  	SerializableErfSpec spec = getErfSpec();
    return (spec == null) ? new ArrayList<ErfTask>() : getTaskProxy().getSetupTasks(spec.getSpecSystem().getSPECID(), 
                                                                      spec.getSpecSystem().getSPECREV(), "");
  }
  
}
