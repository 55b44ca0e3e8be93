// Stand-in for the web-GUI framework's GUI event base (maker's portal framework, not available):
// the portal sends subclasses of it to components, rules and local services, which tell them
// apart by type.
package com.jalderia.fabgui.webgui.plugin;

import java.io.Serializable;

public class UIUpdateData implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
