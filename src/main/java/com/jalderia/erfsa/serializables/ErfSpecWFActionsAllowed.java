/*
 * Records which workflow actions one user may take on one ERF in its current state, as a map from
 * each action to a Boolean flag.
 */
package com.jalderia.erfsa.serializables;

import com.jalderia.erfsa.bl.workflow.WFActionsEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ErfSpecWFActionsAllowed implements Serializable {
	private static final long serialVersionUID = 1936074090451295081L;

    private int erfid;
    private String userid;
    private String currentErfState;
	
    /**
     * Package-visible and replaced wholesale by setActionsAllowed, which keeps the caller's map
     * instead of copying it.
     */
    Map<WFActionsEnum, Boolean> actionsAllowed = new HashMap<WFActionsEnum, Boolean>();

    
    public String toString()
    {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        	.append("erfId", erfid)
        	.append("userid", userid)
        	.append("currentErfState", currentErfState)
        	.append("actionsAllowed", actionsAllowed)
        	.toString();
    }

    public Map<WFActionsEnum, Boolean> getActionsAllowed() {
		return actionsAllowed;
	}

	public void setActionsAllowed(Map<WFActionsEnum, Boolean> actionsAllowed) {
		this.actionsAllowed = actionsAllowed;
	}
	
	/**
	 * An action missing from the map counts as not allowed. An action present in the map must map
	 * to a non-null Boolean, because the value is unboxed.
	 */
	public boolean isActionAllowed(WFActionsEnum action) {
		return actionsAllowed.containsKey(action) && actionsAllowed.get(action);
	}

	public int getErfid() {
		return erfid;
	}

	public void setErfid(int erfid) {
		this.erfid = erfid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCurrentErfState() {
		return currentErfState;
	}

	public void setCurrentErfState(String currentErfState) {
		this.currentErfState = currentErfState;
	}
}
