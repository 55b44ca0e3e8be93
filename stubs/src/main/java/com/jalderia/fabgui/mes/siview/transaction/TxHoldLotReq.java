// Stand-in for the SiView lot hold transaction of the fabgui MES library.
package com.jalderia.fabgui.mes.siview.transaction;

import com.jalderia.fabgui.mes.siview.transaction.data.HoldReq;
import com.jalderia.fabgui.mes.siview.transaction.data.ObjectIdentifier;
import com.jalderia.fabgui.mes.siview.transaction.data.SiViewUser;
import com.jalderia.fabgui.mes.transaction.RMT;

public class TxHoldLotReq extends RMT
{
	private static final long serialVersionUID = 1L;

	private final ObjectIdentifier lotID;
	private final HoldReq[] holdReqs;

	public TxHoldLotReq(SiViewUser user, ObjectIdentifier lotID, HoldReq[] holdReqs)
	{
		super(user);
		this.lotID = lotID;
		this.holdReqs = holdReqs;
	}

	public ObjectIdentifier getLotID() { return lotID; }
	public HoldReq[] getHoldReqs() { return holdReqs; }
}
