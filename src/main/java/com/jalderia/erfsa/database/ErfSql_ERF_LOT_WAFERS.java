/*
 * Stores which wafers of a lot are selected, as one ERF_LOT_WAFERS row per wafer number. get turns
 * the rows into a 25-slot boolean array on the LotWaferArray. save replaces a lot's rows: it
 * deletes them all and then inserts one row per wafer in the lot's wafer array.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.LotWaferArray;
import com.jalderia.erfsa.bl.splitting.WaferArray;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_LOT_WAFERS {

    Connection con;

    private static String m_sINS = "INSERT INTO ERF_LOT_WAFERS ( lot_id,wafer_number) VALUES (?,?)";

    private static String m_sDELLOTNUMBER = "DELETE FROM ERF_LOT_WAFERS WHERE lot_id=?";

    private static String m_sSEL = "SELECT wafer_number FROM ERF_LOT_WAFERS where lot_id=?";

    private Logger logger = LoggerFactory.getLogger(ErfSql_ERF_LOT_WAFERS.class);


    public ErfSql_ERF_LOT_WAFERS(Connection con) {
        this.con = con;
    }

    public void get(LotWaferArray lot) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        // Slot i stands for wafer i+1; slots with no row stay false.
        boolean[] barr = new boolean[25];

        try {
            pstmt = con.prepareStatement(m_sSEL);
            pstmt.setInt(1, lot.getID());
            logger.debug("query = " + m_sSEL + ",1 =" + lot.getID());
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
                // Wafer numbers must lie between 1 and 25: wafer 1 sets barr[0] and wafer 25 sets
                // barr[24]. Any other number throws ArrayIndexOutOfBoundsException, which the
                // SQLException handler does not catch.
                barr[rslt.getInt(1) - 1] = true;
            }
            logger.info("select finished");
        } catch (SQLException se) {
            logger.error("get", se);
            throw new Exception("Problem in getting wafer data");
        } finally {
            if (rslt != null) {
                rslt.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
        // The array is set only after the query succeeds, so on failure the lot keeps its previous
        // wafer data.
        lot.setWaferArray(barr);
    }

    /**
     * Performs a full replace rather than a diff. After del removes all rows of the lot, insert
     * writes the current wafers, so wafers deselected since the last save disappear. Delete and
     * insert run as separate statements on the caller's connection.
     */
    public boolean save(LotWaferArray lot) throws Exception {
        del(lot);
        insert(lot);
        return true;
    }

    public void del(LotWaferArray lot) throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = con.prepareStatement(m_sDELLOTNUMBER);
            pstmt.setInt(1, lot.getID());
            logger.debug("query = " + m_sDELLOTNUMBER + ", 1=" + lot.getID());

            int result = pstmt.executeUpdate();
            logger.info("del result=" + result);
        } catch (SQLException se) {
            logger.error("del", se);
            throw new Exception("Problem in deleting wafer-information for lot " + lot.getLotname());
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    private void insert(LotWaferArray lot) throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = con.prepareStatement(m_sINS);
            // The lot ID is bound once and stays set, while only the wafer number changes on each
            // execution.
            pstmt.setInt(1, lot.getID());
            logger.debug("query = " + m_sINS);

            WaferArray.MyWaferArray wafers = lot.getWaferArray();
            for (int i = 0; i < wafers.length; i++) {
                logger.debug("1 = " + lot.getID() + ", 2=" + wafers.get(i));
                pstmt.setInt(2, wafers.get(i));
                pstmt.executeUpdate();
            }
            logger.info("insert finished");
        } catch (SQLException se) {
            logger.error("insert", se);
            throw new Exception("Problem in saving wafer-information for lot " + lot.getLotname());
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }
}
