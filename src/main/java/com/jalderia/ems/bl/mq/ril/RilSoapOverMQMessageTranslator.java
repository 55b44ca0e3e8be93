/*
 * Converts an RMS context query into a SOAP request and a SOAP reply into a pass/fail result,
 * using JAXB classes from two packages. serializeRequest builds a list of name/value pairs from
 * the query and two settings from RmsConfigProvider. It marshals that list into XML bytes, embeds
 * the bytes in an outer request element and wraps that element in a SOAPMessage.
 * deserializeResponse turns a SOAP fault, an empty payload or a parsing error into a failed
 * result, and any non-empty payload into success. Serialization errors are thrown, but response
 * errors are returned as failed results.
 */
package com.jalderia.ems.bl.mq.ril;

import static com.jalderia.ems.bl.mq.rms.RmsContextQuery.EQUIPMENT;
import static com.jalderia.ems.bl.mq.rms.RmsContextQuery.MAIN_PD;
import static com.jalderia.ems.bl.mq.rms.RmsContextQuery.PHOTO_LAYER;
import static com.jalderia.ems.bl.mq.rms.RmsContextQuery.PROCESS_DEFINITION;
import static com.jalderia.ems.bl.mq.rms.RmsContextQuery.PRODUCT_GROUP;
import static com.jalderia.ems.bl.mq.rms.RmsContextQuery.PRODUCT_ID;
import static com.jalderia.ems.bl.mq.rms.RmsContextQuery.RECIPE_NAME;
import static com.jalderia.ems.bl.mq.rms.RmsContextQuery.RECIPE_NAMESPACE;
import static com.jalderia.ems.bl.mq.rms.RmsContextQuery.TECHNOLOGY;

import com.jalderia.ems.bl.mq.SoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.rms.RmsConfigProvider;
import com.jalderia.ems.bl.mq.rms.RmsContextQuery;
import com.jalderia.ems.bl.mq.rms.RmsContextQueryResult;
import com.jalderia.ems.bl.mq.util.SoapUtils;
import com.jalderia.ems.external.ril.GetRecipePayload;
import com.jalderia.ems.external.ril.GetRecipePayloadResponse;
import com.jalderia.ems.external.ril.RILException;
import com.jalderia.ems.external.ril.payload.GetRecipePayloadRequest;
import com.jalderia.ems.external.ril.payload.Nvpair;

import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A message converter for RIL. It serializes {@link RmsContextQuery} to the SOAPMessage
 * and deserializes the RIL response SOAPMessage to the {@link RmsContextQueryResult}
 */
public class RilSoapOverMQMessageTranslator
        implements SoapOverMQMessageTranslator<RmsContextQuery, RmsContextQueryResult> {

    private Logger logger = LoggerFactory.getLogger(RilSoapOverMQMessageTranslator.class);

    /**
     * Supplies the smart-body-fetch and mode values that go into every request.
     */
    private RmsConfigProvider rmsConfigProvider;

    public RilSoapOverMQMessageTranslator(RmsConfigProvider rmsConfigProvider) {
        this.rmsConfigProvider = rmsConfigProvider;
    }

    @Override
    public SOAPMessage serializeRequest(RmsContextQuery query) {
        try {
            logger.info("RilContextQuery " + query);
            GetRecipePayloadRequest getRecipePayloadRequest = new GetRecipePayloadRequest();
            getRecipePayloadRequest.setSmartBodyFetch(rmsConfigProvider.getRmsSmartBodyFetch());
            getRecipePayloadRequest.setMode(rmsConfigProvider.getRmsMode());

            // Pairs are added to the list returned by getContext and no setter is called
            // afterwards, so the request carries whatever that list holds. Namespace, name and
            // equipment are always added, even when null or empty. The other six keys are added
            // only when StringUtils.isNotEmpty holds, so null and "" are skipped. For example, a
            // query with only those three values plus product "P1" gives four pairs.
            List<Nvpair> context = getRecipePayloadRequest.getContext();
            context.add(createNVPair(RECIPE_NAMESPACE, query.getRecipeNamespace()));
            context.add(createNVPair(RECIPE_NAME, query.getRecipeName()));
            context.add(createNVPair(EQUIPMENT, query.getEquipment()));
            if (StringUtils.isNotEmpty(query.getPDID())) {
                context.add(createNVPair(PROCESS_DEFINITION, query.getPDID()));
            }
            if (StringUtils.isNotEmpty(query.getMainPD())) {
                context.add(createNVPair(MAIN_PD, query.getMainPD()));
            }
            if (StringUtils.isNotEmpty(query.getProduct())) {
                context.add(createNVPair(PRODUCT_ID, query.getProduct()));
            }
            if (StringUtils.isNotEmpty(query.getProductGroup())) {
                context.add(createNVPair(PRODUCT_GROUP, query.getProductGroup()));
            }
            if (StringUtils.isNotEmpty(query.getTechnology())) {
                context.add(createNVPair(TECHNOLOGY, query.getTechnology()));
            }
            if (StringUtils.isNotEmpty(query.getPhotoLayer())) {
                context.add(createNVPair(PHOTO_LAYER, query.getPhotoLayer()));
            }

            // There are two levels of XML: the payload request is marshalled and turned into
            // bytes, and those bytes become the context field of the outer GetRecipePayload. The
            // outer element is then marshalled under the other package and wrapped as the SOAP
            // message.
            Document getRecipePayloadRequestDocument = SoapUtils.marshal(getRecipePayloadRequest,
                                                                         "com.jalderia.ems.external.ril.payload");
            byte[] getRecipePayloadRequestBytes =
                    SoapUtils.serializeDocumentToByteArray(getRecipePayloadRequestDocument, false);

            GetRecipePayload getRecipePayload = new GetRecipePayload();
            getRecipePayload.setContext(getRecipePayloadRequestBytes);

            Document getRecipePayloadDocument = SoapUtils.marshal(getRecipePayload,
                                                                  "com.jalderia.ems.external.ril");

            SOAPMessage getRecipePayloadSOAPMessage = SoapUtils.createSOAPMessage(getRecipePayloadDocument);

            return getRecipePayloadSOAPMessage;
        } catch (JAXBException e) {
            throw new IllegalArgumentException("Error marshalling the RilContextQuery", e);
        }
    }

    @Override
    public RmsContextQueryResult deserializeResponse(SOAPMessage response) {
        // Every result, including a failed one, is logged before it is returned.
        RmsContextQueryResult result = deserializeResponse0(response);
        logger.info("result: " + result);
        return result;
    }

    private RmsContextQueryResult deserializeResponse0(SOAPMessage response) {
        try {
            if (SoapUtils.isFault(response)) {
                // The fault detail is read as a RILException, and its error code and message are
                // joined as "code: message". For example, code E1 with message "not found" gives
                // "E1: not found".
                Node faultDetail = SoapUtils.getFaultDetail(response);
                RILException e = SoapUtils.unmarshal(faultDetail, "com.jalderia.ems.external.ril", RILException.class);
                return new RmsContextQueryResult.Builder().success(false).errorMessage(e.getFault().getErrorCode() + ": " + e.getFault().getMessage()).build();
            } else {
                // The first DOM child of the SOAP body is taken as it is and unmarshalled as the
                // response element.
                Node responseSOAPBodyDocument = response.getSOAPBody().getFirstChild();
                GetRecipePayloadResponse contextResponse =
                        SoapUtils.unmarshal(responseSOAPBodyDocument,
                                            "com.jalderia.ems.external.ril", GetRecipePayloadResponse.class);

                byte[] responseContent = contextResponse.getPayload();
                // Only the presence of payload bytes is checked; the bytes are never read, so any
                // non-empty payload counts as success and a null or zero-length one gives "Empty
                // result".
                if (responseContent != null && responseContent.length > 0) {
                    return new RmsContextQueryResult.Builder().success(true).build();
                } else {
                    return new RmsContextQueryResult.Builder().success(false).errorMessage("Empty result").build();
                }
            }
        } catch (JAXBException e) {
            // Parsing failures are logged and returned as failed results carrying the exception
            // message instead of being thrown.
            logger.error("Error unmarshalling the SOAP response", e);
            return new RmsContextQueryResult.Builder().success(false).errorMessage(e.getMessage()).build();
        } catch (SOAPException e) {
            logger.error("Error handling the SOAP response", e);
            return new RmsContextQueryResult.Builder().success(false).errorMessage(e.getMessage()).build();
        }
    }

    /**
     * Builds one name/value entry, and the value may be null.
     */
    private static Nvpair createNVPair(String name, String value) {
        Nvpair result = new Nvpair();
        result.setName(name);
        result.setValue(value);
        return result;
    }
}
