/*
 * Reads and writes rows of ERF_SPEC_SPECSYSTEM, which tie an ERF id to a spec id, a spec revision
 * and an optional BRMS process instance id, using SQL strings held in static fields. Public
 * methods without a Connection argument take one from m_conPool, delegate to the Connection-taking
 * overloads and hand it back in a finally block, passing false after reads. Writes go through
 * save(Connection,...): it clears the ERF's own row, lets ErfSqlSpecData reset another ERF that
 * shares the spec id, deletes clashing spec/revision rows and inserts the new row. Readers map SQL
 * NULL SPECID and SPECREV to empty strings and keep a NULL process instance id as null.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSpecSystemData extends ErfSqlData

{
	/**
	 * Filters by ERF_ID only; get(Connection,long,...) keeps the last row returned if several
	 * match.
	 */
	private static String m_sSEL = "SELECT ERF_ID, SPECID, SPECREV, BRMS_PI_ID FROM ERF_SPEC_SPECSYSTEM WHERE ERF_ID = ? ";
	/**
	 * ORDER BY SPECREV DESC puts the highest revision first, and getLatestPIForERF reads only that
	 * first row.
	 */
	private static String m_sSEL_PER_SPECID_WITHLATEST_PI = "SELECT ERF_ID, SPECID, SPECREV, BRMS_PI_ID FROM ERF_SPEC_SPECSYSTEM WHERE SPECID = ?  AND BRMS_PI_ID is not null ORDER BY SPECREV DESC";
	/**
	 * Rows come grouped by SPECID with revisions descending within each group, and getAllHavingPI
	 * keeps that order in its list.
	 */
	private static String m_sSEL_ALL_HAVING_PI = "SELECT ERF_ID, SPECID, SPECREV, BRMS_PI_ID FROM ERF_SPEC_SPECSYSTEM WHERE BRMS_PI_ID is not null ORDER BY SPECID,SPECREV DESC";
	/**
	 * Base query for lookups by spec id, joined to ERF_SPEC to restrict rows to one owning_app.
	 * Parameters are owning_app, then SPECID, and one of the fragments below is always appended;
	 * two of them bind SPECREV or ERF_ID as the third parameter.
	 */
	private static String m_sSEL_PER_SPECID = "SELECT ess.ERF_ID, ess.SPECID, ess.SPECREV, ess.BRMS_PI_ID " +
			" FROM ERF_SPEC_SPECSYSTEM ess JOIN ERF_SPEC es ON ess.erf_id = es.erf_id " +
			" WHERE (es.owning_app = ? AND (ess.SPECID = ?)) ";
	/**
	 * Appended only when a non-empty revision is given; otherwise the ORDER BY fragment is
	 * appended instead.
	 */
	private static String m_ANDSPECREV = " AND (ess.SPECREV = ?)";
	/**
	 * Used by getOther to leave out the ERF being saved.
	 */
	private static String m_ANDNOTERFID = " AND NOT (ess.ERF_ID = ?)";
	private static String m_ORDER_BYSPECREV_DESC = " ORDER BY ess.SPECREV DESC";
	private static String m_sINS = "INSERT INTO ERF_SPEC_SPECSYSTEM (ERF_ID , SPECID , SPECREV, BRMS_PI_ID ) VALUES ( ?, ?, ?, ? )";
	private static String m_sUPD = "UPDATE ERF_SPEC_SPECSYSTEM set SPECID=?, SPECREV=?, BRMS_PI_ID=? where ERF_ID=?";
	private static String m_sDEL = "DELETE FROM ERF_SPEC_SPECSYSTEM WHERE ERF_ID =  ? ";		
	/**
	 * When specrev is bound to null, SPECREV = NULL is never true in SQL, so only rows with a NULL
	 * SPECREV are removed. With "2" bound, both rows at revision 2 and rows with no revision are
	 * removed.
	 */
	private static String m_sDELWITHSPECIDREV = "DELETE FROM ERF_SPEC_SPECSYSTEM WHERE SPECID= ? AND (SPECREV=? OR SPECREV IS NULL)";
	private static String m_sDELWITHSPECID = "DELETE FROM ERF_SPEC_SPECSYSTEM WHERE SPECID= ?";

    private Logger logger = LoggerFactory.getLogger(ErfSqlSpecSystemData.class);


    public ErfSqlSpecSystemData(IErfConnectionPool conPool)
    {
        super(conPool);
    }

    /**
     * Methods that take a Connection argument don't use m_conPool, so they work on an instance
     * made here.
     */
    public ErfSqlSpecSystemData()
    {
    }

    /**
     * Runs every step on the caller's connection and neither commits it nor returns it, so the
     * caller owns the transaction. The order is: remove this ERF's row, reset another ERF with the
     * same spec id, remove rows clashing on spec id and revision, then insert.
     */
    public void save(Connection con,
                     int erfid,
                     SerializableSpecSystem ss)
            throws Exception
    {
        logger.info("save");
        // Deleting first keeps ERF_ID to one row even when the spec id changes. It also clears the
        // row when ss carries no spec id.
        del(con, erfid);
        // getOther matches on spec id alone, not revision. It runs before the spec/revision delete
        // below, so a row that delete removes can still be found. Example: saving ERF 7 with spec
        // "A" while ERF 3 holds "A" returns 3, and ERF 3 is reset.
        if (ss != null && ss.getSPECID() != null && ss.getSPECREV() != null)
        {
        	int otherErfid = getOther(con, ss.getSPECID(), erfid);
        	if(otherErfid> -1)
        		new ErfSqlSpecData().resetMainPDSV(con, otherErfid);
        }
        // This branch needs only a non-empty spec id, so a null revision is inserted as NULL. A
        // spec id of "" skips the insert, although the check above may already have reset another
        // ERF.
        if (ss != null && StringUtils.isNotEmpty(ss.getSPECID()))
        {
        	del(con, ss.getSPECID(), ss.getSPECREV());
            ins(con, erfid, ss);
            // Writes the id back so the caller's object matches the stored row.
            ss.setErfid(erfid);
        }
        else
            logger.warn("save nothing, specid is null");

    }

    /**
     * Binds parameters in the column order of m_sINS. A null process instance id is bound as SQL
     * NULL through setString, because unboxing a null Long for setLong would throw a
     * NullPointerException.
     */
    private void ins(Connection con, int erfid, SerializableSpecSystem ss) throws Exception
    {
        PreparedStatement pstmt = null;
        try
        {
            pstmt = con.prepareStatement(m_sINS);
            logger.debug("stmt = " + m_sINS + " " + pstmt );
            logger.debug("erfid = " + erfid +
                ", specid = " + ss.getSPECID() +
                ", specrev = " + ss.getSPECREV() +
                ", pi = " + ss.getProcessInstanceId());
            pstmt.setInt(1, erfid);
            pstmt.setString(2, ss.getSPECID());
            pstmt.setString(3, ss.getSPECREV());
            if(ss.getProcessInstanceId() != null){
            	pstmt.setLong(4, ss.getProcessInstanceId());
            }else{
            	pstmt.setString(4, null);
            }
            int cnt = pstmt.executeUpdate();
            // An insert affecting no rows is only logged, and the method still returns normally.
            if (cnt == 0)
            	logger.error("save resultInsert==0");
            logger.debug("executed, rowcount=" + cnt + " " + pstmt );
        }
        catch (SQLException e)
        {
            logger.error("ins", e);
            // The SQLException is logged here; the thrown Exception does not carry it as its
            // cause.
            throw new Exception("Problem in saving specid for erfid.");
        }
        finally
        {
            DBUtils.closeQuietly(pstmt);
        }
    }

    /**
     * ERF_ID is bound last because it is the WHERE parameter of m_sUPD. When no row has this ERF
     * id, nothing is added and the case is only logged. Unlike ins, the SQLException is kept as
     * the cause.
     */
    private void updErfId(Connection con, int erfid, String specid, String specrev, Long processinstanceid) throws Exception
    {
        PreparedStatement pstmt = null;
        try
        {
            pstmt = con.prepareStatement(m_sUPD);
            logger.debug("stmt = " + m_sUPD + " " + pstmt );
            logger.debug("erfid = " + erfid +
                ", specid = " + specid +
                ", specrev = " + specrev +
                ", pi = " + processinstanceid);
            pstmt.setString(1, specid);
            pstmt.setString(2, specrev);
            if(processinstanceid != null){
            	pstmt.setLong(3, processinstanceid);
            }else{
            	pstmt.setString(3, null);
            }
            pstmt.setInt(4, erfid);
            int cnt = pstmt.executeUpdate();
            if (cnt == 0)
            	logger.error("save resultUpdate==0");
            logger.debug("executed, rowcount=" + cnt + " " + pstmt );
        }
        catch (SQLException e)
        {
            throw new Exception("Problem in updating specid for erfid.", e);
        }
        finally
        {
            DBUtils.closeQuietly(pstmt);
        }
    }

    /**
     * Uses ss.getErfid() as the ERF id, so it must be set beforehand. saved becomes true only
     * after save(con,...) returns, and the pool receives that flag. A failure while handing the
     * connection back replaces any exception already thrown from the try.
     */
    public void save(SerializableSpecSystem ss)
            throws Exception
    {
	    Connection con = null;
	    boolean saved = false;
	    try
	    {
		    con = m_conPool.dequeueConnection();
	        save(con, ss.getErfid(), ss);
	        saved = true;
	    }
		catch (Exception exp)
		{
            throw new Exception("save, Problem in saving SpecID-Values.", exp);
		}
		finally
		{
			try
			{
				m_conPool.queueConnection(con, saved);
			}
			catch (Exception e)
			{
                logger.error("save, commit", e);
                throw new Exception("Problem in saving SpecID-Values.");
			}
		}
    }

    /**
     * There is no delete or clash handling here: only the row with ss's ERF id is changed. Unlike
     * save, the flag handed to the pool is fixed at true.
     */
    public void update(SerializableSpecSystem ss)
            throws Exception
    {
	    Connection con = null;
	    try
	    {
		    con = m_conPool.dequeueConnection();
	        updErfId(con, ss.getErfid(), ss.getSPECID(), ss.getSPECREV(), ss.getProcessInstanceId());
	    }
		catch (Exception exp)
		{
            throw new Exception("update, Problem in updating SpecID-Values.", exp);
		}
		finally
		{
			try
			{
				m_conPool.queueConnection(con, true);
			}
			catch (Exception e)
			{
                logger.error("update, commit", e);
                throw new Exception("Problem in updating SpecID-Values.");
			}
		}
    }


	/**
	 * Removes every row for the spec id, whatever its revision or ERF. SQLException propagates
	 * unchanged; del(String) turns it into a message.
	 */
	public void del(Connection con, String specid)
    		throws SQLException
    {
        PreparedStatement pstmt = null;
        try
        {
            pstmt = con.prepareStatement(m_sDELWITHSPECID);
            logger.debug("stmt = " + m_sDELWITHSPECID + "1 = " + specid + " " + pstmt );
            pstmt.setString(1, specid);
            int cnt = pstmt.executeUpdate();
            logger.debug("executed, rowcount=" + cnt + " " + pstmt );
        }
        finally
        {
            DBUtils.closeQuietly(pstmt);
        }
    }

    /**
     * After logging, wraps an SQLException in a plain Exception without keeping the cause.
     */
    public void del(Connection con, int erfid) throws Exception
    {
        PreparedStatement pstmt = null;
        try
        {
            pstmt = con.prepareStatement(m_sDEL);
            logger.debug("stmt = " + m_sDEL + ", 1 = " + erfid + " " + pstmt );
            pstmt.setInt(1, erfid);
            int cnt = pstmt.executeUpdate();
            logger.debug("executed, rowcount=" + cnt + " " + pstmt );
        }
        catch (SQLException e)
        {
            logger.error("ins", e);
            throw new Exception("Problem in deleting specid for erfid.");
        }
        finally
        {
            DBUtils.closeQuietly(pstmt);
        }
    }

    private void del(Connection con, String specid, String specrev) throws Exception
    {
        PreparedStatement pstmt = null;
        try
        {
            pstmt = con.prepareStatement(m_sDELWITHSPECIDREV);
            logger.debug("stmt = " + m_sDELWITHSPECIDREV + ", 1 = " + specid + ", 2=" + specrev  + " " + pstmt );
            pstmt.setString(1, specid);
            // setString with null is how a missing revision reaches the SPECREV IS NULL branch of
            // the query.
            pstmt.setString(2, specrev);
            int cnt = pstmt.executeUpdate();
            logger.debug("executed, rowcount=" + cnt + " " + pstmt );
        }
        catch (SQLException e)
        {
            logger.error("del", e);
            throw new Exception("Problem in deleting specidrev " + specid + ", " + specrev);
        }
        finally
        {
            DBUtils.closeQuietly(pstmt);
        }
    }

    public void del(SerializableSpecSystem ss)
            throws Exception
    {
        logger.info("del");
        Connection con = null;
        // err is never assigned, so the connection is always returned with true. The return runs
        // in a finally block, so it also happens when the delete throws.
        ErfError err = null;
        try
        {
        	con = m_conPool.dequeueConnection();
        	del(con, ss.getErfid());
        }
        catch (Exception exp)
        {
            logger.error("save, Problem in deleting SpecId-Values.", exp);
            // The caught exception is kept as the cause of the one rethrown.
            throw new Exception(exp);
        }
        finally
        {
            try
            {
                m_conPool.queueConnection(con, (err == null));
            }
            catch (Exception e)
            {
                logger.error("del, commit", e);
                throw new Exception("Problem in deleting SpecId-Values.");
            }
        }
    }

    /**
     * Returns null on success or an error message instead of throwing. err also decides the flag
     * given to the pool, so a failed delete hands false. A failure while handing the connection
     * back also yields the message.
     */
    public String del(String specid)
    {
        logger.info("del specid=" + specid);
        Connection con = null;
        String err = null;
        try
        {
	        con = m_conPool.dequeueConnection();
	        del(con, specid);
        }
        catch (SQLException exp)
        {
            logger.error("save, Problem in deleting SpecId-Values.", exp);
            err = "Problem in deleting SpecId-Values.";
        }
        finally
        {
            try
            {
                m_conPool.queueConnection(con, (err == null));
            }
            catch (Exception e)
            {
            	err = "Problem in deleting SpecId-Values.";
            	logger.error("del, commit", e);
            }
        }
        return err;
    }

    /**
     * The returned object is never null. When no row matches or a failure occurs, it is the fresh,
     * unfilled one.
     */
    public SerializableSpecSystem get(long erfid)
    {
        logger.info("get erfid=" + erfid);
        SerializableSpecSystem ss = new SerializableSpecSystem();
        Connection con = null;
	    try
	    {
	        con = m_conPool.dequeueConnection();
	        get(con, erfid, ss);
	    }
	    catch (Exception e)
	    {
	        logger.error("get/closing stuff", e);
	    }
	    finally
	    {
	        try
	        {
	            // Reads hand false to the pool, unlike save and update.
	            m_conPool.queueConnection(con, false);
	        }
	        catch (SQLException e)
	        {
	            logger.error("queueConnection", e);
	        }
	    }
        return ss;
    }

    /**
     * Delegates to the four-argument get and ignores its boolean result. An empty or null revision
     * picks the highest revision for the spec id.
     */
    public SerializableSpecSystem get(String specid, String specrev)
    {
        SerializableSpecSystem ss = new SerializableSpecSystem();
        Connection con = null;
	    try
	    {
	        con = m_conPool.dequeueConnection();
	        get(con, specid, specrev, ss);
	    }
	    catch (SQLException e)
	    {
	        logger.error("get/closing stuff", e);
	    }
	    finally
	    {
	        try
	        {
	            m_conPool.queueConnection(con, false);
	        }
	        catch (SQLException e)
	        {
	            logger.error("queueConnection", e);
	        }
	    }
        return ss;
    }
    
    /**
     * Returns null when the connection or query fails, but an empty object when no row with a
     * process instance exists.
     */
    public SerializableSpecSystem getLatestPIForERF(String specid)
    {
    	SerializableSpecSystem ss = null;
        Connection con = null;
	    try
	    {
	        con = m_conPool.dequeueConnection();
	        ss = getLatestPIForERF(con, specid);
	    }
	    catch (SQLException e)
	    {
	        logger.error("get/closing stuff", e);
	    }
	    catch (Exception e)
	    {
	        logger.error("get/closing stuff", e);
	    }
	    finally
	    {
	        try
	        {
	            m_conPool.queueConnection(con, false);
	        }
	        catch (SQLException e)
	        {
	            logger.error("queueConnection", e);
	        }
	    }
        return ss;
    }

    /**
     * Builds one new object per row, in query order. Any failure, including one during mapping,
     * becomes a plain Exception after logging.
     */
    protected List<SerializableSpecSystem> getAllHavingPI(Connection con) throws Exception
    {
        logger.info("getAllHavingPI con = " + con);
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        List<SerializableSpecSystem> result = new ArrayList<SerializableSpecSystem>();
        try
        {
            pstmt = con.prepareStatement(m_sSEL_ALL_HAVING_PI);
            logger.debug("stmt = " + m_sSEL_ALL_HAVING_PI );
            rs = pstmt.executeQuery();
            while (rs.next())
            {
            	SerializableSpecSystem x = new SerializableSpecSystem();
            	x.setErfid(rs.getInt(1));
            	x.setSPECID(rs.getString(2)==null?"":rs.getString(2));
            	x.setSPECREV(rs.getString(3)==null?"":rs.getString(3));
            	// getString is checked first because JDBC getLong returns 0 for SQL NULL, which
            	// would turn a missing process instance into 0.
            	x.setProcessInstanceId(rs.getString(4)==null?null:rs.getLong(4));
                result.add(x);
            }
        }
        catch(Exception ex)
        {
            logger.error("getAllHavingPI", ex);
            throw new Exception("Error in getting all erfs with an processinstance.");
        }
        finally
        {
            DBUtils.closeQuietly(rs);
            DBUtils.closeQuietly(pstmt);
        }
        logger.debug("getAllHavingPI result.size  = " + result.size());
        return result;
    }
    
    /**
     * Returns null, not an empty list, when anything fails.
     */
    public List<SerializableSpecSystem> getAllHavingPI()
    {
        List<SerializableSpecSystem> result = null;
        Connection con = null;
	    try
	    {
	        con = m_conPool.dequeueConnection();
	        result = getAllHavingPI(con);
	    }
	    catch (Exception e)
	    {
	        logger.error("get/closing stuff", e);
	    }
	    finally
	    {
	        try
	        {
	            m_conPool.queueConnection(con, false);
	        }
	        catch (SQLException e)
	        {
	            logger.error("queueConnection", e);
	        }
	    }
        return result;
    }


    /**
     * Searches owning_app 1 for rows with this spec id but a different ERF id. The loop keeps
     * overwriting result, so with several matches the last row returned wins. With no match it
     * stays -1, which save treats as nothing to reset. Exceptions propagate after the result set
     * and statement are closed.
     */
    public int getOther(Connection con, String specid, int withoutErfid)
			throws Exception
    {
        logger.info("get withoutErfid = " + withoutErfid);
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        
        String query = m_sSEL_PER_SPECID + m_ANDNOTERFID;
        int owningApp = 1;
        logger.debug("query = " + query + ": owning_app=" + owningApp + ", specid=" + specid + ", withoutErfid=" + withoutErfid);
        try
        {
        		pstmt = con.prepareStatement(query);
                pstmt.setInt(1, owningApp);
                pstmt.setString(2, specid);
                pstmt.setInt(3, withoutErfid);
                
                rs = pstmt.executeQuery();
	        int result = -1;
	        while (rs.next())
	            result = rs.getInt(1);
	        logger.info("getOther erfid  = " + result);
	        return result;
        }
        finally
        {
            DBUtils.closeQuietly(rs);
            DBUtils.closeQuietly(pstmt);
        }
    }
    
    /**
     * Fills the caller's object in place; if no row matches, the object is left as it was.
     */
    public void get(Connection con, long erfid, SerializableSpecSystem result)
			throws Exception
    {
        logger.info("get id = " + erfid);
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try
        {
            pstmt = con.prepareStatement(m_sSEL);
            logger.debug("stmt = " + m_sSEL + ", 1 = " + erfid );
            pstmt.setLong(1, erfid);
            rs = pstmt.executeQuery();
            while (rs.next())
            {
            	result.setErfid(rs.getInt(1));
            	result.setSPECID(rs.getString(2)==null?"":rs.getString(2));
            	result.setSPECREV(rs.getString(3)==null?"":rs.getString(3));
            	result.setProcessInstanceId(rs.getString(4)==null?null:rs.getLong(4));
            }
        }
        catch(Exception ex)
        {
            logger.error("get", ex);
            throw new Exception("Error in getting specidrev data occured.");
        }
        finally
        {
            DBUtils.closeQuietly(rs);
            DBUtils.closeQuietly(pstmt);
        }
        logger.debug("get result  = " + result);
    }
    
    /**
     * Only rows with a process instance are considered, and only the first row, the highest
     * SPECREV, is read. Example: revision "3" without a PI and revision "2" with a PI give the
     * revision "2" row. With no match, the fresh empty object is returned.
     */
    protected SerializableSpecSystem getLatestPIForERF(Connection con, String specid)
			throws Exception
    {
        logger.info("getLatestPIForERF specid = " + specid);
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        SerializableSpecSystem result = new SerializableSpecSystem();
        try{
            pstmt = con.prepareStatement(m_sSEL_PER_SPECID_WITHLATEST_PI);
            logger.debug("stmt = " + m_sSEL_PER_SPECID_WITHLATEST_PI + ", 1 = " + specid );
            pstmt.setString(1, specid);
            rs = pstmt.executeQuery();
            if(rs.next()){
            	result.setErfid(rs.getInt(1));
            	result.setSPECID(rs.getString(2)==null?"":rs.getString(2));
            	result.setSPECREV(rs.getString(3)==null?"":rs.getString(3));
            	result.setProcessInstanceId(rs.getString(4)==null?null:rs.getLong(4));
            }
        }
        catch(Exception ex){
            logger.error("getLatestPIForERF", ex);
            throw new Exception("Error in getting specidrev data occured.");
        }
        finally{
            DBUtils.closeQuietly(rs);
            DBUtils.closeQuietly(pstmt);
        }
        logger.debug("getLatestPIForERF result  = " + result);
        return result;
    }

    /**
     * Returns true only when a row was read; errors are logged and reported as false. A null or
     * empty specrev selects the ORDER BY variant with two parameters, so the first row has the
     * highest revision. Otherwise the revision must match exactly and three parameters are bound.
     */
    public boolean get(Connection con, String specid, String specrev, SerializableSpecSystem result)
            throws SQLException
    {
        logger.info("get specid=" + specid + ", specrev=" + specrev);
        ResultSet rs = null;
        PreparedStatement p = null;
        boolean success = false;
        String myQuery = m_sSEL_PER_SPECID;
        if ((specrev != null) && (specrev.length() > 0))
        	myQuery += m_ANDSPECREV;
        else
        	myQuery += m_ORDER_BYSPECREV_DESC;
        try
        {
        	p = con.prepareStatement(myQuery);
            int owningApp = 1;
            logger.debug("query = " + m_sSEL_PER_SPECID + ": owning_app=" + owningApp + ", specid=" + specid + ", specrev=" + specrev);
            p.setInt(1, owningApp);
            p.setString(2, specid);
            // The third placeholder exists only in the SPECREV variant, so it must be bound under
            // the same condition used to build the query.
            if ((specrev != null) && (specrev.length() > 0))
            	p.setString(3, specrev);
            
	        rs = p.executeQuery();
	        if (rs.next())
	        {
	        	result.setErfid(rs.getInt(1));
            	result.setSPECID(rs.getString(2)==null?"":rs.getString(2));
            	result.setSPECREV(rs.getString(3)==null?"":rs.getString(3));
            	result.setProcessInstanceId(rs.getString(4)==null?null:rs.getLong(4));
            	success = true;
	        }
        }
        catch (Exception ex)
        {
            logger.error("get", ex);
        }
        finally
        {
            DBUtils.closeQuietly(rs);
            DBUtils.closeQuietly(p);
        }
        logger.debug("get result  = " + result);
        return success;
    }

    /**
     * Returns 0 when nothing is found or an SQLException occurs, not the -1 that getOther uses.
     */
    public int getErfId(String specid, String specrev)
    {
    	Connection con = null;
        int erfid=0;
	    try
	    {
	        con = m_conPool.dequeueConnection();
	        erfid = getErfId(con, specid, specrev);
	    }
	    catch (SQLException e)
	    {
	        logger.error("get/closing stuff", e);
	    }
	    finally
	    {
            try
            {
                m_conPool.queueConnection(con, false);
            }
            catch (Exception e)
            {
                logger.error("get/closing stuff", e);
            }
	    }
	    return erfid;
    }

    /**
     * Chooses the query the same way as get(Connection,String,String,...). specrev must be
     * non-null because its length is read outside the try. Errors inside the try are logged and
     * give 0.
     */
    public int getErfId(Connection con, String specid, String specrev) throws SQLException
    {
    	logger.info("getErfId specid=" + specid + ", specrev=" + specrev);
		ResultSet rs = null;
		PreparedStatement p = null;
		int erfId = 0;
		String myQuery = m_sSEL_PER_SPECID;
        if (specrev.length() > 0)
        	myQuery += m_ANDSPECREV;
        else
        	myQuery += m_ORDER_BYSPECREV_DESC;
		try
		{
			int owningApp = 1;
			p = con.prepareStatement(myQuery);
			logger.debug("query = " + m_sSEL_PER_SPECID + ": owning_app=" + owningApp + ", specid=" + specid + ", specrev=" + specrev);
			p.setInt(1, owningApp);
			p.setString(2, specid);
        	if (specrev.length() > 0)
        		p.setString(3, specrev);

			rs = p.executeQuery();
			if (rs.next())
				erfId = rs.getInt(1);
		}
		catch (Exception ex)
		{
			logger.error("getErfId", ex);
		}
		finally
		{
			DBUtils.closeQuietly(rs);
			DBUtils.closeQuietly(p);
		}
        logger.debug("getErfId result  = " + erfId);
		return erfId;
	}

}
