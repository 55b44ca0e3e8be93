/*
 * Talks to the PCRB system over SOAP-over-MQ and reports failures of that exchange. Each of the
 * three request methods builds a fresh translator and single-request executor on the given
 * endpoint bean and fills a request mostly from the spec's PCRB number (getPPCD). It then runs the
 * request and turns a null reply, which the messages treat as a timeout, into
 * PCRBCommunicationFailedException. Callers that catch that exception can pass it to
 * notifyPCRBTechnicalIssue, which logs it and notifies the PCRB originator and the fab's
 * facilitators through NotificationMgr, with addresses resolved from the database and LDAP.
 */
package com.jalderia.ems.bl.pcrb;

import com.jalderia.ems.bl.mq.SoapOverMQSingleRequestExecutor;
import com.jalderia.ems.bl.mq.pcrb.PcrbApprovalStatus;
import com.jalderia.ems.bl.mq.pcrb.PcrbGetLotCountRequest;
import com.jalderia.ems.bl.mq.pcrb.PcrbGetLotCountResponse;
import com.jalderia.ems.bl.mq.pcrb.PcrbGetLotCountSoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.pcrb.PcrbLotAttachRequest;
import com.jalderia.ems.bl.mq.pcrb.PcrbLotAttachResponse;
import com.jalderia.ems.bl.mq.pcrb.PcrbLotAttachSoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.pcrb.PcrbMQEndpointServiceBean;
import com.jalderia.ems.bl.mq.pcrb.PcrbValidateStatusRequest;
import com.jalderia.ems.bl.mq.pcrb.PcrbValidateStatusResponse;
import com.jalderia.ems.bl.mq.pcrb.PcrbValidateStatusSoapOverMQMessageTranslator;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.ldap.ILDAPMgr;
import com.jalderia.erfsa.ldap.LDAPException;
import com.jalderia.erfsa.ldap.LDAPMgr;
import com.jalderia.erfsa.ldap.LDAPUtils;
import com.jalderia.erfsa.notification.NotificationException;
import com.jalderia.erfsa.notification.NotificationMgr;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.mds.SerFRLot;
import com.jalderia.erfsa.serializables.pcrb.PCRBDetails;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A common static utility for PCRB to prevent code duplication.
 */
public class PCRBUtils {
    /**
     * Shared by all static methods; it records the failure itself and any lookup in the
     * notification path that comes back null or throws.
     */
    private static Logger logger = LoggerFactory.getLogger(PCRBUtils.class);

    /**
     * Private constructor: the class has only static methods and is never instantiated.
     */
    private PCRBUtils() {
    }

    /**
     * Update the PCRB system regarding the attached lots for the specified combination of spec and lot.
     * Basically just call AttachLot.
     * @param pcrbMQEndpointService
     * @param erf
     * @param lot
     * @return PcrbLotAttachResponse
     * @throws PCRBCommunicationFailedException in case of proxy communication error
     */
    public static PcrbLotAttachResponse updatePCRBLotAttachList(PcrbMQEndpointServiceBean pcrbMQEndpointService,
            SerializableErfSpec erf, SerLotAttachList.SerLot lot) throws PCRBCommunicationFailedException {
        // A new translator and executor are created on every call, so concurrent requests share
        // nothing here except the endpoint bean.
        PcrbLotAttachSoapOverMQMessageTranslator translator = new PcrbLotAttachSoapOverMQMessageTranslator();
        SoapOverMQSingleRequestExecutor<PcrbLotAttachRequest, PcrbLotAttachResponse> requestExecutor = new SoapOverMQSingleRequestExecutor<>(
                pcrbMQEndpointService, translator);

        PcrbLotAttachRequest request = new PcrbLotAttachRequest();
        // The request identifies the spec by its formatted id and the PCRB by getPPCD. It
        // describes the lot by its name plus the spec's primary route and product.
        request.setErfNo(erf.getSpecSystem().getSpecIdFormatted());
        request.setPcrbNo(erf.getGeneral().getPPCD());
        request.setLotId(lot.getLotName());
        request.setLotProcess(erf.getGeneral().getErfPrimaryRoute());
        request.setLotDevice(erf.getGeneral().getErfProduct());

        // Lot state, sub-lot type and customer come from the MDS FR-lot record. When no record
        // exists for the lot, these three fields stay unset and the request is still sent.
        SerFRLot frLot = ErfSqlDataMgr.getInstance().getDBMDSMain().getFRLotForLot(lot.getLotName());
        if (frLot != null) {
            request.setLotStatus(frLot.getLotState());
            request.setLotType(frLot.getSubLotType());
            request.setLotCustomer(frLot.getCustomerId());
        }

        PcrbLotAttachResponse response = requestExecutor.execute(request);
        // A null response is the only failure detected here; a response that carries a PCRB-side
        // error is returned unchanged for the caller to inspect.
        if (response == null) {
            throw new PCRBCommunicationFailedException(
                    "Unable to update lot attach list at PCRB system for spec '" + erf.getSpecSystem().getSpecIdFormatted() + "',"
                            + " PCRB number '" + erf.getGeneral().getPPCD() + "' and lot'" + lot.getLotName() + "': request timed out");
        }

        return response;
    }

    /**
     * Get PCRB lot count.
     * @param pcrbMQEndpointService
     * @param erfSpec
     * @return the lot count response
     * @throws PCRBCommunicationFailedException if the request timed out
     */
    public static PcrbGetLotCountResponse getPCRBLotCount(PcrbMQEndpointServiceBean pcrbMQEndpointService,
            SerializableErfSpec erfSpec) throws PCRBCommunicationFailedException {
        PcrbGetLotCountSoapOverMQMessageTranslator translator = new PcrbGetLotCountSoapOverMQMessageTranslator();
        SoapOverMQSingleRequestExecutor<PcrbGetLotCountRequest, PcrbGetLotCountResponse> requestExecutor = new SoapOverMQSingleRequestExecutor<>(
                pcrbMQEndpointService, translator);

        PcrbGetLotCountRequest request = new PcrbGetLotCountRequest();
        // Only the PCRB number is sent; the spec id appears only in the failure message.
        request.setPcrbNo(erfSpec.getGeneral().getPPCD());

        PcrbGetLotCountResponse response = requestExecutor.execute(request);
        if (response == null) {
            throw new PCRBCommunicationFailedException("Unable to get PCRB lot count for spec '" + erfSpec.getSpecSystem().getSpecIdFormatted()
                    + "' and PCRB number '" + erfSpec.getGeneral().getPPCD() + "': Request timed out.");
        }

        return response;
    }

    /**
     * Validate PCRB approval status.
     * @param pcrbMQEndpointService
     * @param erf
     * @return the approval status
     * @throws PCRBCommunicationFailedException if the request timed out
     */
    public static PcrbApprovalStatus validatePCRBApprovalStatus(PcrbMQEndpointServiceBean pcrbMQEndpointService, SerializableErfSpec erf)
            throws PCRBCommunicationFailedException {
        PcrbValidateStatusSoapOverMQMessageTranslator translator = new PcrbValidateStatusSoapOverMQMessageTranslator();
        SoapOverMQSingleRequestExecutor<PcrbValidateStatusRequest, PcrbValidateStatusResponse> requestExecutor = new SoapOverMQSingleRequestExecutor<>(
                pcrbMQEndpointService, translator);

        PcrbValidateStatusRequest request = new PcrbValidateStatusRequest();
        request.setPcrbNo(erf.getGeneral().getPPCD());

        PcrbValidateStatusResponse response = requestExecutor.execute(request);
        if (response == null) {
            throw new PCRBCommunicationFailedException("Unable to get PCRB approval status for spec '"
                    + erf.getSpecSystem().getSpecIdFormatted() + "' and PCRB number '" + erf.getGeneral().getPPCD() + "': Request timed out.");
        }

        // Unlike the other two methods, only the status is returned and the rest of the response
        // is dropped.
        return response.getStatus();
    }

    /**
     * A technical issue has happened while communicating with the PCRB system and we need to notify about it.
     * @param operation
     * @param erfSpec
     * @param lotName
     * @param communicationFailedException
     */
    public static void notifyPCRBTechnicalIssue(String operation, SerializableErfSpec erfSpec, String lotName,
            PCRBCommunicationFailedException communicationFailedException) {
        // Logged with the stack trace before notifying, so the failure is recorded even if sending
        // the notification fails.
        logger.error("Technical issue while communicating to PCRB system.", communicationFailedException);

        PCRBNotificationContext context = createNotificationContext(erfSpec, lotName, operation, communicationFailedException.getMessage());
        try {
            // A NotificationException is caught and logged rather than passed on. Runtime
            // exceptions from building the context, such as a missing fab id property, still
            // propagate to the caller.
            NotificationMgr.getInstance().notifyPcrbCommunicationFailed(context);
        } catch (NotificationException e) {
            String pcrbNumber = erfSpec.getGeneral().getPPCD();
            logger.error("Unable to send notification for spec '" + erfSpec.getSpecSystem().getSpecIdFormatted() + "' and PCRB '" + pcrbNumber
                    + "' and lot '" + lotName + "'.", e);
        }
    }

    /**
     * Create a PCRB notification context.
     * @param erfSpec
     * @param lotName lot name
     * @param operation
     * @param errorMessage
     * @return the notification context
     */
    private static PCRBNotificationContext createNotificationContext(SerializableErfSpec erfSpec, String lotName, String operation,
            String errorMessage) {
        PCRBNotificationContext context = new PCRBNotificationContext();
        context.setSpec(erfSpec);
        context.setPcrbNumber(erfSpec.getGeneral().getPPCD());
        context.setLotName(lotName);
        context.setOperation(operation);
        context.setErrorMessage(errorMessage);

        ILDAPMgr ldapMgr = LDAPMgr.getInstance();
        // The stored PCRB number is passed through PCRBDetails.extractPCRBNumber before the
        // originator lookup, and that form is what the warnings log.
        String extractedPCRBNumber = PCRBDetails.extractPCRBNumber(context.getPcrbNumber());
        // Starts empty so that a missing originator or an LDAP failure still leaves a non-null set
        // in the context.
        Set<String> originatorEmailAddresses = Collections.emptySet();
        try {
            String pcrbOriginator = ErfSqlDataMgr.getInstance().getDBPCRBData().getPCRBOriginator(extractedPCRBNumber);
            if (pcrbOriginator != null) {
                originatorEmailAddresses = LDAPUtils.getEmailForUser(ldapMgr, pcrbOriginator);
            } else {
                logger.warn("PCRB originator for PCRB {} is null.", extractedPCRBNumber);
            }
        } catch (LDAPException e) {
            logger.error("Unable to get email for user.", e);
        }
        context.setOriginatorEmailAddresses(originatorEmailAddresses);

        // The fab id comes from the ems.database.gemd.specific.fab_id system property. If the
        // property is absent or not an integer, Integer.parseInt throws NumberFormatException and
        // no context is returned.
        int fabID = Integer.parseInt(System.getProperty("ems.database.gemd.specific.fab_id"));
        List<String> pcrbFacilitators = ErfSqlDataMgr.getInstance().getDBPCRBData().getPCRBFacilitators(fabID);
        if (pcrbFacilitators != null) {
            List<String> pcrbFacilitatorsEmailAddresses = new ArrayList<>(pcrbFacilitators.size());
            for (String pcrbFacilitator : pcrbFacilitators) {
                try {
                    Set<String> ccEmailAddresses = LDAPUtils.getEmailForUser(ldapMgr, pcrbFacilitator);
                    // Only the first address returned for each facilitator is kept. A facilitator
                    // with no address, or whose lookup throws LDAPException, is skipped and the
                    // loop continues.
                    if (ccEmailAddresses != null && ccEmailAddresses.size() >= 1) {
                        pcrbFacilitatorsEmailAddresses.add(ccEmailAddresses.iterator().next());
                    }
                } catch (LDAPException e) {
                    logger.error("Unable to get facilitator email addresses.", e);
                }
            }
            // Copying into a HashSet drops duplicates; for example, two facilitators sharing one
            // address give a set of one.
            context.setFacilitatorEmailAddresses(new HashSet<>(pcrbFacilitatorsEmailAddresses));
        } else {
            // In this branch the facilitator set stays null in the context.
            logger.warn("PCRB facilitators for PCRB {} is null.", extractedPCRBNumber);
        }

        return context;
    }
}
