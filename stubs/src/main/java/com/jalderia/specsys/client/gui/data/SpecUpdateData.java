// Stand-in for the spec system's GUI event (maker's SpecSys, not available): tells the ERF window
// which spec revision (and parent spec revision) to open.
package com.jalderia.specsys.client.gui.data;

import com.jalderia.fabgui.webgui.plugin.UIUpdateData;

public class SpecUpdateData extends UIUpdateData {

	private static final long serialVersionUID = 1L;

	private final String specID;
	private final String specRev;
	private final String parentSpecID;
	private final String parentSpecRev;

	public SpecUpdateData(String specID, String specRev, String parentSpecID, String parentSpecRev) {
		this.specID = specID;
		this.specRev = specRev;
		this.parentSpecID = parentSpecID;
		this.parentSpecRev = parentSpecRev;
	}

	public String getSpecID() {
		return specID;
	}

	public String getSpecRev() {
		return specRev;
	}

	public String getParentSpecID() {
		return parentSpecID;
	}

	public String getParentSpecRev() {
		return parentSpecRev;
	}
}
