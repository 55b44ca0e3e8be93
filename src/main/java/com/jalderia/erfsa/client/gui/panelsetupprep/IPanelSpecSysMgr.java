/*
 * Contract for the object that submits and loads spec objects by spec type for the setup panels,
 * and that holds a simulation-mode flag.
 */
package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;

import java.io.Serializable;

public interface IPanelSpecSysMgr {

	SerializableSpecSystem submitSubSpec(String specType, String submitMessage, Serializable specObject, String comment,
			int tabnumber, boolean isSpecFromList);

	boolean isSimulationMode();

	void setSimulationMode(boolean simulationMode);

	Serializable loadApplySpec(String specType, Serializable specSystem);
}
