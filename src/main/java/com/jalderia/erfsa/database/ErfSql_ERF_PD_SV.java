/*
 * Persists one ERF_PD_SV row for every PD of every split-merge lot in a setup, keyed by spec id
 * and revision, and deletes such rows either by spec or by spec and revision. Public methods take
 * a connection from the inherited pool and hand it back in a finally block together with a success
 * flag. save runs its delete and all inserts on the one connection it dequeued, through private
 * overloads that neither fetch nor return a connection.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_PD_SV extends ErfSqlData {
	private static String m_sDEL_SPECID = "delete from ERF_PD_SV where SPECID=?";
	private static String m_sDEL_SPECIDREV = "delete from ERF_PD_SV where SPECID=? AND SPECREV=?";
	private static String m_sINS = "insert into ERF_PD_SV(SPECID,SPECREV,MAINPD_SV,PD_ID, OPERID_SV, PD_SV, RECIPE_SV) values(?,?,?,?,?,?,?)";
	

	private Logger logger = LoggerFactory.getLogger(ErfSql_ERF_PD_SV.class);

	public ErfSql_ERF_PD_SV(IErfConnectionPool conPool) {
		super(conPool);
	}
	
	/**
	 * Delete records in erf_pd_sv for spec
	 * 
	 * @param specid
	 * @throws Exception
	 */
	public void del(String specid) throws Exception {
		PreparedStatement pstmt = null;	
		Connection con = null;
		boolean success=false;
		try {
			// With no revision in the WHERE clause, rows of every revision of this spec id are
			// removed.
			con = m_conPool.dequeueConnection();
			pstmt = con.prepareStatement(m_sDEL_SPECID);
			pstmt.setString(1,specid);
			logger.debug("query = "+m_sDEL_SPECID+", 1="+specid);
			int result = pstmt.executeUpdate();
			logger.info("del result="+result);
			// Set only after the update succeeds, so a failed delete returns the connection to the
			// pool with success false.
			success=true;
		} catch (SQLException se) {
			logger.error("del", se);
			throw new Exception("Problem in deleting record for " + specid);
		} finally  {
			if (pstmt != null) { pstmt.close(); }
			if (con != null) { m_conPool.queueConnection(con, success); }
		}
	}
	/**
	 * Delete records in erf_pd_sv for spec and revision
	 * 
	 * @param specid
	 * @param specrev
	 * @throws Exception
	 */
	public void del(String specid, String specrev) throws Exception {
		PreparedStatement pstmt = null;	
		Connection con = null;
		boolean success=false;
		try {
			con = m_conPool.dequeueConnection();
			pstmt = con.prepareStatement(m_sDEL_SPECIDREV);
			pstmt.setString(1,specid);
			pstmt.setString(2,specrev);
			logger.debug("query = "+m_sDEL_SPECIDREV+", 1="+specid+", 2="+specrev);
			int result = pstmt.executeUpdate();
			logger.info("del result="+result);
			success=true;
		} catch (SQLException se) {
			logger.error("del", se);
			throw new Exception("Problem in deleting record for " + specid + ", " + specrev);
		} finally  {
			if (pstmt != null) { pstmt.close(); }
			if (con != null) { m_conPool.queueConnection(con, success); }
		}
	}
	
	/**
	 * Delete records in erf_pd_sv for spec and revision, using the given connection
	 * 
	 * @param specid
	 * @param specrev
	 * @throws Exception
	 */
	private void del(Connection con, String specid, String specrev) throws Exception {
		// Works on the caller's connection and leaves it open, so save can run this delete and the
		// inserts after it on one connection; the caller must return it to the pool.
		PreparedStatement pstmt = null;	
		try {
			pstmt = con.prepareStatement(m_sDEL_SPECIDREV);
			pstmt.setString(1,specid);
			pstmt.setString(2,specrev);
			logger.debug("query = "+m_sDEL_SPECIDREV+", 1="+specid+", 2="+specrev);
			int result = pstmt.executeUpdate();
			logger.info("del result="+result);
		} catch (SQLException se) {
			logger.error("del", se);
			throw new Exception("Problem in deleting record for " + specid + ", " + specrev);
		} finally  {
			if (pstmt != null) { pstmt.close(); }
		}
	}
	
	/**
	 * Save branchroute-infos for spec
	 * 
	 * @param specid, specrev
	 * @throws Exception
	 */
	public void save( String specid, String specrev, SerializableSiViewSetup svsetup ) throws Exception { 
		
		Connection con=null;
		boolean success=false;
		
		try {
			// get connection from pool
			con = m_conPool.dequeueConnection();
			// delete all records for spec, in case the setup is save again
			del(con, specid, specrev);
			// save branchroute-infos
			SplitMergeLotList.SplitMergeLotEnumeration enu = svsetup.getPDListMgr().getErfAreas().elementsSplitMergeLotAll();
			// Each split-merge lot contributes its PD list, written with that list's main PD name
			// in the branch route column.
			while( enu.hasMoreElements() ) {
				SplitMergeLot sml = enu.nextElement();
				insert( con, specid, specrev, sml.getPDList().getNameMainPD_SV(), sml.getPDList());
			}
			success=true;
		} catch (Exception e) {
			// Exceptions propagate unchanged; success stays false, so the finally block returns
			// the connection flagged as failed.
			throw e;
		} finally {
			try {
				// An SQLException while returning the connection is only logged, so it cannot
				// replace an exception thrown from the try block.
				if( con!= null ) { m_conPool.queueConnection(con, success); }
			} catch (SQLException e) {
				logger.error("insert,closing stuff", e);
			}
		}
	
	}	
	
	/**
	 * Insert one record per PD of the given branchroute
	 * 
	 * @throws Exception
	 */
	private void insert(Connection con, String specid, String specrev, String branchroutename, PDList pdlist) throws Exception {
		PreparedStatement pstmt = null;
		try {
			// Parameters 1 to 3 are bound once and stay set for every executeUpdate in the loop;
			// only 4 to 7 change per PD.
			pstmt = con.prepareStatement(m_sINS);
			pstmt.setString(1,specid);
			pstmt.setString(2,specrev);
			pstmt.setString(3,branchroutename);
			// One row per PD at indices 0 to getPDSize()-1; with a size of 0 the statement is
			// prepared but nothing is inserted.
			for( int i=0; i<pdlist.getPDSize(); i++) {
				PD pd=pdlist.getPD(i);
				pstmt.setInt(4,pd.getID());
				pstmt.setString(5,pd.getOperId_SV());
				pstmt.setString(6,pd.getNamePD_SV());
				pstmt.setString(7,pd.getLogicalRecipeId_SV());
				logger.debug("query = "+m_sINS+", 1="+specid+", 2="+specrev+", 3="+branchroutename+", 6="+pd.getNamePD_SV());
				int result = pstmt.executeUpdate();
				logger.info("insert result="+result);
			}
		} catch (SQLException se) {
			logger.error("insert", se);
			throw new Exception("Problem in save branchroute-data for " + specid + ", "+specrev+", "+branchroutename);
		} finally  {
			if (pstmt != null) { pstmt.close(); }
		}
	}
	
}
