/*
 * Reads and replaces the litho parameters of a PD in ERF_PD_LITHO_PARAM, one row per
 * RecipeParameter holding name, value and data type. save deletes all rows for the PD and then
 * batch-inserts the given list, so the table ends up matching it. get appends the stored rows to a
 * list supplied by the caller.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_PD_LITHO_PARAM {

   private static final String COL_NAME = "PARAMNAME";
   private static final String COL_VALUE = "PARAMVALUE";
   private static final String COL_DATATYPE = "DATATYPE";

   private static final String DELETE = "DELETE FROM ERF_PD_LITHO_PARAM WHERE PD_ID = ?";
   private static final String INSERT = "INSERT INTO ERF_PD_LITHO_PARAM(PD_ID, "
               + COL_NAME + ", " + COL_VALUE + ", " + COL_DATATYPE + ") values(?,?,?,?)";
   private static final String SELECT = "SELECT " + COL_NAME + ", " + COL_VALUE + ", " + COL_DATATYPE
               + " FROM ERF_PD_LITHO_PARAM WHERE PD_ID = ? ORDER BY PARAMNAME";

   private static final String ERROR_GET = "Error reading litho parameters for PD %s";
   private static final String ERROR_DELETE = "Error deleting litho parameters for PD %s";
   private static final String ERROR_INSERT = "Error inserting litho parameters for PD %s";

   private static Logger logger = LoggerFactory.getLogger(ErfSql_ERF_PD_LITHO_PARAM.class);

   /**
    * Results are appended to params without clearing it, so a list that already holds entries ends
    * up with both the old and the new ones.
    */
   public static void get(Connection con, int pdId, List<RecipeParameter> params) throws Exception {
      PreparedStatement pstmt = null;
      ResultSet rslt = null;

      try {
         logger.debug(SELECT + pdId);
         pstmt = con.prepareStatement(SELECT);
         pstmt.setInt(1, pdId);

         rslt = pstmt.executeQuery();
         while(rslt.next()) {
            // Rows arrive sorted by PARAMNAME, so params receives them in name order after
            // anything already in it.
            params.add(new RecipeParameter.RecipeParameterBuilder()
                  .setName(rslt.getString(COL_NAME))
                  .setValue(rslt.getString(COL_VALUE))
                  .setDataType(rslt.getString(COL_DATATYPE))
                  .createRecipeParameter());
         }
      }
      catch (Exception e) {
         // Any failure is logged with its cause and rethrown with only the formatted message; rslt
         // and pstmt are still closed in finally.
         logger.error(String.format(ERROR_GET, pdId), e);
         throw new Exception(String.format(ERROR_GET, pdId));
      }
      finally {
         DBUtils.closeQuietly(rslt);
         DBUtils.closeQuietly(pstmt);
      }
   }

   public static void save(Connection con, int pdId, List<RecipeParameter> params) throws Exception {
      // Every existing row for the PD is removed first, so save replaces rather than merges.
      delete(con, pdId);

      PreparedStatement pstmt = null;
      try {
         pstmt = con.prepareStatement(INSERT);

         // An empty list runs an empty batch and leaves the PD with no parameters; a null list
         // fails inside this try and is reported as the insert error after the delete has already
         // run.
         for (RecipeParameter param : params) {
            logger.debug(INSERT + param);
            pstmt.setInt(1, pdId);
            pstmt.setString(2, param.getName());
            pstmt.setString(3, param.getValue());
            pstmt.setString(4, param.getDataType());

            pstmt.addBatch();
         }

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
