/*
 * Contract for a setup panel: it is given the spec system manager and an erf spec, reports its
 * spec type, and accepts button listeners.
 */
package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.client.gui.buttons.ErfActionListener;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

public interface IPanelSpecType {
	void setPanelSpecSysMgr(IPanelSpecSysMgr specSysMgr);

	String getSpectype();

	void setErfSpec(SerializableErfSpec erfSpec);

	//Functions for proper button handling
	void addErfActionListener(ErfActionListener actionListener);
}
