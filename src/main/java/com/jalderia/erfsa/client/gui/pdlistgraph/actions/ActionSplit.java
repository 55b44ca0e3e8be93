/*
 * Lets the user choose a lot name and a split method for one PD, asks the PD list manager to
 * create a split lot there, and resets the graph data only if creation succeeded.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.DialogChoiceLotName;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.util.Helper;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

/**
 * Action to split a PD on a {@link PDListGraph} component.
 */
public class ActionSplit extends AbstractAction
    {

	private static final long serialVersionUID = 7748708058231432625L;
	private PDListGraph graph;

	private PD pd;

	/**
	 * Public, static and not final; the constructor passes its current value as the action's
	 * label.
	 */
	public static String ACTION_NAME = "Split";

	public ActionSplit(PDListGraph graph, PD pd)
	{
		super(ACTION_NAME);
		this.graph = graph;
		this.pd = pd;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The graph is reset only when a split lot was created; cancelling or a failure leaves it
		// unchanged.
		if (createSplitLot(pd))
		{
			graph.resetData();
		}
	}

	/**
	 * Create Split Lot at the given PD after the user chose a lot and split method
	 * 
	 * @param pd
	 *            PD to split at
	 * @return true if created
	 */
	private boolean createSplitLot(PD pd)
	{
		Vector<String> v = graph.getPDListMgr().getAvailableLotnames(false);
		// No dialog is shown when no lot names are available, and the method returns false.
		if (v.size() > 0)
		{
			DialogChoiceLotName Dialog = new DialogChoiceLotName(
					JOptionPane.getFrameForComponent(graph),
					"Choose Split Method", v);
			Dialog.setVisible(true);
			// Only a positive split choice goes ahead; any other value is treated as cancelled and
			// nothing is created.
			if (Dialog.getSplitChoice() > 0)
			{
				try
				{
					graph.getPDListMgr().createSplitLot(pd,
							Dialog.getLotChoice(), Dialog.getSplitChoice(),
							Dialog.getLotDescription());
					return true;
				}
				catch (SplittingException ex)
				{
					// A SplittingException is logged and shown to the user, and the method returns
					// false so the graph is not reset.
					LoggerFactory.getLogger(ActionSplit.class).error(
							"createSplitLot "
									+ Helper.getExceptionMessage(
											ex.getClass(), ex.getMessage()), ex);
					JOptionPane.showMessageDialog(graph,
							"Operation not allowed : "
									+ Helper.getExceptionMessage(
											ex.getClass(), ex.getMessage()),
							"Create splitlot", JOptionPane.PLAIN_MESSAGE);
					return false;
				}
			}
		}
		return false;
	}

}
