// Stand-in for the SiView process hold transaction (hold on route/operation/product) of the fabgui MES library.
package com.jalderia.fabgui.mes.siview.transaction;

import com.jalderia.fabgui.mes.siview.transaction.data.ObjectIdentifier;
import com.jalderia.fabgui.mes.siview.transaction.data.SiViewUser;
import com.jalderia.fabgui.mes.transaction.RMT;

public class TxProcessHoldReq extends RMT
{
	private static final long serialVersionUID = 1L;

	private final String holdType;
	private final ObjectIdentifier routeID;
	private final String operationNumber;
	private final ObjectIdentifier productID;
	private final ObjectIdentifier reasonCodeID;
	private final boolean withExecHoldFlag;
	private final String claimMemo;

	public TxProcessHoldReq(SiViewUser user, String holdType, ObjectIdentifier routeID, String operationNumber,
		ObjectIdentifier productID, ObjectIdentifier reasonCodeID, boolean withExecHoldFlag, String claimMemo)
	{
		super(user);
		this.holdType = holdType;
		this.routeID = routeID;
		this.operationNumber = operationNumber;
		this.productID = productID;
		this.reasonCodeID = reasonCodeID;
		this.withExecHoldFlag = withExecHoldFlag;
		this.claimMemo = claimMemo;
	}

	public String getHoldType() { return holdType; }
	public ObjectIdentifier getRouteID() { return routeID; }
	public String getOperationNumber() { return operationNumber; }
	public ObjectIdentifier getProductID() { return productID; }
	public ObjectIdentifier getReasonCodeID() { return reasonCodeID; }
	public String getClaimMemo() { return claimMemo; }
}
