/*
 * Persists sampling values for a lot's wafers in ERF_LOT_WAFERSAMPLING. A row with wafer_number -1
 * holds one sampling count for the whole lot, and every other row holds a value for one wafer,
 * numbered from 1. save replaces all rows of the lot: it deletes them and then writes either the
 * single count row or the per-wafer rows.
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

public class ErfSql_ERF_LOT_WAFERSAMPLING {

    Connection con;

    private static String m_sINS = "INSERT INTO ERF_LOT_WAFERSAMPLING ( lot_id,wafer_number, samplingvalue) VALUES (?,?,?)";

    private static String m_sDELLOTNUMBER = "DELETE FROM ERF_LOT_WAFERSAMPLING WHERE lot_id=?";

    private static String m_sSEL = "SELECT wafer_number, samplingvalue FROM ERF_LOT_WAFERSAMPLING where lot_id=?";

    private Logger logger = LoggerFactory.getLogger(ErfSql_ERF_LOT_WAFERSAMPLING.class);


    public ErfSql_ERF_LOT_WAFERSAMPLING(Connection con) {
        this.con = con;
    }

    /**
     * Values are set onto the lot as rows arrive and nothing is cleared first, so wafers with no
     * row keep whatever the lot already held.
     */
    public void get(LotWaferArray lot) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        try {
            pstmt = con.prepareStatement(m_sSEL);
            pstmt.setInt(1, lot.getID());
            logger.debug("query = " + m_sSEL + ",1 =" + lot.getID());
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
                int wafernumber = rslt.getInt(1);
                int samplingvalue = rslt.getInt(2);
                // -1 marks the lot-wide count row. Wafer n goes to index n-1, so wafer 4 with
                // value 2 sets index 3 to 2.
                if (wafernumber == -1)
                    lot.setSamplingCount(samplingvalue);
                else
                    lot.setSamplingValueAt((wafernumber - 1), samplingvalue);
            }
            logger.info("select finished");
        } catch (SQLException se) {
            logger.error("get", se);
            throw new Exception("Problem in getting wafersampling data");
        } finally {
            if (rslt != null) {
                rslt.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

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
            throw new Exception("Problem in deleting wafersampling-information for lot " + lot.getLotname());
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
            pstmt.setInt(1, lot.getID());
            // A positive lot-wide count takes precedence. Only the -1 row is written and per-wafer
            // values are not stored, so a later get restores the count and leaves the wafer values
            // unset.
            int sv_cnt = lot.getWaferSamplingCount();
            if (sv_cnt > 0) {
                logger.debug("query = " + m_sINS + ", 1 = " + lot.getID() + ", 2=" + "0" + ", 3=" + sv_cnt);
                pstmt.setInt(2, -1);
                pstmt.setInt(3, sv_cnt);
                pstmt.executeUpdate();
                logger.info("insert finished");

            } else {
                // Only wafers in the lot's wafer array are considered, and only values above zero
                // are stored; a missing value counts as 0. For example, wafers 3 and 7, with value
                // 5 at index 2 and no value at index 6, give the single row (lot, 3, 5).
                WaferArray.MyWaferArray wafers = lot.getWaferArray();
                for (int i = 0; i < wafers.length; i++) {
                    int wafidx = wafers.get(i);
                    int sv = lot.getSamplingValueAt((wafidx - 1)) != null ? lot.getSamplingValueAt((wafidx - 1))
                            .intValue() : 0;
                    if (sv > 0) {
                        logger
                                .debug("query = " + m_sINS + ", 1 = " + lot.getID() + ", 2=" + wafers.get(i) + ", 3="
                                        + sv);
                        pstmt.setInt(2, wafidx);
                        pstmt.setInt(3, sv);
                        pstmt.executeUpdate();
                    }
                }
                logger.info("insert finished");
            }
        } catch (SQLException se) {
            logger.error("insert", se);
            throw new Exception("Problem in saving wafersampling-information for lot " + lot.getLotname());
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }
}
