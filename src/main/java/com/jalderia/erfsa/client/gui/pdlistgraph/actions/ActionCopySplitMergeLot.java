/*
 * Menu action that puts the given split/merge lot on the clipboard by wrapping it in a
 * transferable and handing it to the service's help server.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotTransferable;
import com.jalderia.erfsa.client.bl.ErfsaService;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This action copies a SplitMergeLot to the clipboard.
 *
 *
 */
public class ActionCopySplitMergeLot extends AbstractAction {
	
	private SplitMergeLot sml;
	private ErfsaService m_service;
	public static String ACTION_NAME = "Copy child";
	
	public ActionCopySplitMergeLot(ErfsaService service, SplitMergeLot sml) {
		super(ACTION_NAME);
		this.sml = sml;
		m_service = service;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// A new transferable is built for the lot on each invocation, and the action keeps no
		// clipboard state of its own.
		m_service.getHelpServer().copyToClipboard(new SplitMergeLotTransferable(sml));
	}

}
