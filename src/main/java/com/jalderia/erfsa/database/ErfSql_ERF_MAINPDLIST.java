/*
 * Keeps the ordered list of ERF areas for one ERF in ERF_MAINPDLIST, where each row links erf_id
 * to one PD list with a SORTNR. The areas live in a PDListMgr as SplitMergeLot entries, each
 * holding a PDList. The PD lists themselves are read, written and deleted through
 * ErfSql_ERF_PDLIST on the same connection. get rebuilds the area list from the table, save writes
 * deletions, PD lists and link rows with fresh SORTNR values, and del removes the links and every
 * PD list of the ERF.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_MAINPDLIST {

    /**
     * Area container shared with the caller. It must be set before save or delParentLotOLD, either
     * by the three-argument constructor or by an earlier get or del, which create one when it is
     * absent.
     */
    private PDListMgr mgr;

    private Connection con;

    private int erf_id;

    private static final String m_sINS = "insert into ERF_MAINPDLIST(ERF_ID, PDLIST_ID,SORTNR) VALUES(?,?,?) ";

    private static final String m_sUPD = "update ERF_MAINPDLIST set SORTNR=? where ERF_ID=? and PDLIST_ID=?";

    private static final String m_sDEL = "delete from ERF_MAINPDLIST where ERF_ID=? ";

    private static final String m_sDEL_ERFAREA = "delete from ERF_MAINPDLIST where ERF_ID=? AND PDLIST_ID=?";

    private static final String m_sSEL = "select ERF_ID, m.PDLIST_ID, PDLISTID_ERFINTERN from ERF_MAINPDLIST m, ERF_PDLIST l where ERF_ID=? AND m.PDLIST_ID=l.PDLIST_ID order by sortnr";

    private Logger logger = LoggerFactory.getLogger(ErfSql_ERF_MAINPDLIST.class);

    public ErfSql_ERF_MAINPDLIST(Connection con, int erf_id, PDListMgr mgr) {
        this.mgr = mgr;
        this.erf_id = erf_id;
        this.con = con;
    }

    /**
     * Without a manager, only get or del can be called first, because _get creates the manager
     * they need.
     */
    public ErfSql_ERF_MAINPDLIST(Connection con, int erf_id) {
        this.erf_id = erf_id;
        this.con = con;
    }

    /**
     * _get leaves each area holding a stub PDList with only its IDs. This loop replaces each stub
     * with the full list read by ErfSql_ERF_PDLIST, carries over the intern ID from the stub and
     * resets the name field before storing the list on the area.
     */
    public void get() throws Exception {
        _get();
        for (int i = 0; i < mgr.getErfAreas().getSplitMergeLotCount(); i++) {
            SplitMergeLot erfarea = mgr.getErfAreas().getSplitMergeLot(i);
            PDList pdlist = new ErfSql_ERF_PDLIST(con).get(erfarea.getPDList().getID());
            long erfInternID = erfarea.getPDList().getErfInternID();
            pdlist.setErfInternID(erfInternID);
            pdlist.setNameMainPD_SV("");
            erfarea.setPDList(pdlist);
        }
    }

    private void _get() throws Exception {
        if (mgr == null)
            mgr = new PDListMgr();
        
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        try {
            pstmt = con.prepareStatement(m_sSEL);
            pstmt.setInt(1, erf_id);
            logger.debug("query = " + m_sSEL + ", 1=" + erf_id);

            rslt = pstmt.executeQuery();
            int pdlist_id = -1;
            int pdlistid_erfintern = -1;
            int i = 0;

            // Existing areas are discarded, so the manager reflects only the rows read here.
            mgr.getErfAreas().removeAllElements();

            while (rslt.next()) {
                pdlist_id = rslt.getInt(2);
                pdlistid_erfintern = rslt.getInt(3);
                // getInt returns 0 for SQL NULL, so wasNull is used to map a missing intern ID to
                // -1 instead.
                if (rslt.wasNull())
                    pdlistid_erfintern = -1;

                SplitMergeLot sml = null;

                sml = new SplitMergeLot();
                PDList mainpdlist = new PDList();
                mainpdlist.setID(pdlist_id);
                mainpdlist.setErfInternID(pdlistid_erfintern);
                logger.info("_get pdlist_id=" + pdlist_id + ", pdlistid_erfintern=" + pdlistid_erfintern);
                sml.setPDList(mainpdlist);
                // i equals the number of rows read so far, so each area is appended in SORTNR
                // order.
                mgr.getErfAreas().insertElementAt(sml, i);

                i++;
            }
        } catch (SQLException se) {
            logger.error("get", se);
            throw new Exception("Problem in getting mainpdlist data.");
        } finally {
            if (rslt != null) {
                rslt.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    public void save() throws Exception {
        // Areas queued for deletion are handled first: their link row and their PD list are
        // removed.
        for (int i = 0; i < mgr.getErfAreas().getSplitMergeLotCountToDel(); i++) {
            _del(mgr.getErfAreas().getSplitMergeLotToDel(i));
        }

        // cnt counts only the areas that are written, so SORTNR has no gaps. For example, area A
        // with 3 PDs, area B empty and area C with 2 PDs give A the value 0 and C the value 1,
        // while B is deleted.
        int cnt = 0;
        SplitMergeLotList.SplitMergeLotEnumeration enu = mgr.getErfAreas().elementsSplitMergeLot();
        while (enu.hasMoreElements()) {
            SplitMergeLot sml = enu.nextElement();
            // An area whose PD list is empty counts as removed: that area's link row is
            // deleted, as is that PD list.
            if (sml.getPDList() == null || sml.getPDList().getPDSize() == 0) {
                if (sml.getPDList() != null) {
                    _del(sml);
                }
            } else {
                // The PD list is saved before the link row, so insert or update uses its ID as it
                // stands after that save; isNew is also read after that save.
                new ErfSql_ERF_PDLIST(con, sml.getPDList()).save();

                if (sml.getPDList().isNew()) {
                    insert(sml, cnt++);
                } else {
                    update(sml, cnt++);
                }
            }
        }
        // Reached only if every statement above succeeded.
        mgr.getErfAreas().setSavedOk();
    }

    /**
     * Loads the areas first so their PD lists are known. It then removes all link rows of the ERF
     * in one statement and deletes each PD list.
     */
    public void del() throws Exception {
        get();
        _del();
        SplitMergeLotList.SplitMergeLotEnumeration enu = mgr.getErfAreas().elementsSplitMergeLot();
        while (enu.hasMoreElements()) {
            new ErfSql_ERF_PDLIST(con, enu.nextElement().getPDList()).del();
        }
    }

    /**
     * Needs an area whose PD list is not null; the link row is removed before the PD list.
     */
    public void _del(SplitMergeLot erfarea) throws Exception {
        _del(erfarea.getPDList().getID());
        new ErfSql_ERF_PDLIST(con, erfarea.getPDList()).del();
    }

    /**
     * For areas queued for deletion, removes only the PD lists that are not empty; link rows are
     * left alone.
     */
    public void delParentLotOLD() throws Exception {
        for (int i = 0; i < mgr.getErfAreas().getSplitMergeLotCountToDel(); i++) {
            PDList mainpdlistOLD = mgr.getErfAreas().getSplitMergeLotToDel(i).getPDList();
            if (mainpdlistOLD != null && mainpdlistOLD.getPDSize() > 0)
                new ErfSql_ERF_PDLIST(con, mainpdlistOLD).del();

        }
    }

    private void _del(int pdlist_erfarea_id) throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = con.prepareStatement(m_sDEL_ERFAREA);
            pstmt.setInt(1, erf_id);
            pstmt.setInt(2, pdlist_erfarea_id);

            logger.debug("query = " + m_sDEL_ERFAREA + ", 1=" + erf_id + ", 2=" + pdlist_erfarea_id);

            int result = pstmt.executeUpdate();
            logger.info("del result=" + result);
        } catch (SQLException se) {
            logger.error("del", se);
            throw new Exception("Problem in deleting erfarea");
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    private void _del() throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = con.prepareStatement(m_sDEL);
            pstmt.setInt(1, erf_id);

            logger.debug("query = " + m_sDEL + ", 1=" + erf_id);

            int result = pstmt.executeUpdate();
            logger.info("del result=" + result);
        } catch (SQLException se) {
            logger.error("del", se);
            throw new Exception("Problem in deleting mainpdlist");
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Writes nothing when the PD list is empty, so the insert does nothing in that case; save
     * already sends empty lists to deletion.
     */
    private void insert(SplitMergeLot sml, int cnt) throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = con.prepareStatement(m_sINS);
            PDList erfarea_pdlist = sml.getPDList();
            if (erfarea_pdlist.getPDSize() > 0) {
                logger.debug("query = " + m_sINS + " 1=" + erf_id + ", 2=" + erfarea_pdlist.getID() + ", 3=" + cnt);

                pstmt.setInt(1, erf_id);
                pstmt.setInt(2, erfarea_pdlist.getID());
                pstmt.setInt(3, cnt);

                int result = pstmt.executeUpdate();
                logger.info("insert result=" + result);
            }
        } catch (SQLException se) {
            logger.error("insert", se);
            throw new Exception("Problem in save new pdlist");
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Only SORTNR changes; if no row exists for this ERF and PD list, nothing is updated.
     */
    private void update(SplitMergeLot sml, int cnt) throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = con.prepareStatement(m_sUPD);
            PDList erfarea_pdlist = sml.getPDList();
            if (erfarea_pdlist.getPDSize() > 0) {
                logger.debug("query = " + m_sUPD + " 1=" + cnt + ", 2=" + erf_id + ", 3=" + erfarea_pdlist.getID());

                pstmt.setInt(1, cnt);
                pstmt.setInt(2, erf_id);
                pstmt.setInt(3, erfarea_pdlist.getID());

                int result = pstmt.executeUpdate();
                logger.info("update result=" + result);
            }
        } catch (SQLException se) {
            logger.error("insert", se);
            throw new Exception("Problem in save new pdlist");
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }
}
