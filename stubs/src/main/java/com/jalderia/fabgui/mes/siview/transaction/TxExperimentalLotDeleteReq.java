// Stand-in for the SiView transaction that deletes an experimental lot plan of a lot family.
package com.jalderia.fabgui.mes.siview.transaction;

import com.jalderia.fabgui.mes.siview.transaction.data.ObjectIdentifier;
import com.jalderia.fabgui.mes.siview.transaction.data.SiViewUser;
import com.jalderia.fabgui.mes.transaction.RMT;

public class TxExperimentalLotDeleteReq extends RMT
{
	private static final long serialVersionUID = 1L;

	private final ObjectIdentifier lotFamilyID;
	private final ObjectIdentifier splitRouteID;
	private final String splitOperationNumber;
	private final ObjectIdentifier originalRouteID;
	private final String originalOperationNumber;
	private final String claimMemo;

	public TxExperimentalLotDeleteReq(SiViewUser user, ObjectIdentifier lotFamilyID, ObjectIdentifier splitRouteID,
		String splitOperationNumber, ObjectIdentifier originalRouteID, String originalOperationNumber, String claimMemo)
	{
		super(user);
		this.lotFamilyID = lotFamilyID;
		this.splitRouteID = splitRouteID;
		this.splitOperationNumber = splitOperationNumber;
		this.originalRouteID = originalRouteID;
		this.originalOperationNumber = originalOperationNumber;
		this.claimMemo = claimMemo;
	}

	public ObjectIdentifier getLotFamilyID() { return lotFamilyID; }
	public ObjectIdentifier getSplitRouteID() { return splitRouteID; }
	public String getSplitOperationNumber() { return splitOperationNumber; }
	public ObjectIdentifier getOriginalRouteID() { return originalRouteID; }
	public String getOriginalOperationNumber() { return originalOperationNumber; }
}
