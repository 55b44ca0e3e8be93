/*
 * Answers client-side permission questions for ERF specs, mostly from the session user held in one
 * field and, for workflow actions, from the server. The session user is set by a constructor or
 * setSessionUser and dropped by clearSessionUser. The user-based checks first pass through
 * checkMe, then test the user's super-user or user flag and, where relevant, ownership and the
 * frozen state. Other checks look only at the spec: whether it is frozen or carries both a spec id
 * and a revision. getAllowedWFActions needs setErfsaService to have been called first.
 */
package com.jalderia.erfsa.client.bl;

import com.jalderia.erfsa.bl.workflow.WFException;
import com.jalderia.erfsa.ldap.LDAPException;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.ErfSpecWFActionsAllowed;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the permissions on the different areas of the ERFSA Client
 * including - (1) line specific permissions (2) area specific permissions <br>
 * All control items deal with the "check your permissions at client side" by
 * <ul>
 *<li>either disabled<br>
 * <li>or not shown or <br>
 * <li>an appropriate message box comes up when selected.
 * </ul>
 * <b>This does not replace the server checks !!! Although the client would
 * allow action the server will not accept or only partially. </b>
 */
public class PermissionMgr {
    private Logger logger = LoggerFactory.getLogger(PermissionMgr.class);
    private SessionUser m_su = null;
    /**
     * Prefix for the info log in setSessionUser; the user is appended by string concatenation, so
     * a null user logs as "null".
     */
    private static final String LOG_FUNC1 = "setSessionUser su = ";
    /**
     * Set through setErfsaService; only getAllowedWFActions reads it.
     */
    private ErfsaService m_service;

    public PermissionMgr() {
    }

    public PermissionMgr(SessionUser su) {
        m_su = su;
    }

    public void setErfsaService(ErfsaService service) {
        m_service = service;
    }

    /** @return sessionUser or null. */
    public SessionUser getSessionUser() {
        return m_su;
    }

    /** @return true iff a session user is registered */
    public boolean haveUser() {
        return (m_su != null);
    }

    /** sets up the internal copy of the session user used for all requests */
    public void setSessionUser(SessionUser su) {
        logger.info(LOG_FUNC1 + su);
        m_su = su;
    }

    /** forgets the registered user */
    public void clearSessionUser() {
        m_su = null;
    }

    /**
     * Gate for the user-based checks: true only when a user is set, its user id is non-empty and
     * it is a registered user.
     */
    private boolean checkMe() {
        if (m_su == null || m_su.getUserId().length() == 0 || !m_su.isRegisteredUser()) {
            return false;
        }
        return true;
    }

    public boolean maySaveErf(SerializableErfSpec erf) {
        boolean b = false;
        if (checkMe()) {
            // A super user may save any spec; a plain user may save only a new spec (erf null) or
            // one whose owner id equals the user id after trimming, e.g. owner " abc" matches user
            // "abc".
            b = m_su.isSuperUser() || (m_su.isUser() && (erf == null || erf.getGeneral().getOwnerId().trim().equals(m_su.getUserId().trim())));
        }
        // Second step: even a permitted user may not save a frozen spec, and this test runs only
        // when the first step allowed saving.
        if (b) {
            b = erf == null || !erf.isFrozen();
        }
        logger.debug("maySaveErf = " + b);
        return b;
    }

    public boolean maySetupErf() {
        boolean b = false;
        if (checkMe()) {
            b = true;
        }
        logger.debug("maySetupErf = " + b);
        return b;
    }

    public boolean mayAttachLot() {
        boolean b = false;
        if (checkMe()) {
            // Allowed only when the session user's getAttachableSLTs list has at least one entry.
            b = !m_su.getAttachableSLTs().isEmpty();
        }
        logger.debug("mayAttachLot = " + b);
        return b;
    }

    /**
     * The two arrays are read in parallel by index, one entry per selected spec; every entry must
     * pass for a true result, and an empty owner array gives false.
     */
    public boolean mayDelErf(String[] sarrOwnerIDs, String[] sarrSPECREV) {
        boolean b = false;
        if (checkMe()) {
            if (sarrOwnerIDs.length > 0 && (m_su.isUser() || m_su.isSuperUser())) {
                for (int i = 0; i < sarrOwnerIDs.length; i++) {
                    if (m_su.isSuperUser() || (sarrOwnerIDs[i] != null && sarrOwnerIDs[i].trim().equals(m_su.getUserId().trim()))) {
                        // Only an entry whose revision is an empty string counts as deletable; a
                        // null or non-empty revision makes the result false.
                        if (sarrSPECREV[i] != null && sarrSPECREV[i].length() == 0) {
                            b = true;
                        } else {
                            b = false;
                            // Moving i past the end stops the loop, so a later entry cannot set b
                            // back to true; e.g. owners {"u1","u2"} for plain user u1 pass the
                            // first entry, then fail and stop on the second.
                            i = sarrOwnerIDs.length;
                        }
                    } else {
                        b = false;
                        i = sarrOwnerIDs.length;
                    }
                }
            }
        }
        logger.debug("mayDelErf = " + b);
        return b;
    }

    public boolean mayCopyErf() {
        boolean b = false;
        if (checkMe()) {
            b = (m_su.isUser() || m_su.isSuperUser());
        }
        logger.debug("mayCopyErf = " + b);
        return b;
    }

    public boolean mayERSRecipe() {
        // Passes the question straight to the session user without going through checkMe.
        return m_su.mayERSRecipe();
    }

    public boolean mayCommentErf(SerializableErfSpec erf) {
        boolean b = false;
        // Depends only on the spec: true when its spec-system part holds a spec id and a revision
        // that are both non-blank after trimming; the session user is not consulted.
        if (erf != null && erf.getSpecSystem() != null) {
            String specid = erf.getSpecSystem().getSPECID();
            String specrev = erf.getSpecSystem().getSPECREV();
            b = (specid != null && specid.trim().length() > 0 && specrev != null && specrev.trim().length() > 0);
        }
        return b;
    }

    /**
     * Asked from outside if a ERF may/can be viewed from the user given by the
     * sessionUser.(only for released ERFs i.e. specid/specrev != "")
     */
    public boolean mayView(ErfSpecShort erf) {
        boolean b = false;
        if (erf != null) {
            b = (erf.getSPECID() != null && !erf.getSPECID().isEmpty() && erf.getSPECREV() != null && !erf.getSPECREV().isEmpty());
        }
        return b;
    }

    public boolean mayShowDiff(ErfSpecShort erf) {
        boolean b = false;
        if (erf != null) {
            // Same test as mayView(ErfSpecShort): SPECID and SPECREV must be non-null and
            // non-empty; unlike mayCommentErf, a value of only spaces passes.
            b = (erf.getSPECID() != null && !erf.getSPECID().isEmpty() && erf.getSPECREV() != null && !erf.getSPECREV().isEmpty());
        }
        return b;
    }

    public ErfSpecWFActionsAllowed getAllowedWFActions(int erfid) throws UpdateWFActionsException {
        ErfSpecWFActionsAllowed allowedActionsForErf = null;
        try {
            // The user id comes from the service's session user, not from the one held in m_su.
            allowedActionsForErf = m_service.getServerInterface().getAllowedWFActionsForErf(erfid, m_service.getSessionUser().getUserId());
            logger.info("getAllowedWFActions " + allowedActionsForErf);
        } catch (RemoteException e) {
            // Each of the three server failures is logged and rethrown as UpdateWFActionsException
            // with its own message and the original as cause.
            logger.error("Error getting WF-Actions for ERF: " + e.getMessage(), e);
            throw new UpdateWFActionsException("Error calling ERF actions from EMS-Server.", e);
        } catch (WFException e) {
            logger.error("Error getting WF-Actions for ERF: " + e.getMessage(), e);
            throw new UpdateWFActionsException("Checking of ERF returned an error while getting the allowed actions from EMS-Server.", e);
        } catch (LDAPException e) {
            logger.error("Error getting WF-Actions for ERF: " + e.getMessage(), e);
            throw new UpdateWFActionsException("Check of user permissions returned an error while getting allowed actions from EMS-Server.", e);
        }
        return allowedActionsForErf;
    }

    public boolean mayPreviewErf() {
        return true;
    }

    public boolean mayDeleteErf() {
        return false;
    }

    /** only frozen ERFs may be viewed */
    public boolean mayView(SerializableErfSpec m_ErfSpec) {
        // This and the following frozen-only checks ignore the session user.
        return m_ErfSpec.isFrozen();
    }

    public boolean mayShowSetupReport(SerializableErfSpec m_ErfSpec) {
        return m_ErfSpec.isFrozen();
    }

    public boolean mayGenerateSetup(SerializableErfSpec m_ErfSpec) {
        return m_ErfSpec.isFrozen();
    }

    public boolean mayGenerateRecipeSetup(SerializableErfSpec m_ErfSpec) {
        return m_ErfSpec.isFrozen();
    }

    public boolean mayCleanupSetup(SerializableErfSpec erfSpec) {
        // Needs both a frozen spec and the role "SVSETUP" among the session user's roles;
        // getSessionUser must return a user here.
        if (erfSpec.isFrozen() && getSessionUser().getRoles().contains("SVSETUP")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean mayImportSetup(SerializableErfSpec erfSpec) {
        if (erfSpec.isFrozen() && getSessionUser().getRoles().contains("SVSETUP")) {
            return true;
        } else {
            return false;
        }
    }


    public boolean mayLoadMMSetup(SerializableErfSpec m_ErfSpec) {
        return m_ErfSpec.isFrozen();
    }
}
