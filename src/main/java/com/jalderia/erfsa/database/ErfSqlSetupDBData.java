/*
 * Rewrites the recipe parameter overrides stored for one ERF in the ERF_RECIPE_PARAMETER table of
 * the recipe-parameter database. It first deletes every row for the spec id, then walks all
 * split/merge lots of the ERF areas and inserts one row per recipe parameter of each PD. Failures
 * are not thrown but collected as messages in the returned vector, and the connection is handed
 * back with a flag that turns false on any failure.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSetupDBData extends ErfSqlData
{
  private static final String QUERY = "query = ";

  private static final String QUERY_CREATE_PARAMETERS = "INSERT INTO ERF_RECIPE_PARAMETER"
      + "(ERF_SPEC_ID, ERF_SPEC_REV, MAINPD_ID, PD_ID, EQUIPMENT_RECIPE_ID, PARAMETER_NAME, PARAMETER_TYPE, PARAMETER_VALUE, TS) "
      + "VALUES (?,?,?,?,?,?,?,?,?)";

  private static final String QUERY_DELETE_PARAMETERS = "DELETE FROM ERF_RECIPE_PARAMETER WHERE ERF_SPEC_ID=?";

  private Logger logger = LoggerFactory.getLogger(ErfSqlSetupDBData.class);

  public ErfSqlSetupDBData(IErfConnectionPool conPool)
  {
    super(conPool);
  }

  /**
   * An empty returned vector means the delete and all inserts succeeded; each failure adds one
   * message.
   */
  public Vector<String> updateRecipeParametersForERF(SerializableErfSpec erf)
  {
    PreparedStatement pstmt = null;
    ResultSet rs = null; // NOSONAR $JL-IO0004$
    Connection con = null;
    boolean valid = true;
    int resultInsert = 0;
    Vector<String> errors = new Vector<String>();
    try
    {
      logger.debug(QUERY + QUERY_CREATE_PARAMETERS + "\n");

      // The connection comes from the DB_RCP_PARAM_OVERRIDES pool entry, and the same name is
      // passed to close so it returns there.
      con = m_conPool.dequeueConnection(IErfConnectionPool.DB_RCP_PARAM_OVERRIDES);
      pstmt = con.prepareStatement(QUERY_DELETE_PARAMETERS);
      // The delete matches on spec id only, so rows of every revision are removed, while the
      // inserts below write the current SPECREV.
      pstmt.setString(1, erf.getSpecSystem().getSPECID());
      pstmt.executeUpdate();

      pstmt.close();

      SplitMergeLotList.SplitMergeLotEnumeration smle = erf.getPDListMgr().getErfAreas().elementsSplitMergeLotAll();
      while (smle.hasMoreElements())
      {
        SplitMergeLot sml = smle.nextElement();
        PDList pdList = sml.getPDList();
        // Rows are written only for lots whose PD list has no main PD; lots with one contribute no
        // rows.
        if (null == pdList.getMainPD())
        {
          for (PD pd : pdList.getAllPDsWithoutRecursion())
          {
            for (RecipeParameter param : pd.getRecipeParameters())
            {
              // The previous statement is closed before each new one is prepared; on the first
              // pass that is the delete statement already closed above.
              pstmt.close();
              pstmt = con.prepareStatement(QUERY_CREATE_PARAMETERS);
              pstmt.setString(1, erf.getSpecSystem().getSPECID());
              pstmt.setString(2, erf.getSpecSystem().getSPECREV());
              pstmt.setString(3, pdList.getNameMainPD_SV());
              pstmt.setString(4, pd.getNamePD_SV());
              pstmt.setString(5, pd.getToolRecipe());
              pstmt.setString(6, param.getName());
              // The parameter type is always written as the fixed text "String", whatever the
              // value holds.
              pstmt.setString(7, "String");
              pstmt.setString(8, param.getValue());
              pstmt.setTimestamp(9, new Timestamp(Calendar.getInstance().getTimeInMillis()));
              resultInsert = pstmt.executeUpdate();
              // An insert reporting zero rows is recorded as an error, but the loop carries on
              // with the remaining parameters.
              if (resultInsert == 0)
              {
                valid = false;
                logger.error("updateRecipeParameters resultInsert==0");
                errors.add("Failure updating Recipe Parameters for ERF in Setup DB (resultInsert=0).");
              }
            }
          }
        }
      }
    } catch (SQLException sqle)
    {
      logger.info("Failure updating Recipe Parameters for ERF " + erf.getErfId(), sqle);
      errors.add("Failure updating Recipe Parameters for ERF in Setup DB (SQLException).");
      valid = false;
    } catch (Exception e)
    {
      // Non-SQL exceptions add a message and clear valid without being logged.
      errors.add("Failure updating Recipe Parameters for ERF in Setup DB (Exception).");
      valid = false;

    } finally
    {
      // valid reaches close as the success flag; rs is never assigned and stays null.
      close(con, pstmt, rs, valid, IErfConnectionPool.DB_RCP_PARAM_OVERRIDES);
    }
    return errors;
  }
}
