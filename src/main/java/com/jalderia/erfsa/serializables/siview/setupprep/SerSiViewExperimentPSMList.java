/*
 * Vector of experiment records with an indexed accessor under its own name; it inherits Vector's
 * synchronized methods.
 */
package com.jalderia.erfsa.serializables.siview.setupprep;

import java.util.Vector;

public class SerSiViewExperimentPSMList extends Vector<SerSiViewExperimentPSM> {

	private static final long serialVersionUID = -4322718583908419869L;


	public SerSiViewExperimentPSM getExpPSM(int i){
		return super.get(i);
	}
	
	

}
