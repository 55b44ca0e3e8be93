/*
 * Stores the contamination-control settings of a PD as name/value rows in ERF_PD_ROOP_UDATA,
 * converting between the PD's contamination-control object and RouteOperUserData through
 * ContaminationCtrlUtil. get reads every row for the PD id and sets the converted result on the
 * PD. save first calls delete and then batch-inserts the converted entries. Each method takes the
 * connection as a parameter, and the class keeps no state of its own apart from the logger.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl.ContaminationCtrlUtil;
import com.jalderia.erfsa.serializables.siview.setup.RouteOperUserData;
import com.jalderia.erfsa.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_PD_CONTAMINATION_CTRL {

   private static final String COL_PD = "PD_ID";
   private static final String COL_NAME = "NAME";
   private static final String COL_VALUE = "VALUE";

   /**
    * Only the three named entries are removed, so other names stored for the same PD survive a
    * save, while SELECT reads every name.
    */
   private static final String DELETE = "DELETE FROM ERF_PD_ROOP_UDATA WHERE NAME IN ('RiskSegment', 'RequiredStep', 'NextStepRequiredToNeutralize') AND PD_ID = ?";
   private static final String INSERT = "INSERT INTO ERF_PD_ROOP_UDATA("
               + COL_PD + ", " + COL_NAME + ", " + COL_VALUE + ") values(?,?,?)";
   private static final String SELECT = "SELECT " + COL_NAME + ", " + COL_VALUE
               + " FROM ERF_PD_ROOP_UDATA WHERE "+ COL_PD+" = ?";

   private static final String ERROR_GET = "Error reading RouteOperation UData for PD %s";
   private static final String ERROR_DELETE = "Error deleting RouteOperation UData for PD %s";
   private static final String ERROR_INSERT = "Error inserting RouteOperation UData for PD %s";

   private static Logger logger = LoggerFactory.getLogger(ErfSql_ERF_PD_CONTAMINATION_CTRL.class);

   public static void get(Connection con, PD pd) throws Exception {
      List<RouteOperUserData> udataList = new ArrayList<>();

      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try {
         // Logs the SQL text directly followed by the id.
         logger.debug(SELECT + pd.getID());
         pstmt = con.prepareStatement(SELECT);
         pstmt.setInt(1, pd.getID());

         rs = pstmt.executeQuery();
         while(rs.next()) {
            // Every row gets the PD's name and the fixed type "String"; no type column is stored.
            RouteOperUserData udata = new RouteOperUserData(
                   pd.getNamePD(),
                   rs.getString(COL_NAME),
                   "String",
                   rs.getString(COL_VALUE));
            udataList.add(udata);
         }
      }
      catch (Exception e) {
         logger.error(String.format(ERROR_GET, pd.getID()), e);
         throw new Exception(String.format(ERROR_GET, pd.getID()));
      }
      finally {
         DBUtils.closeQuietly(rs);
         DBUtils.closeQuietly(pstmt);
      }

      // Runs only after a successful read; with no rows the converter receives an empty list.
      pd.setContaminationCtrl(ContaminationCtrlUtil.convertToErfContaminationControl(udataList));
   }

   public static void save(Connection con, PD pd) throws Exception {
      // Deleting first makes save a replace: running it twice with the same settings leaves one
      // set of rows, not two.
      delete(con, pd.getID());

      List<RouteOperUserData> udataList = ContaminationCtrlUtil.convertToUData(pd.getNamePD(), pd.getContaminationCtrl());
      // An empty conversion result leaves the PD with none of the three entries, since the delete
      // has already run.
      if (udataList.isEmpty()) {
         return;
      }

      PreparedStatement pstmt = null;
      try {
         pstmt = con.prepareStatement(INSERT);

         logger.debug(INSERT + pd.getID());
         // All rows go in one batch; name and value come from the entry, and the PD id comes from
         // the PD.
         for (RouteOperUserData udata : udataList) {
            pstmt.setInt(1, pd.getID());
            pstmt.setString(2, udata.getName());
            pstmt.setString(3, udata.getValue());
            pstmt.addBatch();
         }
         pstmt.executeBatch();
      }
      catch (Exception e) {
         logger.error(String.format(ERROR_INSERT, pd.getID()), e);
         throw new Exception(String.format(ERROR_INSERT, pd.getID()));
      }
      finally {
         DBUtils.closeQuietly(pstmt);
      }
   }

   public static void delete(Connection con, int pdId) throws Exception {
      PreparedStatement pstmt = null;
      try {
         logger.debug(DELETE + pdId);
         pstmt = con.prepareStatement(DELETE);

         pstmt.setInt(1, pdId);
         pstmt.executeUpdate();
      }
      catch (Exception e) {
         logger.error(String.format(ERROR_DELETE, pdId), e);
         throw new Exception(String.format(ERROR_DELETE, pdId));
      }
      finally {
         DBUtils.closeQuietly(pstmt);
      }
   }

}
