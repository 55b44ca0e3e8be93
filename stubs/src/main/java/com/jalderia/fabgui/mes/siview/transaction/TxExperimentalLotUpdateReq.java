// Stand-in for the SiView transaction that creates or replaces an experimental lot plan (planned split/merge) of a lot family.
package com.jalderia.fabgui.mes.siview.transaction;

import com.jalderia.fabgui.mes.siview.transaction.data.ExperimentalLotDetailInfo;
import com.jalderia.fabgui.mes.siview.transaction.data.ObjectIdentifier;
import com.jalderia.fabgui.mes.siview.transaction.data.SiViewUser;
import com.jalderia.fabgui.mes.transaction.RMT;

public class TxExperimentalLotUpdateReq extends RMT
{
	private static final long serialVersionUID = 1L;

	private final ObjectIdentifier lotFamilyID;
	private final ObjectIdentifier originalRouteID;
	private final ObjectIdentifier splitRouteID;
	private final String splitOperationNumber;
	private final String originalOperationNumber;
	private final boolean actionEMail;
	private final boolean actionHold;
	private final String claimMemo;
	private final boolean execFlag;
	private final String actionTimeStamp;
	private final ObjectIdentifier testMemoUserID;
	private final ExperimentalLotDetailInfo[] detailInfos;
	private final String testMemo;

	public TxExperimentalLotUpdateReq(SiViewUser user, ObjectIdentifier lotFamilyID, ObjectIdentifier originalRouteID,
		ObjectIdentifier splitRouteID, String splitOperationNumber, String originalOperationNumber,
		boolean actionEMail, boolean actionHold, String claimMemo, boolean execFlag, String actionTimeStamp,
		ObjectIdentifier testMemoUserID, ExperimentalLotDetailInfo[] detailInfos, String testMemo)
	{
		super(user);
		this.lotFamilyID = lotFamilyID;
		this.originalRouteID = originalRouteID;
		this.splitRouteID = splitRouteID;
		this.splitOperationNumber = splitOperationNumber;
		this.originalOperationNumber = originalOperationNumber;
		this.actionEMail = actionEMail;
		this.actionHold = actionHold;
		this.claimMemo = claimMemo;
		this.execFlag = execFlag;
		this.actionTimeStamp = actionTimeStamp;
		this.testMemoUserID = testMemoUserID;
		this.detailInfos = detailInfos;
		this.testMemo = testMemo;
	}

	public ObjectIdentifier getLotFamilyID() { return lotFamilyID; }
	public ObjectIdentifier getOriginalRouteID() { return originalRouteID; }
	public ObjectIdentifier getSplitRouteID() { return splitRouteID; }
	public String getSplitOperationNumber() { return splitOperationNumber; }
	public String getOriginalOperationNumber() { return originalOperationNumber; }
	public String getClaimMemo() { return claimMemo; }
	public ExperimentalLotDetailInfo[] getDetailInfos() { return detailInfos; }
}
