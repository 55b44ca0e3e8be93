// Stand-in for one split detail (sub route, return/merge operation, wafers) of a SiView experimental lot plan.
package com.jalderia.fabgui.mes.siview.transaction.data;

import java.io.Serializable;

public class ExperimentalLotDetailInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ObjectIdentifier subRouteID;
	private String returnOperationNumber;
	private String mergeOperationNumber;
	private ObjectIdentifier[] waferIDs = new ObjectIdentifier[0];
	private boolean dynamicFlag;
	private boolean execFlag;
	private String actionTimeStamp;
	private String memo;

	public ObjectIdentifier getSubRouteID() { return subRouteID; }
	public void setSubRouteID(ObjectIdentifier subRouteID) { this.subRouteID = subRouteID; }
	public String getReturnOperationNumber() { return returnOperationNumber; }
	public void setReturnOperationNumber(String returnOperationNumber) { this.returnOperationNumber = returnOperationNumber; }
	public String getMergeOperationNumber() { return mergeOperationNumber; }
	public void setMergeOperationNumber(String mergeOperationNumber) { this.mergeOperationNumber = mergeOperationNumber; }
	public ObjectIdentifier[] getWaferIDs() { return waferIDs; }
	public void setWaferIDs(ObjectIdentifier[] waferIDs) { this.waferIDs = waferIDs; }
	public void setDynamicFlag(boolean dynamicFlag) { this.dynamicFlag = dynamicFlag; }
	public boolean isExecFlag() { return execFlag; }
	public void setExecFlag(boolean execFlag) { this.execFlag = execFlag; }
	public void setActionTimeStamp(String actionTimeStamp) { this.actionTimeStamp = actionTimeStamp; }
	public void setMemo(String memo) { this.memo = memo; }
}
