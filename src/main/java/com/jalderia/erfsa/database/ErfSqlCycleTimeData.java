/*
 * Loads cycle-time parameter definitions and the parameters stored for one ERF, and writes an
 * edited parameter list back. loadAll loads the definitions and the ERF's own rows, each on its
 * own pooled connection, then merges them into one CTParamList. replace first gives database ids
 * to new used entries through checkAndSetDBIds. It then saves the whole list on one dequeued
 * connection and returns that connection with commit only if every write succeeded. The private
 * insert, update, delete and saveSum helpers run on the caller's connection and leave commit to
 * that caller.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.ct.CTDefParam;
import com.jalderia.erfsa.bl.ct.CTParam;
import com.jalderia.erfsa.bl.ct.CTParamList;
import com.jalderia.erfsa.serializables.ErfError;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlCycleTimeData extends ErfSqlData {
	
	/**
	 * loadDef reads only the first five of these six columns, so SORTNUMBER affects only the row
	 * order.
	 */
	public static final String m_sSELDef = "select ID, PARAM_NAME, PARAM_VALUE, ISEDITABLE, AUTOCALC, SORTNUMBER from ERF_CT_PARAMETER_DEF order by sortnumber";
	/**
	 * The rows arrive ordered by SORTNUMBER, so the list order follows it. loadOwn skips column 9
	 * and reads COUNT from column 10.
	 */
	public static final String m_sSEL = "select ID, DEF_ID, PARAM_NAME, PARAM_MIN_VALUE, PARAM_CHANGED_VALUE, ACT_VALUE, ISEDITABLE, AUTOCALC, SORTNUMBER, COUNT from ERF_CT_PARAMETER where erf_id = ? order by sortnumber, DEF_ID, ID";
	/**
	 * The placeholder order here must match the parameter indices set in insert. ID is not
	 * generated by the insert and must already hold a sequence value.
	 */
	public static final String m_sINS = "insert into ERF_CT_PARAMETER(ID, ERF_ID, PARAM_NAME, PARAM_MIN_VALUE, PARAM_CHANGED_VALUE, ACT_VALUE, ISEDITABLE, DEF_ID, AUTOCALC, SORTNUMBER, COUNT )" +
			                                         " values (?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Each execution draws one new value from the sequence, and selectNextID reads it.
	 */
	public static final String m_sSELNextID = "select S_ERF_CT_PARAMETER.nextval from dual";
	public static final String m_sDELbyID = "delete from ERF_CT_PARAMETER where ID=?";
	public static final String m_sDELbyErfID = "delete from ERF_CT_PARAMETER where ERF_ID=?";
	public static final String m_sUPD = "update ERF_CT_PARAMETER set param_name=?, param_min_value=?, param_changed_value=?, act_value=?, SORTNUMBER=?, COUNT=? where ID=?";
	/**
	 * Stores the list total in the ERF's spec row. If no row has that erf_id, nothing is updated
	 * and no error is raised.
	 */
	public static final String m_sUPDSum = "update ERF_SPEC set CTADDER = ? where erf_id = ?";
	
	private Logger logger = LoggerFactory.getLogger(ErfSqlCycleTimeData.class);

   	/**
   	 * Constructor for ErfSqlCycleTimeData.
   	 * @param conPool
   	 */
   	public ErfSqlCycleTimeData(IErfConnectionPool conPool)
   	{
    	super(conPool);
   	}//public ErfSqlCycleTimeData(...)
	
	/**
	 * An empty definition table yields an empty list. Any failure is logged with its cause and
	 * rethrown as a plain Exception that carries only a message.
	 */
	public List<CTDefParam> loadDef() throws Exception {
		String methodName = "loadDef";
		Connection con = null;
		List<CTDefParam> ctDefParamList = new ArrayList<CTDefParam>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			logger.info(methodName);
			logger.debug("stmt = " + m_sSELDef);
			con = m_conPool.dequeueConnection();						
			pstmt = con.prepareStatement(m_sSELDef);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// ISEDITABLE is read with getBoolean and AUTOCALC as a raw string, in the
				// constructor's argument order.
				CTDefParam onePara = new CTDefParam(rs.getLong(1),rs.getString(2),rs.getDouble(3),rs.getBoolean(4),rs.getString(5));
				ctDefParamList.add(onePara);
			}
			
		} catch (Exception e) {
			logger.error(methodName+", problem while selecting CycleTime Definition parameter.", e);
			throw new Exception("Error in getting CycleTime Definition parameter list");
		} finally {
			// The connection goes back to the pool with commit false, since this method only
			// reads.
			close(methodName, con, pstmt, rs, false);
		}
		logger.debug("ctDefParamList = " + ctDefParamList);
		return ctDefParamList;
	}
	
	/**
	 * Same pattern as loadDef. An ERF with no stored rows gives an empty list rather than an
	 * error.
	 */
	public List<CTParam> loadOwn(int iErfId) throws Exception {
		String methodName = "loadOwn";
		Connection con = null;
		List<CTParam> ctParamList = new ArrayList<CTParam>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			logger.info(methodName);
			logger.debug("stmt = " + m_sSEL);
			con = m_conPool.dequeueConnection();						
			pstmt = con.prepareStatement(m_sSEL);
			pstmt.setInt(1, iErfId);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// Column 9 (SORTNUMBER) is not passed on. The ordering from the query is the only
				// trace of it.
				CTParam onePara = new CTParam(rs.getLong(1),rs.getLong(2),rs.getString(3),
						rs.getDouble(4), rs.getDouble(5), rs.getDouble(6),rs.getBoolean(7),rs.getString(8),rs.getInt(10));
				ctParamList.add(onePara);
			}
			
		} catch (Exception e) {
			logger.error(methodName+", problem while selecting CycleTime own parameter.", e);
			throw new Exception("Error in getting CycleTime own parameter list");
		} finally {
			close(methodName, con, pstmt, rs, false);
		}
		logger.debug("ctParamList = " + ctParamList);
		return ctParamList;
	}
	
	/**
	 * Works on the caller's connection and neither commits nor returns it. rowCount is the 1-based
	 * position of every entry, used or not, and becomes SORTNUMBER. For example, with [A used, B
	 * unused, C used], A gets 1 and C gets 3. Only SQLException is wrapped, with the failing
	 * position in the message. Other exceptions pass through unchanged, and the result is always
	 * null.
	 */
	public ErfError saveWorkParamList(Connection con, int erfId, CTParamList ctAdderList) throws Exception {
		String methodName = "saveWorkParamList";
		
		logger.info(methodName);

		int rowCount = 0;
		try {
			for (CTParam ctAdder : ctAdderList.getAll()) {
				rowCount++;
				// A used entry with no row is inserted, and one with a row is updated only if
				// changed. An unused entry that has a row is deleted, and otherwise it is ignored.
				if (ctAdder.isUsed()) {
					if (!ctAdder.existInDB()) {
						insert(con, erfId, ctAdder, rowCount);
					} else {
						if (ctAdder.isChanged()) {
							update(con, ctAdder, rowCount);
						}
					}
				} else {
					if (ctAdder.existInDB()) {
						delete(con, ctAdder);
					}
				}
			}
			// The sum is written on every save, even when no row changed.
			saveSum(con,erfId,ctAdderList.calculateSum());
			
		} catch (SQLException e) {
			logger.warn("SQLException during writing CT parameter", e);
			throw new Exception("SQLException during writing CT parameter "+rowCount);		
		}
		
		return null;
	}
	
	private void saveSum(Connection con, int erfId,
			double calculateSum) throws SQLException {
		String methodName = "saveSum";
		PreparedStatement pstmt = null;
		logger.info(methodName);
		
		logger.debug("stmt = " + m_sUPDSum+", erfid="+erfId);
		pstmt = con.prepareStatement(m_sUPDSum);
		pstmt.setDouble(1, calculateSum);
		pstmt.setLong(2, erfId);
		int rows = pstmt.executeUpdate();
		logger.debug("updated rows="+rows+", erfid="+erfId);
		pstmt.close();
		
	}

	/**
	 * Leaves ISEDITABLE, DEF_ID and AUTOCALC as they were stored at insert.
	 */
	private void update(Connection con, CTParam ctAdder, int sortNb) throws SQLException {
		String methodName = "update";
		PreparedStatement pstmt = null;
		logger.info(methodName);
		
		logger.debug("stmt = " + m_sUPD);
		pstmt = con.prepareStatement(m_sUPD);
		pstmt.setString(1, ctAdder.getParamName());
		pstmt.setDouble(2, ctAdder.getParamMinValue());
		// The single value goes into PARAM_CHANGED_VALUE, the same mapping insert uses.
		pstmt.setDouble(3, ctAdder.getSingleValue());
		pstmt.setDouble(4, ctAdder.getActualValue());
		pstmt.setInt(5, sortNb);
		pstmt.setInt(6, ctAdder.getCount());		
		pstmt.setLong(7, ctAdder.getId());
		int rows = pstmt.executeUpdate();
		logger.debug("update rows="+rows+", id="+ctAdder.getId());
		pstmt.close();
		
	}

	/**
	 * Removes one parameter row by its own ID.
	 */
	private void delete(Connection con, CTParam ctAdder) throws SQLException {
		String methodName = "delete";
		PreparedStatement pstmt = null;
		logger.info(methodName);
		
		logger.debug("stmt = " + m_sDELbyID);
		pstmt = con.prepareStatement(m_sDELbyID);
		pstmt.setLong(1, ctAdder.getId());
		int rows = pstmt.executeUpdate();
		logger.debug("delete rows="+rows+", id="+ctAdder.getId());
		pstmt.close();
	}

	/**
	 * Removes every parameter row of one ERF within the caller's transaction. An ERF with no rows
	 * deletes 0 rows without error.
	 */
	public void delete(Connection con, long erfId) throws SQLException {
		String methodName = "delete";
		PreparedStatement pstmt = null;
		logger.info(methodName);
		
		logger.debug("stmt = " + m_sDELbyErfID);
		pstmt = con.prepareStatement(m_sDELbyErfID);
		pstmt.setLong(1, erfId);
		int rows = pstmt.executeUpdate();
		logger.debug("delete rows="+rows+", erfid="+erfId);
		pstmt.close();
	}
	
	/**
	 * The entry's id must already be set, normally by checkAndSetDBIds. Otherwise the ID column
	 * gets whatever getId returns.
	 */
	private void insert(Connection con, long erfId, CTParam ctAdder, int sortNb) throws Exception {
		String methodName = "insert";
		PreparedStatement pstmt = null;
		logger.info(methodName);
		
		logger.debug("stmt = " + m_sINS);
		pstmt = con.prepareStatement(m_sINS);
		pstmt.setLong(1, ctAdder.getId());		
		pstmt.setLong(2, erfId);
		pstmt.setString(3, ctAdder.getParamName());
		pstmt.setDouble(4, ctAdder.getParamMinValue());
		pstmt.setDouble(5, ctAdder.getSingleValue());
		pstmt.setDouble(6, ctAdder.getActualValue());
		// The boolean is stored as 1 or 0.
		pstmt.setInt(7, ctAdder.isEditable() ? 1 : 0);
		pstmt.setLong(8, ctAdder.getDefid());
		pstmt.setString(9, ctAdder.getAutoCalc());
		pstmt.setInt(10, sortNb);
		pstmt.setInt(11, ctAdder.getCount());
		
		int rows = pstmt.executeUpdate();
		pstmt.close();
		logger.debug("insert rows="+rows);
		
	}
	
	/**
	 * Stores the fetched value on the entry and also returns it. If the query returns no row, the
	 * id stays -1 and the entry is not changed. If execute reports no result set, it throws.
	 */
	private long selectNextID(Connection con, CTParam ctAdder) throws SQLException, Exception {
		
		PreparedStatement pstmt = con.prepareStatement(m_sSELNextID);
		long id = -1;
		ResultSet rs = null;
		if (pstmt.execute()){
            rs = pstmt.getResultSet();
            if (rs.next()) {
            	id = rs.getLong(1);
            	ctAdder.setId(id);
            }
			rs.close();
			pstmt.close();
			return id;
        }	
		pstmt.close();
		throw new Exception("Getting ID of inserted CT Adder failed!");
	}
	
	/**
	 * Changes the given list in place and returns the same object. Only used entries without a row
	 * get ids, so existing ids are never replaced.
	 */
	public CTParamList checkAndSetDBIds(CTParamList ctParamList) throws Exception {
		String methodName = "checkAndSetDBIds";
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			logger.info(methodName);
			logger.debug("stmt = " + m_sSELNextID);
			con = m_conPool.dequeueConnection();						
			for (CTParam ctParam:ctParamList) {
				if (ctParam.isUsed() && !ctParam.existInDB()) {
					long id = selectNextID(con, ctParam);
					ctParam.setId(id);
					logger.debug("new ctParam DB Id = "+id);
				}
			}			
		} catch (Exception e) {
			logger.error(methodName+", problem while selecting DB Ids for New CycleTime parameter.", e);
			throw new Exception("Error in getting CycleTime parameter DB Ids");
		} finally {
			// pstmt and rs stay null here, so this only returns the connection, without commit.
			close(methodName, con, pstmt, rs, false);
		}
		logger.debug("ctParamList = " + ctParamList);
		return ctParamList;
	}
	
	/**
	 * The definition and own-row queries each take their own pooled connection rather than the one
	 * passed in.
	 */
	public CTParamList loadAll(Connection con, int iErfId) throws Exception {
		
		List<CTDefParam> ctDefList = loadDef();
		List<CTParam> ctList = loadOwn(iErfId);
		
		CTParamList ctMerged = new CTParamList(ctList);
		ctMerged.merge(ctDefList);
		
		return ctMerged;
	}

	public void replace(int erfId, CTParamList newAdders) throws Exception {
		String methodName = "replace";
		double calculateSum = 0;
		Connection con = null;
		// Runs before the try, so a failure here propagates as is, before any connection for
		// saving is taken.
		checkAndSetDBIds(newAdders);
		try {
			logger.info(methodName);
			con = m_conPool.dequeueConnection();
			saveWorkParamList(con,erfId,newAdders);
			
		} catch (Exception e) {
			logger.error(methodName+", problem while replacing CycleTime parameters for erfId:"+erfId, e);
			// On any failure the connection goes back without commit, so none of this call's
			// inserts, updates or deletes are committed.
			m_conPool.queueConnection(con, false);
			throw new Exception("Error in replacing CycleTime parameter list");
		}
		// Commit happens only here, once every row and the sum have been written.
		m_conPool.queueConnection(con, true);
		logger.debug("replaced CycleTime paramater list for erfId:"+erfId);
		
	}
	
	
}
