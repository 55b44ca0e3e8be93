// Stand-in for the performance monitor's event object (maker's PFM library, not available): one
// running time measurement, from its creation on.
package com.jalderia.fabgui.pfm.data;

public class PFMEventObject {

	private final String className;
	private final String methodName;
	private final String info;
	private final long startMillis;

	public PFMEventObject(String className, String methodName, String info) {
		this.className = className;
		this.methodName = methodName;
		this.info = info;
		this.startMillis = System.currentTimeMillis();
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getInfo() {
		return info;
	}

	/** @return the milliseconds since the measurement began */
	public long getElapsedMillis() {
		return System.currentTimeMillis() - startMillis;
	}
}
