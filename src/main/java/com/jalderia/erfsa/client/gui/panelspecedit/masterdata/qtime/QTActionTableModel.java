/*
 * Table model for the action settings of a list of queue times, one row each. Columns 0 to 6 show
 * the Sv ("Def.") values read-only and columns 7 to 13 the ERF values; which ERF cells are
 * editable depends on the row's ERF action. All cell access goes through getQueueTimeAtRow, so a
 * missing row reads as empty text and ignores writes.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.serializables.mds.QueueTime;

import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.slf4j.LoggerFactory;

public class QTActionTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 6746747097908633458L;
	
	/**
	 * Columns 0 to 6 read Sv getters and 7 to 13 the matching Erf getters, in the same order as
	 * the header array.
	 */
	public static final int COL_DEF_DURATION = 0;
	public static final int COL_DEF_ACTION = 1;
	public static final int COL_DEF_REASON_CODE = 2;
	public static final int COL_DEF_TIMING = 3;
	public static final int COL_DEF_ACTION_OPENO = 4;
	public static final int COL_DEF_REWORK = 5;
	public static final int COL_DEF_MSG = 6;
	
	public static final int COL_DURATION = 7;
	public static final int COL_ACTION = 8;
	public static final int COL_REASON_CODE = 9;
	public static final int COL_TIMING = 10;
	public static final int COL_ACTION_OPENO = 11;
	public static final int COL_REWORK = 12;
	public static final int COL_MSG = 13;
	
	private String[] columns = { 		"<html>Def.<br>Duration<br>&nbsp;</html>",
										"<html>Def.<br>Action<br>&nbsp;</html>",
										"<html>Def.<br>Reason<br>Code</html>",
										"<html>Def.<br>Timing<br>&nbsp;</html>",
										"<html>Def.<br>Action OpeNo<br>&nbsp;</html>",
										"<html>Def.<br>Rework ID<br>&nbsp;</html>",
										"<html>Def.<br>Msg ID<br>&nbsp;</html>",
										
										"<html>Duration<br>&nbsp;<br>&nbsp;</html>",
										"<html>Action<br>&nbsp;<br>&nbsp;</html>",
										"<html>Reason<br>Code<br>&nbsp;</html>",
										"<html>Timing<br>&nbsp;<br>&nbsp;</html>",
										"<html>Action OpeNo<br>&nbsp;<br>&nbsp;</html>",
										"<html>Rework<br>ID<br>&nbsp;</html>",
										"<html>Msg ID<br>&nbsp;<br>&nbsp;</html>"};
	
	/**
	 * Rows of the table; null means no rows. setData keeps the given list itself, so edits write
	 * straight into the caller's QueueTime objects.
	 */
	private List<QueueTime> queueTimes;

	/**
	 * Sets the Data to the TableModel
	 * @param queueTimes	The queue times displayed in the table.
	 */
	public void setData(List<QueueTime> queueTimes){
		this.queueTimes = queueTimes;
		this.fireTableDataChanged();
	}
	
	/**
	 * Returns null for a null or empty list and for a row outside 0 to size-1, which the other
	 * methods treat as no queue time.
	 */
	public QueueTime getQueueTimeAtRow(int row){
		if(this.queueTimes == null || queueTimes.isEmpty())
			return null;
		if(row < 0 || row >= this.queueTimes.size())
			return null;
		return this.queueTimes.get(row);
	}
	
	@Override
	public int getRowCount() {
		return queueTimes == null ? 0 : queueTimes.size(); 
	}
	
	@Override
	public int getColumnCount() {
		return columns.length;
	}
	
	@Override
	public String getColumnName(int column){
		return columns[column];
	}
	
	@Override
	public boolean isCellEditable(int row, int column){
		QueueTime qt = getQueueTimeAtRow(row);
		String action = null;
		if(qt != null)
			action = qt.getErfAction();
		
		// Cases fall through so each group shares one result. Example: with ERF action
		// "FutureHold", Reason Code, Timing and Action OpeNo are editable while Rework ID and Msg
		// ID are locked; with no action only Duration and Action are editable.
		switch(column){
			case COL_DEF_DURATION:
			case COL_DEF_ACTION:
			case COL_DEF_REASON_CODE:
			case COL_DEF_TIMING:
			case COL_DEF_ACTION_OPENO:
			case COL_DEF_REWORK:
			case COL_DEF_MSG:
			return false;
			case COL_DURATION:
			case COL_ACTION:
			return true;
			case COL_REASON_CODE:
				if(action == null || "DispatchPrecede".equals(action))
					return false; 
			return true;
			case COL_TIMING:
				if(action == null || false == "FutureHold".equals(action))
					return false;
			return true;
			case COL_ACTION_OPENO:
				if(action == null || 
						!("FutureRework".equals(action) ||
						  "FutureHold".equals(action)))
					return false;
			return true;
			case COL_REWORK:
				if(action == null || false == "FutureRework".equals(action))
					return false; 
			return true;
			case COL_MSG:
				if(action == null || false == "Mail".equals(action))
					return false;
			return true;
			default:
		}
		return false;
	}
	
	@Override
	public Object getValueAt(int row, int column){
		QueueTime qt = getQueueTimeAtRow(row);
		if (qt == null)
			return "";
		
		switch(column) {
		case COL_DEF_DURATION:
			return qt.getSvSpecLimit();
		case COL_DEF_ACTION:
			return qt.getSvAction();
		case COL_DEF_REASON_CODE:
			return qt.getSvReasonCode();
		case COL_DEF_TIMING:
			return qt.getSvTiming();
		case COL_DEF_ACTION_OPENO:
			return qt.getSvActionOpeNo();
		case COL_DEF_REWORK:
			return qt.getSvReworkId();
		case COL_DEF_MSG:
			return qt.getSvMsgId();
			
		case COL_DURATION:
			return qt.getErfSpecLimit();
		case COL_ACTION:
			return qt.getErfAction();
		case COL_REASON_CODE:
			return qt.getErfReasonCode();
		case COL_TIMING:
			return qt.getErfTiming();
		case COL_ACTION_OPENO:
			return qt.getErfActionOpeNo();
		case COL_REWORK:
			return qt.getErfReworkId();
		case COL_MSG:
			return qt.getErfMsgId();
		default:
			return "";
		}
	}
	
	@Override
	public void setValueAt(Object aValue, int row, int column){
		QueueTime qt = getQueueTimeAtRow(row);
		if(qt == null)
			return;
		
		switch(column) {
		case COL_DURATION:
			// Duration falls back to 0: "15" gives 15, "-5" skips parsing and gives 0, and "abc"
			// or a null value (text "null") logs a warning and gives 0.
			Integer userDur = 0;
			try {
				String strVal =  String.valueOf(aValue);
				if(!strVal.startsWith("-")){
					userDur = Integer.valueOf(strVal);
				}
			}
			catch (NumberFormatException e) {
				LoggerFactory.getLogger(QTActionTableModel.class).warn("Converting: "+aValue, e);
			}
			qt.setErfSpecLimit(userDur);
			break;
		case COL_ACTION:
			qt.setErfAction(aValue == null ?  null : String.valueOf(aValue));
			break;
		case COL_REASON_CODE:
			qt.setErfReasonCode(aValue == null ? null : String.valueOf(aValue));
			break;
		case COL_TIMING:
			qt.setErfTiming(aValue == null ? null : String.valueOf(aValue));
			break;
		case COL_ACTION_OPENO:
			// The cell editor must supply a PD, whose OperId is stored; any other non-null value
			// fails the cast.
			qt.setErfActionOpeNo(aValue == null ? null : ((PD)aValue).getOperId());
			break;
		case COL_REWORK:
			qt.setErfReworkId(aValue == null ? null : String.valueOf(aValue));
			break;
		case COL_MSG:
			qt.setErfMsgId(aValue == null ? null : String.valueOf(aValue));
			break;
		}
		
		// Repainting this one row is enough, since a changed action only alters editability within
		// the same row.
		fireTableRowsUpdated(row, row);
	} 
}
