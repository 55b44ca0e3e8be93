/*
 * Loads, saves and deletes the ordered link rows in ERF_LOT_PD that tie lots to one PD, using the
 * caller's connection. Each public method pairs the link table with ErfSql_ERF_LOT, which handles
 * the lot record itself. get reads the link rows and then fills each lot; save writes each lot and
 * then its link row; del removes link rows before lot records. The order of a LotPDList is kept in
 * SORTNR, which every save rewrites as 0, 1, 2 and so on. Database errors are logged and rethrown
 * as a plain Exception with a message naming the step.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.LotPD;
import com.jalderia.erfsa.bl.splitting.LotPDList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_LOT_PD {

    Connection con;

    private static String m_sDEL = "delete from ERF_LOT_PD where PD_ID=? and LOT_ID=?";

    private static String m_sINS = "insert into ERF_LOT_PD(PD_ID,LOT_ID, SORTNR) values(?,?,?)";

    private static String m_sUPD = "update ERF_LOT_PD set SORTNR=? where PD_ID=? and LOT_ID=?";

    private static String m_sSEL = "select PD_ID,LOT_ID from ERF_LOT_PD where PD_ID=? order by SORTNR";

    private Logger logger = LoggerFactory.getLogger(ErfSql_ERF_LOT_PD.class);

    public ErfSql_ERF_LOT_PD(Connection con) {
        this.con = con;
    }

    /**
     * Works in two passes. _get appends a LotPD holding only its lot ID for each link row, in
     * SORTNR order, and then ErfSql_ERF_LOT.get fills each lot from its own record. Rows are
     * appended, so lots already in lotpdlist stay and are reloaded too.
     */
    public void get(LotPDList lotpdlist, int erf_pd_id) throws Exception {
        _get(lotpdlist, erf_pd_id);
        LotPDList.LotPDListEnumeration enu = lotpdlist.elements();
        while (enu.hasMoreElements()) {
            LotPD l = enu.nextElement();
            new ErfSql_ERF_LOT(con, l).get();
        }
    }

    private void _get(LotPDList lotpdlist, int erf_pd_id) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        try {
            pstmt = con.prepareStatement(m_sSEL);
            pstmt.setInt(1, erf_pd_id);
            logger.debug("query = " + m_sSEL + ", 1=" + erf_pd_id);

            rslt = pstmt.executeQuery();
            while (rslt.next()) {
                // Only LOT_ID is read; PD_ID in column 1 always equals erf_pd_id because of the
                // WHERE clause.
                int lot_id = rslt.getInt(2);
                LotPD l = new LotPD();
                l.setID(lot_id);
                lotpdlist.addLotPD(l);
            }
            logger.info("select size()=" + lotpdlist.getLotPDListSize());
        } catch (SQLException se) {
            logger.error("get", se);
            // The SQLException itself reaches only the log; callers see just this message.
            throw new Exception("Problem in geting lot data");
        } finally {
            if (rslt != null) {
                rslt.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * The lot record is saved before its link row, so the link row uses the lot ID as it stands
     * after that save. cnt gives SORTNR in list order: three lots are written with 0, 1 and 2,
     * whether they are inserted or updated. Lots queued for deletion lose only their link row
     * here; their lot records remain. Returns true on success; failures surface as exceptions.
     */
    public boolean save(LotPDList lotpdlist, int erf_pd_id) throws Exception {
        int cnt = 0;
        LotPDList.LotPDListEnumeration enu = lotpdlist.elements();
        while (enu.hasMoreElements()) {
            LotPD l = enu.nextElement();
            new ErfSql_ERF_LOT(con, l).save();
            if (l.isNew()) {
                insert(l, erf_pd_id, cnt++);
            } else {
                update(l, erf_pd_id, cnt++);
            }
        }
        for (int i = 0; i < lotpdlist.getToDelLotPDListSize(); i++) {
            LotPD l = lotpdlist.getToDelLotPD(i);
            del(l, erf_pd_id);
        }
        return true;
    }

    /**
     * Removes every lot of the PD, both those listed and those queued for deletion. For each one,
     * the link row goes first and then the lot record, through ErfSql_ERF_LOT.del.
     */
    public void del(LotPDList lotpdlist, int erf_pd_id) throws Exception {
        LotPDList.LotPDListEnumeration enu = lotpdlist.elements();
        while (enu.hasMoreElements()) {
            LotPD l = enu.nextElement();
            del(l, erf_pd_id);
            new ErfSql_ERF_LOT(con, l).del();
        }
        for (int i = 0; i < lotpdlist.getToDelLotPDListSize(); i++) {
            LotPD l = lotpdlist.getToDelLotPD(i);
            del(l, erf_pd_id);
            new ErfSql_ERF_LOT(con, l).del();
        }
    }

    public void del(LotPD lotpd, int erf_pd_id) throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = con.prepareStatement(m_sDEL);
            pstmt.setInt(1, erf_pd_id);
            pstmt.setInt(2, lotpd.getID());

            logger.debug("query = " + m_sDEL + ", 1=" + erf_pd_id + ", 2=" + lotpd.getID());

            // result is the number of link rows removed, which is 0 when the pair was not linked.
            int result = pstmt.executeUpdate();
            logger.info("del result=" + result);
        } catch (SQLException se) {
            logger.error("del", se);
            throw new Exception("Problem in deleting lot " + lotpd.getLotname());
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    private void insert(LotPD lotpd, int erf_pd_id, int cnt) throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = con.prepareStatement(m_sINS);
            pstmt.setInt(1, erf_pd_id);
            pstmt.setInt(2, lotpd.getID());
            pstmt.setInt(3, cnt);

            logger.debug("query = " + m_sINS + ", 1=" + erf_pd_id + ", 2=" + lotpd.getID() + ", 3=" + cnt);

            int result = pstmt.executeUpdate();
            logger.info("insert result=" + result);
        } catch (SQLException se) {
            logger.error("insert", se);
            throw new Exception("Problem in save new lot " + lotpd.getLotname());
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Only SORTNR changes; if no row exists for the pair, nothing is updated and no row is added.
     */
    private void update(LotPD lotpd, int erf_pd_id, int cnt) throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = con.prepareStatement(m_sUPD);
            pstmt.setInt(1, cnt);
            pstmt.setInt(2, erf_pd_id);
            pstmt.setInt(3, lotpd.getID());

            logger.debug("query = " + m_sUPD + ", 1=" + cnt + ", 2=" + erf_pd_id + ", 3=" + lotpd.getID());

            int result = pstmt.executeUpdate();
            logger.info("update result=" + result);
        } catch (SQLException se) {
            logger.error("update", se);
            throw new Exception("Problem in save lot " + lotpd.getLotname());
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

}
