/*
 * Lists the setup tasks of one RMS module of an ERF spec: getData asks the task proxy for the
 * tasks matching the spec's ID, revision and the current module name, and setModuleName reloads
 * the list for another module.
 */
package com.jalderia.erfsa.client.gui.recipe;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.tasks.ErfTask;
import com.jalderia.erfsa.client.gui.tasks.AbstractTaskListPanel;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * The setup tasks of one RMS module of an ERF.
 */
public class RMSTaskListPanel extends AbstractTaskListPanel {

	private static final long serialVersionUID = 1L;

	private String moduleName;

	public RMSTaskListPanel(ErfsaService erfsaService, SerializableErfSpec erfSpec, String moduleName) {
		super(erfsaService);
		this.moduleName = moduleName;
		setErfSpec(erfSpec);
	}

	/**
	 * Shows the tasks of the given module from now on.
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
		refreshData();
	}

	@Override
	protected List<ErfTask> getData() {
		SerializableErfSpec spec = getErfSpec();
		// Without a spec the list is empty and no query is made.
		return (spec == null) ? new ArrayList<ErfTask>()
				: getTaskProxy().getSetupTasks(spec.getSpecSystem().getSPECID(), spec.getSpecSystem().getSPECREV(), moduleName);
	}
}
