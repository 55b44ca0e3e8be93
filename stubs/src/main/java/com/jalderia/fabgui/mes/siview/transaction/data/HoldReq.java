// Stand-in for one hold request of a SiView lot hold transaction.
package com.jalderia.fabgui.mes.siview.transaction.data;

import java.io.Serializable;

public class HoldReq implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String holdType;
	private ObjectIdentifier holdReasonCodeID;
	private ObjectIdentifier holdUserID;
	private String responsibleOperationMark;
	private ObjectIdentifier routeID;
	private String operationNumber;
	private ObjectIdentifier relatedLotID;
	private String claimMemo;

	public String getHoldType() { return holdType; }
	public void setHoldType(String holdType) { this.holdType = holdType; }
	public ObjectIdentifier getHoldReasonCodeID() { return holdReasonCodeID; }
	public void setHoldReasonCodeID(ObjectIdentifier holdReasonCodeID) { this.holdReasonCodeID = holdReasonCodeID; }
	public ObjectIdentifier getHoldUserID() { return holdUserID; }
	public void setHoldUserID(ObjectIdentifier holdUserID) { this.holdUserID = holdUserID; }
	public void setResponsibleOperationMark(String responsibleOperationMark) { this.responsibleOperationMark = responsibleOperationMark; }
	public void setRouteID(ObjectIdentifier routeID) { this.routeID = routeID; }
	public void setOperationNumber(String operationNumber) { this.operationNumber = operationNumber; }
	public void setRelatedLotID(ObjectIdentifier relatedLotID) { this.relatedLotID = relatedLotID; }
	public String getClaimMemo() { return claimMemo; }
	public void setClaimMemo(String claimMemo) { this.claimMemo = claimMemo; }
}
