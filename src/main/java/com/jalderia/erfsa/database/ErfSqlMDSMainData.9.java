package com.jalderia.erfsa.database;

import com.jalderia.ems.adapter.MESAdapter;
import com.jalderia.erfsa.client.bl.recipe.RecipeCheckElement;
import com.jalderia.erfsa.client.bl.recipe.RecipeCheckList;
import com.jalderia.erfsa.serializables.siview.setup.MainPDAttributes;
import com.jalderia.erfsa.serializables.siview.setup.ProcessHoldVO;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.util.Helper;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Database lookups for recipes, equipment, product details, process holds and main process definitions.
public class ErfSqlMDSMainData extends ErfSqlData {
    private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);


    /**
     * V_RECIPE, selectCriteria must be one of "Logical Recipe", "Machine Recipe",
     * "PD"
     */
    public List<String> getPerSpecTools(String selectValue, String selectCriteria) {
        String methodName = "getPerSpecTools";
        logger.info(methodName);
        List<String> res = new ArrayList<>(10);
        String sQuery = null;
        // The criteria match is exact and case-sensitive; a null selectCriteria throws
        // NullPointerException before any connection is taken.
        if (selectCriteria.equals("Logical Recipe")) {
            sQuery = "select distinct(MRE.EQP_ID) from FRLRCP LR, " //
                    + "FRLRCP_DSET LRD, " //
                    + "FRMRCP MR, " //
                    + "FRMRCP_EQP MRE " //
                    + "where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " //
                    + "and LRD.RECIPE_ID = MR.RECIPE_ID and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " //
                    + "and LR.LCRECIPE_ID=? order by MRE.EQP_ID";
        } else if (selectCriteria.equals("Machine Recipe")) {
            sQuery = "select distinct(MRE.EQP_ID) from FRLRCP LR, " //
                    + "FRLRCP_DSET LRD, " //
                    + "FRMRCP MR, " //
                    + "FRMRCP_EQP MRE " //
                    + "where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " //
                    + "and LRD.RECIPE_ID = MR.RECIPE_ID and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " //
                    + "and MR.RECIPE_ID=? order by MRE.EQP_ID";
        } else if (selectCriteria.equals("PD")) {
            sQuery = "select distinct EQP_ID  from V_RECIPE_EMS_CHECK where PD_ID = ? order by EQP_ID";
        } else {
            // nothing to do...
            logger.warn(methodName + ": unsupported selectCriteria: " + selectCriteria);
            // Unknown criteria return an empty list without touching the pool, not the "NOT_FOUND"
            // marker.
            return res;
        }

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + ", selectValue=" + selectValue);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, selectValue);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                res.add(rs.getString(1)); // EQP_ID
            }

            // The "NOT_FOUND" marker goes in only after a successful query with no rows; after an
            // SQLException the list stays empty, so callers can tell the two apart.
            if (res.isEmpty()) {
                res.add("NOT_FOUND");
            }
        } catch (SQLException e) {
            logger.error(methodName + ": value=" + selectValue + ", query=" + sQuery, e);
        } finally {
            // Every method returns its connection to the pool in the finally block, on the same
            // pool key it was taken from, so every path hands the connection back.
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
        }
        logger.debug(methodName + ", res=" + res);
        return res;
    }

    public String getModuleLetter(String modulName) {
        String methodName = "getModuleLetter";
        logger.info(methodName + " " + modulName);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        String sQuery = "select " //
                + "DEPARTMENT_LETTER " //
                + "from V_DEPARTMENT " //
                + "where CODE_ID=?";

        String res = null;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_DEPARTMENT);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + "modulName=" + modulName);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, modulName);
            rs = pstmt.executeQuery();

            // "NOT_FOUND" means no matching row; a null result means the query failed, or that the
            // row's DEPARTMENT_LETTER is null.
            if (!rs.next()) {
                res = "NOT_FOUND";
            } else {
                res = rs.getString(1); // DEPARTMENT_LETTER
            }
        } catch (SQLException e) {
            logger.error(methodName + ": modulName=" + modulName + ", query=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_DEPARTMENT);
        }
        logger.debug(methodName + ", res=" + res);
        return res;
    }

    /**
     * Maps each equipment to one machine recipe; if an equipment has several recipes, the row read
     * last wins, since put overwrites. Returns an empty map on no rows or on SQLException.
     */
    public Map<String, String> getEqpAndRecipeByLogRecipe(String logicalRecipeAndVersion) {
        String methodName = "getEqpAndRecipeByLogRecipe";
        logger.info(methodName + " " + logicalRecipeAndVersion);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        String sQuery = "select " //
                + "MRE.EQP_ID, MR.RECIPE_ID from FRLRCP LR, FRLRCP_DSET LRD, " //
                + "FRMRCP MR, FRMRCP_EQP MRE " //
                + "where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " //
                + "and LRD.RECIPE_ID = MR.RECIPE_ID " //
                + "and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " //
                + "and LR.LCRECIPE_ID = ? order BY MRE.EQP_ID";

        Map<String, String> ret = new HashMap<>();
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + "logicalRecipeAndVersion=" + logicalRecipeAndVersion);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, logicalRecipeAndVersion);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                ret.put(rs.getString("EQP_ID"), rs.getString("RECIPE_ID"));
            }
        } catch (SQLException e) {
            logger.error(methodName + ": logicalRecipeAndVersion=" + logicalRecipeAndVersion //
                    + ", query=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
        }

        logger.debug(methodName + ", res=" + ret);
        return ret;
    }

    /**
     * Only the distinct equipment IDs are kept, in HashMap key order, so the query's ORDER BY is
     * not preserved.
     */
    public Vector<String> getEQPs4Recipe(String logicalRecipeAndVersion) {
        return new Vector<String> (getEqpAndRecipeByLogRecipe(logicalRecipeAndVersion).keySet());
    }

    /**
     * One element per machine recipe and equipment pair, in the query order; on SQLException the
     * elements read so far are kept and the list is returned without error.
     */
    public RecipeCheckList getMESRecipes(String logicalRecipeAndVersion, String modulName) {
        String methodName = "getMESRecipes";
        logger.info(methodName + " logicalRecipeAndVersion: " + logicalRecipeAndVersion + ", modulName: " + modulName);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        String sQuery = "select MRE.EQP_ID, MR.NAMESPACE, MR.PHYSICAL_RECIPE_ID, MR.VERSION_ID " //
                + "from FRLRCP LR, FRLRCP_DSET LRD, FRMRCP MR, FRMRCP_EQP MRE" //
                + " where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY" //
                + " and LRD.RECIPE_ID = MR.RECIPE_ID" //
                + " and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY" //
                + " and LR.LCRECIPE_ID = ?" //
                + " order by MR.NAMESPACE, MR.PHYSICAL_RECIPE_ID, MR.VERSION_ID, MRE.EQP_ID";

        RecipeCheckList res = new RecipeCheckList(modulName);

        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + "logicalRecipeAndVersion=" + logicalRecipeAndVersion);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, logicalRecipeAndVersion);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                RecipeCheckElement element = new RecipeCheckElement();
                element.setRequestedToolId(rs.getString(1));
                element.setRecipeNamespace(rs.getString(2));
                element.setMachineRecipe(rs.getString(3));
                element.setMachineRecipeVersion(rs.getString(4));
                res.addElement(element);
            }
        } catch (SQLException e) {
            logger.error(methodName + ": modulName=" + modulName + ", query=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
        }
        logger.debug(methodName + ", res=" + res);
        return res;
    }

    public List<String> getLogicalRecipes(String logicalRecipeAndVersion) {
        String methodName = "getLogicalRecipes";
        logger.info(methodName + " " + logicalRecipeAndVersion);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        String sQuery = "select distinct LR.LCRECIPE_ID LOGICAL_RECIPE " //
                + "from FRLRCP LR where LR.LCRECIPE_ID like ? order by LOGICAL_RECIPE";

        List<String> res = new ArrayList<>();
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + "logicalRecipeAndVersion=" + logicalRecipeAndVersion);

            pstmt = con.prepareStatement(sQuery);
            // Prefix search: "ABC" matches every logical recipe starting with ABC. Any % or _ in
            // the input also acts as a wildcard.
            pstmt.setString(1, logicalRecipeAndVersion + "%");
            rs = pstmt.executeQuery();

            while (rs.next()) {
                res.add(rs.getString(1)); // LOGICAL_RECIPE
            }
        } catch (SQLException e) {
            logger.error(methodName + ": sQuery=" + sQuery + "\n" //
                    + "logicalRecipeAndVersion=" + logicalRecipeAndVersion, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
        }
        logger.debug(methodName + ", res=" + res);
        return res;
    }

    public boolean existLogicalRecipe(String logicalRecipeAndVersion) {
        String methodName = "existLogicalRecipe";

        String res = existValuePerQuery(logicalRecipeAndVersion, methodName,
                "select LR.LCRECIPE_ID LOGICAL_RECIPE " //
                        + "from FRLRCP LR where LR.LCRECIPE_ID = ?",
                IErfConnectionPool.DB_V_RECIPE_EMS);
        // A row whose LCRECIPE_ID is empty, or a failed query, both count as not existing.
        return !Helper.isStrEmpty(res);
    }

    public String isLogicalRecipeExistsInSiview(String logicalRecipe)
            throws RemoteException {
        String isExists = "1";
        // Null, empty or "perSpec" (any case) recipes skip the lookup and report "1", so callers
        // treat them as present.
        if(logicalRecipe != null && logicalRecipe.length() > 0 && !logicalRecipe.equalsIgnoreCase("perSpec")){
            isExists = existLogicalRecipe(logicalRecipe) ? "1" : "0";
        }
        return isExists;
    }

    public String isMachineRecipeToolIdsExistsInSiview(String machineRecipe, String toolId)
            throws RemoteException {
        String isExists = "1";
        // Null, empty or "perSpec" (any case) recipes are not looked up and count as existing
        // ("1").
        if(machineRecipe != null && machineRecipe.length() > 0 && !machineRecipe.equalsIgnoreCase("perSpec")){
            String[] tools = null;
            // A comma-separated toolId is checked tool by tool, e.g. "T1,T2" gives two lookups; a
            // null toolId throws NullPointerException here.
            if (toolId.indexOf(",") > -1) {
                tools = toolId.split(",");
            } else {
                tools = new String[]{ toolId };
            }
            logger.info("ER Tool Id Check:ER:"+ machineRecipe + ":toolId:" + toolId + ":tools:" + Arrays.asList(tools));
            if(tools != null && tools.length > 0){
                for (String toolIdUsed : tools) {
                    Properties prop = getMachineRecipeByMREqp(machineRecipe, toolIdUsed);
                    // Any listed tool whose lookup yields no RECIPE_ID makes the whole check "0"
                    // at once; the match itself ignores case.
                    if (prop != null && prop.containsKey("RECIPE_ID")) {
                        isExists = (prop.get("RECIPE_ID").toString().equalsIgnoreCase(machineRecipe) ? "1" : "0");
                        // Reference comparison works only because isExists is always assigned one
                        // of the literals "1" or "0" above, which are interned; the first
                        // mismatching tool ends the loop with "0".
                        if(isExists == "0"){
                            return isExists;
                        }
                    } else {
                        return "0";
                    }
                }
            }
        }
        return isExists;
    }

    /**
     * Runs a single-parameter query and returns column 1 of the last row, or null if there are no
     * rows or the query fails.
     */
    private String existValuePerQuery(String val, String methodName, String sQuery,
            IErfConnectionPool.DBService_Table dbTable) {
        logger.info(methodName + " val: " + val);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        String res = null;
        try {
            con = m_conPool.dequeueConnection(dbTable);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + methodName + "val=" + val);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, val);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                res = rs.getString(1);
            }
        } catch (SQLException e) {
            logger.error(methodName + ": sQuery=" + sQuery + "\n" //
                    + "val=" + val, e);
        } finally {
            close(methodName, con, pstmt, rs, false, dbTable);
        }
        logger.debug(methodName + ", res=" + res);
        return res;
    }

    public boolean[] existEqps(String[] toolsArr) {
        String methodName = "existEqps";
        logger.info(methodName + " ToolsArr: " + Helper.strArray2String(toolsArr));
        // An empty or null input gives a one-element {false} array, not an empty one, so the
        // result length does not always equal the input length.
        if (Helper.isListEmpty(toolsArr)) {
            return new boolean[] { false };
        }

        boolean[] resArr = new boolean[toolsArr.length];
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        String sQuery = "select count(*) from frEqp where eqp_id=?";

        // The statement is prepared once and re-run for each tool; -1 marks a count that could not
        // be read.
        int res = -1;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FREQP);
            logger.debug(methodName + ": sQuery=" + sQuery);
            pstmt = con.prepareStatement(sQuery);

            for (int i = 0; i < toolsArr.length; i++) {
                // IDs are trimmed, so " T1 " is checked as "T1"; a null entry throws
                // NullPointerException, which is not caught here.
                pstmt.setString(1, toolsArr[i].trim()); // EQP_ID
                rs = pstmt.executeQuery();

                if (rs.next()) {
                    res = rs.getInt(1);
                } else {
                    res = -1;
                }
                // On SQLException the loop stops, and this tool and all later ones stay false as
                // in the new array.
                resArr[i] = res > 0;
            }
        } catch (SQLException e) {
            logger.error(methodName + " exception querying tools=" + Helper.strArray2String(toolsArr)
                    + ", query=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FREQP);
        }
        logger.debug(MessageFormat.format("{0}: tools={1} --> result={2}", methodName //
                , Helper.strArray2String(toolsArr), Arrays.toString(resArr)));
        return resArr;
    }

    public ProductDetails getProductDetails(String productID) {
        String methodName = "getProductDetails";
        logger.info(methodName + " " + productID);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        String sQuery = "select PG.PRODGRP_ID, PG.TECH_ID "
                + "from FRPRODSPEC P, FRPRODGRP PG "
                + "where  P.PRODGRP_ID = PG.PRODGRP_ID and P.PRODSPEC_ID = ?";

        ProductDetails result = new ProductDetails(productID);
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
            logger.debug(methodName + ": sQuery=" + sQuery);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, productID);
            rs = pstmt.executeQuery();

            // Only the first row is used; with no match the details keep only the product ID.
            if (rs.next()) {
                result.setProductGroupID(rs.getString(1));
                result.setTechnologyID(rs.getString(2));
            }

        } catch (SQLException e) {
            logger.error(methodName + ": ", e);
            // This return changes nothing, since the method would return the same object below and
            // the finally block runs either way.
            return result;
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
        }

        return result;
    }

    /**
     * Reason codes for process holds
     * 
     * @return code_id, description.
     */
    public Hashtable<String, String> getProcessHoldReasonCodes() {
        String methodName = "getProcessHoldReasonCodes";
        logger.info(methodName);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        String sQuery = "select code_id, description from FRCODE where category_id='ProcessHold'";

        // Hashtable rejects null keys and values, so null descriptions are replaced by "" below; a
        // null code_id would throw NullPointerException.
        Hashtable<String, String> result = new Hashtable<>();
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRCODE);
            logger.debug(methodName + ": sQuery=" + sQuery);

            pstmt = con.prepareStatement(sQuery);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                String desc = rs.getString("description");
                // wasNull must be checked right after the getString call for the same column,
                // before any other column is read.
                if (rs.wasNull()) {
                    desc = "";
                }
                result.put(rs.getString("code_id"), desc);
            }

        } catch (SQLException e) {
            logger.error(methodName + ": sQuery=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FRCODE);
        }

        logger.debug(methodName + ", res=" + result);
        return result;
    }

    /**
     * Only holds set by the current MES adapter user are returned; holds by other users on the
     * route are left out.
     */
    public List<ProcessHoldVO> getProcessHolds(String mainPDID) {
        String methodName = "getProcessHolds";
        logger.info(methodName + " " + mainPDID);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        String sQuery = "select ope_no, user_id, reason_code, claim_memo from frpd_processhold "//
                + "where route_id = ? and hold_type='ProcessHold' and user_id = ?";

        List<ProcessHoldVO> processHoldList = new ArrayList<>();
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRCODE);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + "mainPDID=" + mainPDID);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, mainPDID);
            // The user comes from the MESAdapter singleton, so the result depends on its
            // configured user at call time.
            pstmt.setString(2, MESAdapter.getInstance().getSiViewUser());
            rs = pstmt.executeQuery();

            while (rs.next()) {
                ProcessHoldVO processHold = ProcessHoldVO.create(mainPDID, rs.getString("OPE_NO"),
                        rs.getString("USER_ID"), rs.getString("REASON_CODE"), rs.getString("CLAIM_MEMO"));
                processHoldList.add(processHold);
            }

        } catch (SQLException e) {
            logger.error(methodName + ": sQuery=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FRCODE);
        }

        logger.debug(methodName + ", res=" + processHoldList);
        return processHoldList;
    }

    public MainPDAttributes getMainPDAttributes(String mainPDID) {
        String methodName = "getMainPDAttributes";
        logger.info(methodName + " " + mainPDID);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        String sQuery = "select DESCRIPTION, FLOW_TYPE, MAINPD_TYPE, START_BANK_ID, END_BANK_ID "
                + "from V_MAINPD where MAINPD_ID = ?";

        MainPDAttributes result = new MainPDAttributes(mainPDID);

        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + "mainPDID=" + mainPDID);
            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, mainPDID);
            rs = pstmt.executeQuery();

            // Only the first row is read; if the ID is unknown or the query fails, the attributes
            // keep only the ID.
            if (rs.next()) {
                result.setDescription(rs.getString("DESCRIPTION"));
                result.setFlowType(rs.getString("FLOW_TYPE"));
                result.setMainProcessDefinitionType(rs.getString("MAINPD_TYPE"));
                result.setStartBank(rs.getString("START_BANK_ID"));
                result.setEndBank(rs.getString("END_BANK_ID"));
            }

        } catch (SQLException e) {
            logger.error(methodName + ": sQuery=" + sQuery + "\n" //
                    + "mainPDID=" + mainPDID, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD);
        }

        logger.debug(methodName + ", res=" + result);
        return result;
    }

}
