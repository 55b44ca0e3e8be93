/*
 * Stores and loads the ordered route/operation steps of an ERF in erf_route_seq, each row keyed by
 * route_seq_key. It drives the lot methods inherited from ErfSqlSpecLot for the lots under each
 * step. saveRouteOpList walks a RouteOpList, saving each step with its 1-based position as
 * seq_number, then deletes the steps queued for removal. saveRouteOp inserts or updates one step
 * and then applies that step's lot deletions and lot saves. getRouteOp rebuilds the steps in
 * seq_number order into a RouteOpsMgr, and delete removes every step of an ERF after the entities
 * under each key.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.bl.splitting.RouteOpList;
import com.jalderia.erfsa.bl.splitting.RouteOpsMgr;
import com.jalderia.erfsa.serializables.ErfError;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSpecRouteOps extends ErfSqlSpecLot
{
    /**
     * Columns 1, 8 and 9 are selected, but getRouteOp reads only columns 2 to 7.
     */
    private static String m_sROUTESEQ_SEL = "SELECT seq_number,route_seq_key,MAINPD,OPERID,PD,PDDESC,instructions,SPLT_ATMVIN,NO_SCRIPT from erf_route_seq WHERE erf_id=? order by seq_number asc";
    private static String m_sROUTESEQ_SELKURZ = "SELECT route_seq_key from erf_route_seq WHERE erf_id= ?";
    private static String m_sROUTESEQERFID_DEL = "DELETE FROM erf_route_seq WHERE erf_id=?";
    private static String m_sROUTESEQSEQKEY_DEL = "DELETE FROM erf_route_seq WHERE route_seq_key=?";
    private static String m_sROUTESEQ_INS = "INSERT INTO erf_route_seq (erf_id,seq_number,route_seq_key,MAINPD,OPERID,PD,PDDESC,instructions ) values(?,?,?,?,?,?,?,?)";
    private static String m_sROUTESEQ_UPD = " UPDATE erf_route_seq SET seq_number = ?, MAINPD = ?,PD = ?,PDDESC = ?,OPERID = ?,instructions = ? WHERE route_seq_key = ?";

    private Logger logger = LoggerFactory.getLogger(ErfSqlSpecRouteOps.class);

    public ErfSqlSpecRouteOps(IErfConnectionPool conPool)
    {
        super(conPool);
    }

    /**
     * Stops at the first error and returns it. Deletions run only after all saves succeed. For
     * example, three ops in the list are saved with seq_number 1, 2 and 3, since the position is
     * j+1.
     */
    protected ErfError saveRouteOpList(Connection con,int erfid,RouteOpList roopl) throws SQLException
    {
        ErfError err = null;
        for(int j =0; j<roopl.getRouteOpCount(); j++)
        {
            err = saveRouteOp(con,erfid,j+1,roopl.getRouteOp(j));
            if(err!=null)
              return err;
        }

        for(int j =0; j<roopl.getRoOpToDelCount(); j++)
        {
            err = delRouteOp(con,roopl.getRoOpToDel(j));
            if(err!=null)
              return err;
        }
        return null;
    }

    protected void getRouteOp(Connection con,int id, RouteOpsMgr mgr) throws Exception
    {        
        logger.info("getRouteOp");
        ResultSet rslt = null;
        PreparedStatement pstmt = null;        
        try
        {
          logger.debug("stmt = " + m_sROUTESEQ_SEL);
          logger.debug("1 = " + id);
          pstmt = con.prepareStatement(m_sROUTESEQ_SEL);
          pstmt.setInt(1, id);
          rslt = pstmt.executeQuery();
            
            while (rslt.next()) 
            {
            	// Column 3 (MAINPD) becomes selectedRoute, column 4 (OPERID) becomes operid, and
            	// column 5 (PD) becomes selectedOper, in the argument order the RouteOp
            	// constructor below expects.
            	int routeKey = rslt.getInt(2);            	
                String selectedRoute = rslt.getString(3);
                String operid = rslt.getString(4);
                String selectedOper = rslt.getString(5);                
                String description;
                try
                {
                    // A NULL PDDESC makes trim throw, so the description falls back to "N/A"
                    // instead of aborting the whole read.
                    description = rslt.getString(6).trim();
                }
                catch(Exception exp)
                {
                    description = "N/A";
                }
                String instructions;
                try
                {
                    instructions = rslt.getString(7);
                }
                catch(Exception exp)
                {
                    instructions = "N/A";
                }
                RouteOp context =new RouteOp(routeKey, selectedRoute, selectedOper, description, operid, instructions, mgr);
                // The step is added to mgr only when getLots, given the new context and its key,
                // returns true.
                if(getLots(con, context, routeKey))
                    mgr.addRouteOp(context);
            }
        }
         catch (Exception ex) 
        {
            logger.error("getRouteOp", ex);
            // Any failure, including one from getLots, is rethrown as a generic Exception; the
            // cause is only logged.
            throw new Exception("Error in getting rote-operation data.");
        }
        finally
        {                
            if (rslt != null)
                rslt.close();
                if (pstmt!= null)
                    pstmt.close();
        }        
    }

    /**
     * Returns null on success, or an ErfError naming the operation and route on any exception. The
     * step must hold its route_seq_key before the lot calls below run, because they are all passed
     * that key.
     */
    protected ErfError saveRouteOp(Connection con,int iErfId, int iSeq, RouteOp roop)  throws SQLException
    {
        logger.info("saveRouteOp");
        PreparedStatement pstmt = null;        
        boolean bChangedRecord;
        ErfError err = null;

        try
        {            
            bChangedRecord = false;
            // Both inner branches set bChangedRecord to true, so a new step always reaches the
            // INSERT. The flag is then reset and set again only if the INSERT wrote a row.
            if(roop.isNew())
            {
                if(roop.getRouteSeqKey()<=0)
                {
                    // no key yet, get a new one
                    roop.setRouteSeqKey(ErfSqlDataMgr.getInstance().getDBSpecErfIDprovider().getNewId(con, roop));
                    bChangedRecord = true;
                }
                else
                    bChangedRecord = true;
                if(bChangedRecord == true)
                {
                    bChangedRecord = false;
                    logger.debug("routeInsertQuery = " + m_sROUTESEQ_INS + ", 1 = " + iErfId + ", 2 = " + iSeq);
                    pstmt = con.prepareStatement(m_sROUTESEQ_INS);
                    pstmt.setInt(1, iErfId);
                    pstmt.setInt(2, iSeq);
                    pstmt.setInt(3, roop.getRouteSeqKey());
                    pstmt.setString(4, roop.getNameMainPD());
                    pstmt.setString(5, fixEscapeSequence(roop.getOperId()));
                    pstmt.setString(6, roop.getNamePD());
                    pstmt.setString(7, fixEscapeSequence(roop.getPDDesc()));
                    pstmt.setString(8, fixEscapeSequence(roop.getOperationInstruction()));

                    int resultInsert  = pstmt.executeUpdate();

                    if(resultInsert > 0)
                        bChangedRecord=true;
                    else
                        logger.error("saveRouteOp resultInsert==0");
                }
            }
            else
            {
                // An existing step is found by route_seq_key, not erf_id, and its seq_number is
                // rewritten, so a change of position in the list is saved.
                logger.debug("routeUpdateQ = " + m_sROUTESEQ_UPD + ", 1 = " + iSeq);
                pstmt = con.prepareStatement(m_sROUTESEQ_UPD);
                pstmt.setInt(1, iSeq);
                pstmt.setString(2, roop.getNameMainPD());
                pstmt.setString(3, roop.getNamePD());
                pstmt.setString(4, fixEscapeSequence(roop.getPDDesc()));
                pstmt.setString(5, fixEscapeSequence(roop.getOperId()));
                pstmt.setString(6, fixEscapeSequence(roop.getOperationInstruction()));
                pstmt.setInt(7, roop.getRouteSeqKey());
                int resultUpdate = pstmt.executeUpdate();

                if(resultUpdate == 0)
                    logger.error("saveRouteOp resultUpdate==0");
                // An UPDATE that matches no row is only logged; the lots are still processed.
                bChangedRecord = true;
            }
            // For a new step whose INSERT wrote no row, all lot work is skipped and err stays
            // null.
            if(bChangedRecord==true)
            {
                for(int i=0; i< roop.getLotsToDelCount(); i++)
                {
                    // Setting i to the count ends the loop after the first error. With 3 lots and
                    // a failure at index 1, i becomes 3, the increment makes it 4, and the loop
                    // exits; err then also skips the lot saves.
                    if((err=deleteLot(con, roop.getRouteSeqKey(), roop.getLotToDel(i)))!=null)
                        i=roop.getLotsToDelCount();
                }
                if(err==null)
                {
                    for(int i =0; i< roop.getLotCount(); i++)
                    {
                        // saveLot receives the step's PD name along with its key.
                        err = saveLot(con, roop.getRouteSeqKey(), roop.getLot(i), roop.getNamePD());
                        if(err!=null)
                            i=roop.getLotCount();
                    }
                }
            }
         }
         catch(SQLException  exp)
         {
              err= new ErfError("Problem in saving Route/Ops information for Operation " +(roop.getNamePD())+ " On Route+ "+  (roop.getNameMainPD()));
              logger.error("save", exp);
              return err;
         }
		  catch(Exception e){
         	logger.error("save", e);
         	 err= new ErfError("Problem in saving Route/Ops information for Operation " +(roop.getNamePD())+ " On Route+ "+  (roop.getNameMainPD()));
         	return err;
         }
         finally
         {
             if (pstmt != null)
                 pstmt.close();
         }        
      return err;
    }

    /**
     * The argument is a route_seq_key. The step's lots are deleted first, and the route row is
     * deleted only if deleteLots returned no error.
     */
    private ErfError delRouteOp(Connection con,int iRouteContextId) throws SQLException
    {
        logger.info("delRouteOp");
        PreparedStatement pstmt = null;        
        ErfError err = null;
        try
        {
            if((err= deleteLots(con, iRouteContextId))==null)
            {
                logger.debug("stmt= " + m_sROUTESEQSEQKEY_DEL);
                logger.debug("1= " + iRouteContextId);
                pstmt = con.prepareStatement(m_sROUTESEQSEQKEY_DEL);
                pstmt.setInt(1, iRouteContextId);
                pstmt.executeUpdate();
            }
        }
         catch(SQLException  exp)
         {
            err= new ErfError("Problem in deleting Route/Ops information");
            logger.error("delRouteOp", exp);
            return err;
         }
		catch(Exception e){
			logger.error("delRouteOp", e);
			return err;
		}
       finally
       {        	 
            if (pstmt != null)
                pstmt.close();
        }        
       return err;        
    }

    /**
     * Collects every route_seq_key of the ERF and calls deleteWafersEntities for each key. Only
     * then are the route rows deleted by erf_id, so dependent records go before their parent rows.
     */
    protected void delete(Connection con, int  iErfToDel) throws SQLException
    {
    	 ResultSet rslt1 = null;
    	    PreparedStatement pstmt1 = null;
    	    PreparedStatement pstmt2 = null;
            try
            {
            	logger.debug("selectSeqKey = " + m_sROUTESEQ_SELKURZ + ", 1 = " + iErfToDel);
            	pstmt1 = con.prepareStatement(m_sROUTESEQ_SELKURZ);
            	pstmt1.setInt(1, iErfToDel);
            	rslt1 = pstmt1.executeQuery();
            	
            	while (rslt1.next()) 
            	{
            		deleteWafersEntities(con,rslt1.getInt(1));
            	}
            	
            	logger.debug("deleteRouteSeq = " + m_sROUTESEQERFID_DEL + ", 1 = " + iErfToDel);            	
            	pstmt2 = con.prepareStatement(m_sROUTESEQERFID_DEL);
            	pstmt2.setInt(1, iErfToDel);
            	pstmt2.executeUpdate();
            }
            catch(SQLException se)
            {
            	// The SQLException is rethrown unchanged; the finally block still closes the
            	// result set and both statements.
            	throw se;
            }                       
            finally
            {
                if(rslt1 != null){rslt1.close();}
                if(pstmt1 != null){pstmt1.close();}
                if(pstmt2 != null){pstmt2.close();}
            }        
        }
}
