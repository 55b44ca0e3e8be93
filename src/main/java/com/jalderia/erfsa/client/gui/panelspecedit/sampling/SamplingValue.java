/*
 * Holds one wafer's sampling state as a mutable Integer, which may be null, and names the values
 * 0, 1 and 2.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.sampling;

public class SamplingValue {

	public static Integer DONTCARE = Integer.valueOf(0);
	public static Integer MEASURE = Integer.valueOf(1);
	public static Integer DONTMEASURE = Integer.valueOf(2);

	Integer value = null;
	
	protected SamplingValue(Integer i) {
		value = i;
	}
	
	protected Integer getValue() {
		return value;
	}
	
}
