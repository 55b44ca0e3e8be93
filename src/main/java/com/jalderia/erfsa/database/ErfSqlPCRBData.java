package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.pcrb.PCRBDetails;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads PCRB details, originators and facilitators from the PCRB database.
 */
public class ErfSqlPCRBData extends ErfSqlData{

	private static final String LIST_SEPARATOR = ";";
	
	// PCRB readouts
	private static final String PCRB_NUMBER = "pcrbnumber";
	/**
	 * These names are the column aliases used in the queries below and must stay in step with
	 * them.
	 */
	private static final String PCRB_APPROVALSTATUS = "pcrbapprovalstatus";
	private static final String PCRB_CLASSIFICATION = "pcrbclassification";
	private static final String PCRB_APPROVEDLOTQTY = "approvedlotqty";
	private static final String PCRB_QUALPLANNO = "qualplanno";
	private static final String PCRB_QUALPLANTYPE = "qualplantype";
	private static final String PCRB_DEVICEIDLIST = "deviceidlist";
	private static final String PCRB_PROCESSIDLIST = "processidlist";
	private static final String PCRB_ORIGINATOR = "pcrboriginator";
	private static final String PCRB_FACILITATORS_LOGIN = "facilitatorslogin";

	// The LIKE patterns are "%item%", so this query also returns rows
	// whose device or process ID lists only partly match the search item.
	// Exact matching against the semicolon separated lists is done afterwards.
	//
	// 1 = Product/Device
	// 2 = Route/Process
	// 3 = Fab Location
	private static final String PCRB_DETAILS_QUERY = 
			"SELECT DISTINCT cr.crno AS " + PCRB_NUMBER + ", " +
					"cr.crp_classification AS " + PCRB_CLASSIFICATION + ", " +
					"crqualplan.approvedlotqty AS " + PCRB_APPROVEDLOTQTY + ", " +
					"crqualplan.qualplantype AS " + PCRB_QUALPLANTYPE + ", " +
					"crqualplan.qualplanno AS " + PCRB_QUALPLANNO + ", " +
					"(SELECT keyworddetail.keywordvalue FROM keyworddetail " +
			            "WHERE cr.status = keyworddetail.keywordcode " +
			            "AND keyworddetail.keyword_id = 1) AS " + PCRB_APPROVALSTATUS + ", " +
					"crqualplan.deviceidlist AS " + PCRB_DEVICEIDLIST + ", " +
					"crqualplan.processidlist AS " + PCRB_PROCESSIDLIST + " " +
				    "FROM cr, crqualplan " +
			        "WHERE cr.cr_id = crqualplan.cr_id " +
					"AND crqualplan.approveraction = 'Approve' " +
					"AND crqualplan.lotexecutionmethod = 'SPSR/ERF' " +
			        "AND crqualplan.deviceidlist LIKE ? " +
			        "AND crqualplan.processidlist LIKE ? " +
			        "AND (SELECT keyworddetail.keywordvalue FROM keyworddetail " +
			            "WHERE cr.fablocation = keyworddetail.keywordcode " +
			            "AND keyworddetail.keyword_id = 2) = ?";

	
	// 1 = PCRB number
	private static final String PCRB_ORIGINATOR_QUERY = 
			"SELECT REPLACE(REPLACE(originator, 'CHRTAD\\'), 'CHRTADTEST\\') " + PCRB_ORIGINATOR + " " +
					"FROM cr " +
					"WHERE cr.crno = ?";

	// 1 = FAB ID
	private static final String PCRB_FACILITATOR_QUERY = 
			"SELECT REPLACE(REPLACE(REPLACE(facilitators, 'CHRTAD\\'), 'gfoundries'), 'CHRTADTEST\\') AS " + PCRB_FACILITATORS_LOGIN + " " +
					"FROM fabconfig " +
					"WHERE fab_id = ?";

	/**
	 * Logged as the method name at entry and as the message on SQL errors.
	 */
	private static final String GET_PCRB_DETAILS = "getPCRBDetails";
	private static final String GET_PCRB_ORIGINATOR = "getPCRBOriginator";
	private static final String GET_PCRB_FACILITATOR = "getPCRBFacilitators";
	
	private static final String QUERY = "query = ";
	
	private Logger logger = LoggerFactory.getLogger(ErfSqlPCRBData.class);
	
	public ErfSqlPCRBData(IErfConnectionPool conPool){
		super(conPool);
	}

	
	/**
	 * Returns the approved PCRBs whose device and process ID lists contain the given product and route
	 * at the given fab location.
	 */
    public List<PCRBDetails> getPCRBDetails(String product, String route, String fabLocation) {
		logger.info(GET_PCRB_DETAILS);
		List<PCRBDetails> pcrbs = new ArrayList<PCRBDetails>();
		// Blank input is rejected before any connection is taken, so no pooled connection is held
		// when this throws.
		if(StringUtils.isBlank(product) || StringUtils.isBlank(route) || StringUtils.isBlank(fabLocation)) {
			throw new IllegalArgumentException(MessageFormat.format("Product ({0}), route ({1}) and fabLocation ({2}) must not be null.", product, route, fabLocation));
		}
		// The wildcards only narrow the rows in SQL; a LIKE match is not an exact match, so
		// listContainsItem must still run on every row. Characters such as % or _ inside product
		// or route also act as wildcards here.
		String queryProduct = "%" + product + "%";
		String queryRoute = "%" + route + "%";
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_GEMD_PCRB);
            logger.info(QUERY + m_conPool.getDBServiceName());
            logger.info(QUERY + PCRB_DETAILS_QUERY + "; product= " + queryProduct + "; route=" + queryRoute + "; fabLocation=" + fabLocation);

            pstmt = con.prepareStatement(PCRB_DETAILS_QUERY);
            pstmt.setString(1, queryProduct);
            pstmt.setString(2, queryRoute);
            pstmt.setString(3, fabLocation);
            rs = pstmt.executeQuery();
            
            String pcrbNumber;
            String resultDeviceIdList;
            String resultProcessIdList;
            while(rs.next()) {
            	// PCRB Number must be set
            	pcrbNumber = rs.getString(PCRB_NUMBER);
            	
            	// Rows without a PCRB number are skipped, so every returned bean has a non-empty
            	// number.
            	if(StringUtils.isEmpty(pcrbNumber)) {
            		continue;
            	}
            	
            	// Filtering matching device ID and route (equal or semicolon list):
        		// Exact match can be found directly.
        		// If not, search entry is split up according to list separator and match performed over this list: 
            	// Examples:
            	// Example 1: search device ID "W5100-BG4FK2"
            	// found device ID list    PCRB Device Id (PCRB_DEVICEIDLIST)
            	// W5100-BG4FK2-540;ABCD   (X)
            	// W5100-B4F1DA-54C        (X)
            	// W5100-BG4FKS            (X)
            	// ABCD-W5100-BG4FK2-540   (X)
            	// W5100-BG4FK1;W5100-BG4FK2;W5100-BG4FK3    (OK)
            	//
            	// Example 2: search device ID "W5100"
            	// found device ID list    PCRB Device Id (PCRB_DEVICEIDLIST)
            	// W5100-BG4FK2-540;ABCD   (X)
            	// W5100-B4F1DA-54C        (X)
            	// W5100-BG4FKS            (X)
            	// ABCD-W5100-BG4FK2-540   (X)
            	// A;B;C;W5100;D           (OK)
            	resultDeviceIdList = rs.getString(PCRB_DEVICEIDLIST);
            	resultProcessIdList = rs.getString(PCRB_PROCESSIDLIST);
            	// Both lists must contain their item exactly; a row with a null device or process
            	// list fails at split in listContainsItem and throws a NullPointerException, which
            	// the SQLException handler does not catch.
            	if(!listContainsItem(product, resultDeviceIdList) || !listContainsItem(route, resultProcessIdList)) {
            		continue;
            	}
            	
            	// create PCRB data bean:
            	PCRBDetails pcrb = new PCRBDetails();
            	pcrb.setPCRBNumber(pcrbNumber);
            	pcrb.setPCRBApprovalStatus(rs.getString(PCRB_APPROVALSTATUS));
            	pcrb.setPCRBClassification(rs.getString(PCRB_CLASSIFICATION));
            	// getInt returns 0 for a SQL NULL, so a missing lot quantity or qual plan number
            	// cannot be told apart from 0.
            	pcrb.setPCRBApprovedLotQty(rs.getInt(PCRB_APPROVEDLOTQTY));
            	pcrb.setPCRBQualPlanNo(rs.getInt(PCRB_QUALPLANNO));
            	pcrb.setPCRBQualPlanType(rs.getString(PCRB_QUALPLANTYPE));
            	pcrbs.add(pcrb);
            }

        } catch (SQLException e) {
            // A query failure is only logged; the caller gets the rows collected before the
            // failure, possibly an empty list, never null.
            logger.error(GET_PCRB_DETAILS, e);
        }
        finally {
            // Runs on every path, including the early returns inside the loop body, so the
            // connection always goes back to the pool.
            close(con, pstmt, rs, false, IErfConnectionPool.DB_GEMD_PCRB);
        }
        logger.debug("pcrbs.size() = " + pcrbs.size());
        // Sorting happens after the connection is released and also on a partly filled list after
        // a failure.
        Collections.sort(pcrbs, new PCRBDetails.PCRBDetailsComparator());
        return pcrbs;
	}

	/**
	 * Returns the originator login of the given PCRB, or null if it is not found or the query fails.
	 */
    public String getPCRBOriginator(String pcrbNumber) {
		logger.info(GET_PCRB_ORIGINATOR);
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_GEMD_PCRB);
            logger.info(QUERY + m_conPool.getDBServiceName());
            logger.info(QUERY + PCRB_ORIGINATOR_QUERY + "; PCRB number= " + pcrbNumber);

            pstmt = con.prepareStatement(PCRB_ORIGINATOR_QUERY);
            pstmt.setString(1, pcrbNumber);
            rs = pstmt.executeQuery();

            // Only the first row is read; if several rows share the PCRB number, the rest are
            // ignored.
            if (rs.next())
                return rs.getString(PCRB_ORIGINATOR);
        } catch (SQLException e) {
            logger.error(GET_PCRB_ORIGINATOR, e);
        }
        finally {
            close(con, pstmt, rs, false, IErfConnectionPool.DB_GEMD_PCRB);
        }
        // Reached both when no row matches and when the query fails, so null does not tell the two
        // apart.
        return null;
	}

	
	/**
	 * Returns the facilitator logins of the given fab, or null if the fab is not found or the query fails.
	 */
    public List<String> getPCRBFacilitators(int fabId) {
		logger.info(GET_PCRB_FACILITATOR);
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_GEMD_PCRB);
            logger.info(QUERY + m_conPool.getDBServiceName());
            logger.info(QUERY + PCRB_FACILITATOR_QUERY + "; FAB_ID= " + fabId);

            pstmt = con.prepareStatement(PCRB_FACILITATOR_QUERY);
            pstmt.setInt(1, fabId);
            rs = pstmt.executeQuery();

            if (rs.next()) {
            	String facilitators = rs.getString(PCRB_FACILITATORS_LOGIN);
            	// A null or empty facilitator column gives an empty list, while a missing fab row
            	// gives null from the end of the method.
            	if(StringUtils.isEmpty(facilitators)) {
            		return Collections.emptyList();
            	}
            	// A value without separators is returned as a one-element immutable list; callers
            	// must not add to the returned list in this case or in the empty case.
            	if(!facilitators.contains(LIST_SEPARATOR)) {
                    return Collections.singletonList(facilitators);
            	}
            	// StringTokenizer skips empty tokens, so "a;;b" yields ["a", "b"] and a value made
            	// only of separators, such as ";", yields an empty list.
            	StringTokenizer st = new StringTokenizer(facilitators, LIST_SEPARATOR);
            	List<String> facilitatorsList = new ArrayList<String>();
            	while(st.hasMoreTokens()) {
            		facilitatorsList.add(st.nextToken());
            	}
                return facilitatorsList;
            }
        } catch (SQLException e) {
            logger.error(GET_PCRB_FACILITATOR, e);
        }
        finally {
            close(con, pstmt, rs, false, IErfConnectionPool.DB_GEMD_PCRB);
        }
        // Null here means the fab was not found or the query failed, unlike the empty list for a
        // fab with no facilitators.
        return null;
	}
	
	/**
	 * Checks if listToSearch is a string containing only this item or a semicolon separated list with this item.
	 * @param item item to search
	 * @param listToSearch list to check if it contains the item to search
	 * @return true iff listToSearch contains item
	 */
	static boolean listContainsItem(String item, String listToSearch) {
		// Checking equality first avoids the split for the common single-value list; item must not
		// be null.
		if(item.equals(listToSearch)) {
			return true;
		}
		// String.split drops trailing empty strings, so "A;B;" yields ["A", "B"]; an empty entry
		// between separators, as in "A;;B", stays as "" and only matches an empty item.
		String[] splittedItemList = listToSearch.split(LIST_SEPARATOR);
		boolean foundMatchingItem = false;
		for(String anItem: splittedItemList) {
			if(item.equals(anItem)) {
				foundMatchingItem = true;
				break;
			}
		}
		return foundMatchingItem;
	}
}
