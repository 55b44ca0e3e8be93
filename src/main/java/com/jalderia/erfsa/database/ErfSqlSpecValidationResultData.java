/*
 * Stores and reads back the validation results of one ERF id in ERF_VALIDATION_RESULT, using a
 * connection the caller supplies. save first calls delete for the id and then batch-inserts the
 * list, so the table holds only the latest list for that id. get reads the rows in SEQ order and
 * appends them to the caller's list. Each message is written twice, a shortened copy in MESSAGE
 * and the full text as a CLOB in LMESSAGE, and get prefers the CLOB whenever it is not null. No
 * commit or rollback happens here, so the caller's connection settings decide when changes become
 * permanent.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.erfspec.ValidationResult;
import com.jalderia.erfsa.util.DBUtils;
import com.jalderia.erfsa.util.IOUtils;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSpecValidationResultData {
		private static final String DELETE = "DELETE FROM ERF_VALIDATION_RESULT WHERE ERF_ID=?";
		private static final String INSERT = 
	        "INSERT INTO ERF_VALIDATION_RESULT (ERF_ID, SEQ, MESSAGE, LMESSAGE, SEVERITY, ERROR_CODE, CATEGORY, DEPARTMENT, CONTEXT, REQUESTOR_COMMENT) " + 
	            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; 
		 
		private static final String SELECT = "SELECT ERF_ID, SEQ, MESSAGE, LMESSAGE, SEVERITY, ERROR_CODE, CATEGORY, DEPARTMENT, CONTEXT, REQUESTOR_COMMENT FROM ERF_VALIDATION_RESULT WHERE ERF_ID=? ORDER BY SEQ"; 
		 
		private Logger logger = LoggerFactory.getLogger(ErfSqlSpecValidationResultData.class);
		
		public void save(Connection con, int erfId, List<ValidationResult> resultList) throws Exception {
			PreparedStatement pstmt = null;
			// remove old results
			delete(con, erfId);
			try { 
	            pstmt = con.prepareStatement(INSERT);
                // add new data
	            int sequence = 0;
	            for(ValidationResult validationResult : resultList) {
	                // Parameter positions restart at 1 for each batch entry, and the setter order
	                // must match the INSERT column list.
	                int index = 1;
					pstmt.setInt(index++, erfId);
		            pstmt.setInt(index++, sequence++);
		            // abbreviate keeps at most 4000 characters, so a 5000-character message is
		            // stored here as its first 3997 characters plus "...". The full text goes to
		            // LMESSAGE.
		            pstmt.setString(index++, StringUtils.abbreviate(validationResult.getMessage(), 4000));
		            pstmt.setClob(index++, new StringReader(validationResult.getMessage()));
		            pstmt.setString(index++, validationResult.getSeverity().name());
		            pstmt.setString(index++, validationResult.getErrorCode());
		            pstmt.setString(index++, validationResult.getCategory());
		            pstmt.setString(index++, validationResult.getDepartmentName());
		            pstmt.setString(index++, validationResult.getContext());
		            pstmt.setString(index++, validationResult.getRequestorComment());
		            logger.debug(INSERT + validationResult);
		            pstmt.addBatch(); 
	            }
	            // All rows go to the database in one batch. An empty list sends nothing, leaving
	            // the id with no rows after the delete.
	            pstmt.executeBatch();
	        }
	        catch (SQLException exp) {
	            logger.error("saveValidationResults", exp);
	            // The SQLException is only logged; the thrown Exception carries just this message
	            // and not the cause.
	            throw new Exception("Problem saving ValidationResults");
	        }
	        finally {
	            DBUtils.closeQuietly(pstmt);
	        }
	    }
		
		public void get(Connection con, int erfId, List<ValidationResult> resultList) throws Exception {
			logger.info("getValidationResults id=" + erfId);
			PreparedStatement pstmt = null;
			ResultSet rslt = null;
	        try {
	            logger.debug(SELECT + erfId);
	            pstmt = con.prepareStatement(SELECT);
	            pstmt.setInt(1, erfId); 
	            rslt = pstmt.executeQuery();
	            while (rslt.next()) {
	            	// A null LMESSAGE makes the row fall back to the possibly shortened MESSAGE
	            	// column.
	            	Clob messageClob = rslt.getClob("LMESSAGE");
	            	String message = null;
	            	if (messageClob != null) {
	            		message = IOUtils.readCharacterStream(messageClob.getCharacterStream());
	            	} else {
	            		message = rslt.getString("MESSAGE");
	            	}
	            	resultList.add(new ValidationResult.Builder()
	            		.message(message)
	            		.severity(rslt.getString("SEVERITY"))
	            		.errorCode(rslt.getString("ERROR_CODE"))
	            		.category(rslt.getString("CATEGORY"))
	            		.departmentName(rslt.getString("DEPARTMENT"))
	            		.context(rslt.getString("CONTEXT"))
	            		.requestorComment(rslt.getString("REQUESTOR_COMMENT"))
	            		.build());
	            }
	        }
	        catch (Exception exp) {
	            // Any failure is caught here, including one from the builder. Results added to
	            // resultList before the failure stay in the caller's list.
	            logger.error("Error reading ValidationResults", exp);
	            throw new Exception("Error reading ValidationResults");
	        }
	        finally {
	            DBUtils.closeQuietly(rslt);
	            DBUtils.closeQuietly( pstmt);
	        }
	    }
		
		public void delete(Connection con, int erfId) throws Exception {
			PreparedStatement pstmt = null;
	        try {
	        	pstmt = con.prepareStatement(DELETE); 
            	pstmt.setInt(1, erfId);
            	logger.debug("deleteValidationResults id=" + erfId);
            	pstmt.executeUpdate();
	        }
	        finally {
	        	DBUtils.closeQuietly(pstmt);
	        }
	    }
}
