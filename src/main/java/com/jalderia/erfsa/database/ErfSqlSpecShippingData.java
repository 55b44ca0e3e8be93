/*
 * Loads and stores the shipping rows of one record in the erf_ship table, keyed by erf_id. save
 * replaces the rows by deleting all of them for the id and then inserting one row per element of
 * the shippings vector. get reads the rows back, ordered by ship_id, into a new vector set on the
 * given holder, and delete removes them. None of the methods commits or closes the connection
 * passed in.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.erfspec.SerializableShipping;
import com.jalderia.erfsa.serializables.erfspec.SerializableShippings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSpecShippingData extends ErfSqlData
{

	/**
	 * Written to releasedate_type when a shipping has no type, and substituted when that column
	 * reads back as null, so callers see "None" instead of null.
	 */
	public static final String RELEASEDATE_TYPE_NONE = "None";

	/**
	 * Removes every shipping row of one record; both save, which replaces the rows, and delete use
	 * it.
	 */
	private static String m_sSHIPPINGS_DEL = "DELETE FROM erf_ship WHERE erf_id=?";
	private static String m_sSHIPPINGS_INS = "INSERT INTO erf_ship ( erf_id, ship_id, ship_wafers, ship_inst,releasedate,releasedate_type ) values(?,?,?,?,?,?)";

	private static String m_sSHIPPING_SEL = "SELECT ship_id,ship_wafers,ship_inst,releasedate,releasedate_type from erf_ship WHERE erf_id=? ORDER BY ship_id";

	private Logger logger                      = LoggerFactory.getLogger(ErfSqlSpecShippingData.class);

	public ErfSqlSpecShippingData(final IErfConnectionPool conPool)
	{
		super(conPool);
	}

	public ErfSqlSpecShippingData()
	{
		super();
	}

	/**
	 * Deletes first, then inserts one row per vector element in vector order. An SQLException in
	 * either phase is logged and rethrown as a plain Exception with a fixed message, so the cause
	 * appears only in the log. With an empty vector, the record ends with no shipping rows.
	 */
	public void save(final Connection con,
			         final int iErfid,
			         final SerializableShippings ss) throws Exception
	{

    	PreparedStatement pstmt = null;
        try
		{
        	pstmt = con.prepareStatement(m_sSHIPPINGS_DEL);
        	logger.debug("deleteShip = " + m_sSHIPPINGS_DEL + ", 1="+iErfid);
			pstmt.setInt(1, iErfid);
			pstmt.executeUpdate();
        }
        catch (final SQLException e)
        {
        	logger.error("saveShippingInfo", e);
        	throw new Exception("Problem in delete Shippings.");
        }
        finally
		{
			if (pstmt != null)
				pstmt.close();
		}

        try
		{

			pstmt = con.prepareStatement(m_sSHIPPINGS_INS);

			// Parameter 1 stays bound across executions, so it is set once and only parameters 2
			// to 6 change per row.
			pstmt.setInt(1, iErfid);
			for (int i = 0; i < ss.getShippingVector().size(); i++)
			{
				final SerializableShipping shipObject = ss.getShippingVector().elementAt(i);
				pstmt.setInt(2, shipObject.getShipId());
				pstmt.setString(3, shipObject.getWafers());
				pstmt.setString(4, shipObject.getInstructions());

				// A null release date is stored as SQL NULL, while a null type becomes "None"; get
				// reverses this on read.
				if (shipObject.getReleasedate() != null)
					pstmt.setString(5, shipObject.getReleasedate());
				else
					pstmt.setNull(5, java.sql.Types.VARCHAR);

				if (shipObject.getReleasedateType() != null)
					pstmt.setString(6, shipObject.getReleasedateType());
				else
					pstmt.setString(6, RELEASEDATE_TYPE_NONE);

				logger.debug("stmt = " + m_sSHIPPINGS_INS + ", 1=" + iErfid + ", "
						+ "2=" +shipObject.getShipId() + ", "
						+ "3=" +shipObject.getWafers() + ", "
						+ "4=" +shipObject.getInstructions() + ", "
						+ "5=" +shipObject.getReleasedate() + ", "
						+ "6=" +shipObject.getReleasedateType());
				pstmt.executeUpdate();
				}
		}
        catch (final SQLException exp)
        {
        	logger.error("saveShippingInfo", exp);
        	throw new Exception("Problem in save Shippings.");
        }
        finally
		{
			if (pstmt != null)
				pstmt.close();
		}



	}

    /**
     * Builds a fresh vector and replaces the holder's vector only after all rows are read, so on
     * failure the holder keeps its previous contents.
     */
    protected void get(final Connection con, final int id,
    		final SerializableShippings ss) throws Exception
    {
		logger.info("getShippingInfo id="+id);

		final Vector<SerializableShipping> vecShipInfo = new Vector<SerializableShipping>();

        PreparedStatement pstmt = null;
        ResultSet rslt=null;

		try
		{
			logger.debug("stmt  = " + m_sSHIPPING_SEL + ", 1="+id);
			pstmt = con.prepareStatement(m_sSHIPPING_SEL);

			pstmt.setInt(1, id);
			rslt = pstmt.executeQuery();

			while (rslt.next())
			{
				final int sid = rslt.getInt(1);
				final String wafers = rslt.getString(2);
				// Instructions, release date and type are trimmed, so "abc  " becomes "abc";
				// wafers is kept exactly as stored.
				final String instructions = (rslt.getString(3) == null ? null : rslt.getString(3).trim());
				final String releasedate = (rslt.getString(4) == null ? null : rslt.getString(4).trim());
				final String releasedateType = (rslt.getString(5) == null ? RELEASEDATE_TYPE_NONE : rslt.getString(5).trim());


				final SerializableShipping shipping = new SerializableShipping(sid, wafers, instructions);
				shipping.setReleasedate(releasedate);
				shipping.setReleasedateType(releasedateType);

				vecShipInfo.addElement(shipping);
		    }
        }
        catch (final Exception exp)
        {
        	logger.error("SerializableErfSpec, Problem in creating Route Sequence for erfId", exp);
        	throw new Exception("Error in getting shipping data.");
        }
        finally
		{
			if (pstmt != null)
				pstmt.close();

			if (rslt != null)
				rslt.close();
		}
		ss.setShippingVector(vecShipInfo);
    }

    /**
     * Unlike save, this lets an SQLException propagate unchanged to the caller.
     */
    protected void delete(final Connection con, final int iErfId) throws SQLException
    {
    	final PreparedStatement pstmt = con.prepareStatement(m_sSHIPPINGS_DEL);
    	pstmt.setInt(1, iErfId);
    	logger.debug("deleteShip = " + m_sSHIPPINGS_DEL + ", 1=" + iErfId);
		pstmt.executeUpdate();
		pstmt.close();
    }

   }
