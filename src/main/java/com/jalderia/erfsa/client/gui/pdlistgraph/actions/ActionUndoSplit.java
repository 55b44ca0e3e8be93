/*
 * Removes one split/merge lot through the graph's PD list manager and resets the graph data when
 * the removal reports success. A SplittingException is logged, shown as a plain message and
 * treated as a failure.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.util.Helper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionUndoSplit extends AbstractAction
    {
	private static final String OPERATION_NOT_ALLOWED = "Operation not allowed : ";
	private static final String UNDO_SPLIT = "Undo split ";
	/**
	 * The lot to remove; it is fixed at construction, so every invocation targets the same lot.
	 */
	private SplitMergeLot sml;
	private PDListGraph m_graph;
	public static String ACTION_NAME = "Undo split";

	private Logger logger = LoggerFactory.getLogger(ActionUndoSplit.class);

	public ActionUndoSplit(PDListGraph graph, SplitMergeLot sml)
	{
		super(ACTION_NAME);
		this.sml = sml;
		m_graph = graph;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The graph is reset only when undoSplit returns true.
		if (undoSplit(sml))
		{
			m_graph.resetData();
		}

	}

	private boolean undoSplit(SplitMergeLot sml)
	{
		logger.info(UNDO_SPLIT + sml);
		try
		{
			// The manager's own result is returned unchanged, so a false result from it also skips
			// the reset.
			return m_graph.getPDListMgr().removeSplitMergeLot(sml);
		}
		catch (SplittingException ex)
		{
			logger.error("undoSplit "
					+ Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ex);
			JOptionPane.showMessageDialog(m_graph, OPERATION_NOT_ALLOWED
					+ Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
					UNDO_SPLIT, JOptionPane.PLAIN_MESSAGE);
		}
		return false;
	}

    }
