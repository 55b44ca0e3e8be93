/*
 * Loads and replaces the queue-time definitions of a PD in ERF_PD_QTIME, one row per QueueTime.
 * get builds each QueueTime from the PD's main name, sort number and operation id plus the stored
 * columns, then sets the list on the PD. save deletes all rows for the PD id and batch-inserts the
 * entries that have an action. The start fields are never written to the table, so they always
 * come from the PD at read time.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.util.DBUtils;
import com.jalderia.erfsa.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_PD_QTIME {

   private static final String COL_TARGET_OPENO = "TARGET_OPENO";
   private static final String COL_CRITICALITY = "CRITICALITY";
   private static final String COL_DURATION = "DURATION";
   private static final String COL_ACTION = "QTACTION";
   private static final String COL_REASON_CODE = "REASON_CODE";
   private static final String COL_ACTION_OPENO = "ACTION_OPENO";
   private static final String COL_TIMING = "TIMING";
   private static final String COL_REWORK_ID = "REWORK_ID";
   private static final String COL_MSG_ID = "MSG_ID";

   private static final String DELETE = "DELETE FROM ERF_PD_QTIME WHERE PD_ID = ?";
   private static final String INSERT = "INSERT INTO ERF_PD_QTIME(PD_ID, "
               + COL_TARGET_OPENO + ", " + COL_DURATION + ", " + COL_ACTION + ", " + COL_REASON_CODE + ", "
               + COL_ACTION_OPENO + ", " + COL_TIMING + ", " + COL_REWORK_ID + ", " + COL_MSG_ID + ", "
               + COL_CRITICALITY + ") values(?,?,?,?,?,?,?,?,?,?)";
   private static final String SELECT = "SELECT " + COL_TARGET_OPENO + ", " + COL_DURATION + ", " + COL_ACTION + ", "
               + COL_REASON_CODE + ", " + COL_ACTION_OPENO + ", " + COL_TIMING + ", " + COL_REWORK_ID + ", "
               + COL_MSG_ID + ", " + COL_CRITICALITY
               + " FROM ERF_PD_QTIME WHERE PD_ID = ? ORDER BY DURATION";

   private static final String ERROR_GET = "Error reading QueueTimes for PD %s";
   private static final String ERROR_DELETE = "Error deleting QueueTimes for PD %s";
   private static final String ERROR_INSERT = "Error inserting QueueTime for PD %s";

   private static Logger logger = LoggerFactory.getLogger(ErfSql_ERF_PD_QTIME.class);

   /**
    * JDBC getInt returns 0 for SQL NULL, so wasNull tells the two apart: a NULL DURATION yields
    * null, a stored 120 yields 120, and a stored 0 yields 0.
    */
   private static Integer getNullableInt(ResultSet rs, String col) throws SQLException {
      int value = rs.getInt(col);
      return rs.wasNull() ? null : value;
   }

   public static void get(Connection con, PD pd) throws Exception {
      List<QueueTime> queueTimes = new ArrayList<>();

      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try {
         logger.debug(SELECT + pd.getID());
         pstmt = con.prepareStatement(SELECT);
         pstmt.setInt(1, pd.getID());

         rs = pstmt.executeQuery();
         // Rows come ordered by DURATION, so the queue times reach the PD in that order.
         while(rs.next()) {
            QueueTime qt = new QueueTime.QTimeBuilder(pd.getNameMainPD())
                                 .setStartSeqNo(pd.getSVSortNr())
                                 .setStartOpeNo(pd.getOperId())
                                 .setErfEndOpeNo(rs.getString(COL_TARGET_OPENO))
                                 .setErfSpecLimit(getNullableInt(rs, COL_DURATION))
                                 .setErfAction(rs.getString(COL_ACTION))
                                 .setErfReasonCode(rs.getString(COL_REASON_CODE))
                                 .setErfActionOpeNo(rs.getString(COL_ACTION_OPENO))
                                 .setErfTiming(rs.getString(COL_TIMING))
                                 .setErfReworkId(rs.getString(COL_REWORK_ID))
                                 .setErfMsgId(rs.getString(COL_MSG_ID))
                                 .setErfCriticality(rs.getString(COL_CRITICALITY))
                                 .createQueueTime();
            queueTimes.add(qt);
         }
      }
      catch (Exception e) {
         // Any failure is logged with its cause and rethrown with only the formatted message; the
         // PD's list is then left unchanged because setQueueTimes is not reached.
         logger.error(String.format(ERROR_GET, pd.getID()), e);
         throw new Exception(String.format(ERROR_GET, pd.getID()));
      }
      finally {
         DBUtils.closeQuietly(rs);
         DBUtils.closeQuietly(pstmt);
      }

      pd.setQueueTimes(queueTimes);
   }

   public static void save(Connection con, int pdId, List<QueueTime> queueTimes) throws Exception {
      // Deleting first makes save a replace; with a null list the PD is left with no queue-time
      // rows.
      delete(con, pdId);

      if (queueTimes == null) {
         return;
      }

      PreparedStatement pstmt = null;
      try {
         pstmt = con.prepareStatement(INSERT);

         for (QueueTime qt : queueTimes) {
            // Entries whose action Helper.isStrEmpty reports as empty are not stored, so get will
            // not return them later.
            if (Helper.isStrEmpty(qt.getErfAction())) {
               continue;
            }

            logger.debug(INSERT + qt);
            pstmt.setInt(1, pdId);
            pstmt.setString(2, qt.getErfEndOpeNo());
            // setObject is used because the limit is an Integer that can be null, which setInt
            // cannot take.
            pstmt.setObject(3, qt.getErfSpecLimit());
            pstmt.setString(4, qt.getErfAction());
            pstmt.setString(5, qt.getErfReasonCode());
            pstmt.setString(6, qt.getErfActionOpeNo());
            pstmt.setString(7, qt.getErfTiming());
            pstmt.setString(8, qt.getErfReworkId());
            pstmt.setString(9, qt.getErfMsgId());
            // Parameter indexes follow the INSERT column order, where CRITICALITY comes tenth, not
            // the SELECT order.
            pstmt.setString(10, qt.getErfCriticality());

            pstmt.addBatch();
         }
         // If every entry was skipped, the batch is empty and the PD keeps no rows.
         pstmt.executeBatch();
      }
      catch (Exception e) {
         logger.error(String.format(ERROR_INSERT, pdId), e);
         throw new Exception(String.format(ERROR_INSERT, pdId));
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
