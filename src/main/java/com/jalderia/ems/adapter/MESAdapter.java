/*
 * Sets and cancels process holds in the MES through one shared adapter instance. Each hold call
 * builds a transaction request from the given IDs and a user object made from the stored SiView
 * credentials, then runs it through ErfMESService. Any failure becomes an MESException whose
 * message comes from the createPHoldExMsg overloads. The credentials are read on each call, so the
 * setters must run before the first hold request.
 */
package com.jalderia.ems.adapter;

import com.jalderia.ems.adapter.exceptions.ErrorCodes;
import com.jalderia.ems.adapter.exceptions.MESException;
import com.jalderia.erfsa.bl.setupprep.ErfMESService;
import com.jalderia.fabgui.mes.siview.transaction.TxProcessHoldCancelReq;
import com.jalderia.fabgui.mes.siview.transaction.TxProcessHoldReq;
import com.jalderia.fabgui.mes.siview.transaction.data.ObjectIdentifier;
import com.jalderia.fabgui.mes.siview.transaction.data.SiViewUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MESAdapter {
    
    /**
     * Created eagerly at class load, and getInstance always returns this one object, so all
     * callers share the credentials below.
     */
    private static MESAdapter ourInstance = new MESAdapter();
    private Logger logger = LoggerFactory.getLogger(MESAdapter.class);

    private String siViewUser;
    private String siViewPassword;
    
    public static MESAdapter getInstance() {
        return ourInstance;
    }

    private MESAdapter() {}
    
    public void setSiViewUser(String siViewUser) {
        this.siViewUser = siViewUser;
    }
    
    public void setSiViewPassword(String siViewPassword) {
        this.siViewPassword = siViewPassword;
    }
    
    public String getSiViewUser() {
        return this.siViewUser;
    }
    
    /**
     * Builds a new user object on every call from the current credential fields, so a later setter
     * call affects the next transaction.
     */
    private SiViewUser getSiViewUserObject() {
        SiViewUser theUser = new SiViewUser(this.siViewUser, this.siViewPassword);
        
        return theUser;
    }

    /**
     * Fails in three ways, and each one logs the code and throws with a details message built from
     * the request: MES001 when running the transaction throws, MES002 when it returns null, and
     * MES003 when the return code is not "0".
     */
    public void setProcessHold(String holdType, String routeID, String operationNumber, String productID, String reasonCodeID, boolean withExecHoldFlag, String claimMemo) throws MESException {
        // Each ID is wrapped with an empty second component.
        ObjectIdentifier oi_routeID = new ObjectIdentifier(routeID, "");
        ObjectIdentifier oi_productID = new ObjectIdentifier(productID, "");
        ObjectIdentifier oi_reasonCodeID = new ObjectIdentifier(reasonCodeID, "");

        TxProcessHoldReq tx = new TxProcessHoldReq(getSiViewUserObject(), holdType, oi_routeID, operationNumber,
                oi_productID, oi_reasonCodeID, withExecHoldFlag, claimMemo);
        TxProcessHoldReq l_ret_transaction = null;
        try {
            // The cast sits inside the try, so a result of another transaction type is also
            // reported as MES001, carrying the ClassCastException message.
            l_ret_transaction = (TxProcessHoldReq) ErfMESService.getInstance().runMES(tx);
        } catch (Exception e) {
            logger.error(ErrorCodes.MES001, e);
            String msg = createPHoldExMsg(ErrorCodes.MES001 + "\n\n" + e.getMessage(), tx);
            throw MESException.create(ErrorCodes.MES001, msg);
        }

        if (l_ret_transaction != null) {
            String rc = l_ret_transaction.getReturnCode();
            // Only the exact string "0" counts as success. For example, a return code of "12"
            // yields an MES003 message that shows the code and the MES message line after the
            // intro.
            if (!rc.equals(String.valueOf(0))) {
                logger.error(ErrorCodes.MES003);
                String msg = createPHoldExMsg(ErrorCodes.MES003 + "\n\n" + "MES Return Code: " + rc + "\n" + "MES Message    : "
                        + l_ret_transaction.getMsgLine(), tx);
                throw MESException.create(ErrorCodes.MES003, msg);
            }
        } else {
            logger.error(ErrorCodes.MES002);
            String msg = createPHoldExMsg(ErrorCodes.MES002, tx);
            throw MESException.create(ErrorCodes.MES002, msg);
        }
    }

    /**
     * Follows setProcessHold step by step, but adds the release reason code to the request and
     * uses MES004 instead of MES003 for a non-zero return code.
     */
    public void cancelProcessHold(String holdType, String routeID, String operationNumber, String productID, String reasonCodeID,
            String releaseReasonCodeID, boolean withExecHoldFlag, String claimMemo) throws MESException {
        ObjectIdentifier oi_routeID = new ObjectIdentifier(routeID, "");
        ObjectIdentifier oi_productID = new ObjectIdentifier(productID, "");
        ObjectIdentifier oi_reasonCodeID = new ObjectIdentifier(reasonCodeID, "");
        ObjectIdentifier oi_releaseReasonCodeID = new ObjectIdentifier(releaseReasonCodeID, "");

        TxProcessHoldCancelReq tx = new TxProcessHoldCancelReq(getSiViewUserObject(), holdType, oi_routeID, operationNumber,
                oi_productID, oi_reasonCodeID, oi_releaseReasonCodeID, withExecHoldFlag, claimMemo);
        TxProcessHoldCancelReq l_ret_transaction = null;
        try {
            l_ret_transaction = (TxProcessHoldCancelReq) ErfMESService.getInstance().runMES(tx);
        } catch (Exception e) {
            logger.error(ErrorCodes.MES001, e);
            String msg = createPHoldExMsg(ErrorCodes.MES001 + "\n\n" + e.getMessage(), tx);
            throw MESException.create(ErrorCodes.MES001, msg);
        }

        if (l_ret_transaction != null) {
            String rc = l_ret_transaction.getReturnCode();
            if (!rc.equals(String.valueOf(0))) {
                logger.error(ErrorCodes.MES004);
                String msg = createPHoldExMsg(ErrorCodes.MES004 + "\n\n" + "MES Return Code: " + rc + "\n" + "MES Message    : "
                        + l_ret_transaction.getMsgLine(), tx);
                throw MESException.create(ErrorCodes.MES004, msg);
            }
        } else {
            logger.error(ErrorCodes.MES002);
            String msg = createPHoldExMsg(ErrorCodes.MES002, tx);
            throw MESException.create(ErrorCodes.MES002, msg);
        }
    }
    
    /**
     * A null request returns the intro unchanged; otherwise the request's fields feed the
     * six-argument overload, which reads each ID's identifier.
     */
    protected String createPHoldExMsg(String intro, TxProcessHoldReq request) {
        if (request == null) {
            return intro;
        }
        return createPHoldExMsg(intro, request.getHoldType(), request.getRouteID().getIdentifier(), request.getOperationNumber(), request.getProductID().getIdentifier(), request.getReasonCodeID().getIdentifier());
    }
    
    /**
     * Lists the same five fields as the set-hold variant, so the release reason code does not
     * appear in the details.
     */
    protected String createPHoldExMsg(String intro, TxProcessHoldCancelReq request) {
        if (request == null) {
            return intro;
        }
        return createPHoldExMsg(intro, request.getHoldType(), request.getRouteID().getIdentifier(), request.getOperationNumber(), request.getProductID().getIdentifier(), request.getReasonCodeID().getIdentifier());
    }

    /**
     * Produces the intro, a "Details: " line and five indented lines in a fixed order, each ending
     * with a newline. For example, an MES002 intro gives seven lines, with hold type first and
     * operation number last. StringBuilder appends null values as the text null.
     */
    protected String createPHoldExMsg(String intro, String holdType, String routeID, String operationNumber, String productID, String reasonCodeID) {
        StringBuilder msg = new StringBuilder();
        msg.append(intro).append("\n");
        msg.append("Details: ").append("\n");
        msg.append("    Hold type: ").append(holdType).append("\n");
        msg.append("    Reason code ID: ").append(reasonCodeID).append("\n");
        msg.append("    Product ID: ").append(productID).append("\n");
        msg.append("    Route ID: ").append(routeID).append("\n");
        msg.append("    Operation Number: ").append(operationNumber).append("\n");
        return msg.toString();
    }
    
}
