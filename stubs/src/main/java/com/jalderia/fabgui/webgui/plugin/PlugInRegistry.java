// Stand-in part of the web-GUI framework (maker's portal framework, not available): the portal
// registers itself here per plug-in id; components and rules find their plug-in through the
// plug-in id of their selector.
package com.jalderia.fabgui.webgui.plugin;

import com.jalderia.fabgui.webgui.data.Selector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlugInRegistry {

	private static final Map<String, UIPlugInInterface> plugIns = new ConcurrentHashMap<String, UIPlugInInterface>();

	private PlugInRegistry() {
	}

	public static void register(String plugInId, UIPlugInInterface plugIn) {
		plugIns.put(plugInId, plugIn);
	}

	/** @return the plug-in interface for the selector's plug-in id, or null if none is registered */
	static UIPlugInInterface lookup(Selector selector) {
		return plugIns.get(selector.getPlugInID());
	}
}
