package com.jalderia.ems.bl.mq.util;

import com.jalderia.erfsa.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;

/**
 * Utilities for SOAP
 */
public class SoapUtils {

    private SoapUtils() {
    }

    /**
     * Creates a SOAP message with a document body.
     *
     * @param document The document body
     * @return The SOAPMessage
     * @throws IllegalArgumentException When an unexpected exception happen while
     * creating the message
     */
    public static SOAPMessage createSOAPMessage(Document document) {
        try {
            // A new SOAP 1.1 factory on every call; the body is taken from the given Document.
            MessageFactory messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
            SOAPMessage soapMessage = messageFactory.createMessage();
            soapMessage.getSOAPBody().addDocument(document);
            return soapMessage;
        } catch (Exception ex) {
            throw new IllegalArgumentException("Unexpected exception creating SOAP message", ex);
        }
    }

    /**
     * Determines if a SOAP message has a SOAP fault.
     *
     * @param soapMessage The SOAP message
     * @return True if the SOAP message has a SOAP fault
     * @throws IllegalArgumentException When an unexpected exception happen while
     * accessing the SOAP body
     */
    public static boolean isFault(SOAPMessage soapMessage) {
        try {
            return soapMessage.getSOAPBody().hasFault();
        } catch (SOAPException ex) {
            throw new IllegalArgumentException("Unexpected exception accessing SOAP body", ex);
        }
    }

    /**
     * Gets the first node of the fault detail of a SOAP message.
     *
     * @param soapMessage The SOAP message
     * @return The first child node of the fault detail of the SOAP message
     * @throws IllegalArgumentException When an unexpected exception happen while
     * accessing the SOAP body
     */
    public static Node getFaultDetail(SOAPMessage soapMessage) {
        try {
            // Returns the first child node, which may be whitespace text instead of an element
            // when the detail is formatted.
            SOAPFault fault = soapMessage.getSOAPBody().getFault();
            if (fault == null || fault.getDetail() == null) {
                throw new IllegalArgumentException("SOAP message has no fault detail");
            }
            return fault.getDetail().getFirstChild();
        } catch (SOAPException ex) {
            throw new IllegalArgumentException("Unexpected exception accessing SOAP body", ex);
        }
    }

    /**
     * Gets the string describing the SOAP fault.
     *
     * @param soapMessage The SOAP message
     * @return The fault string, or null if there is no fault
     * @throws IllegalArgumentException When an unexpected exception happen while
     * accessing the SOAP body
     */
    public static String getFaultMessage(SOAPMessage soapMessage) {
        try {
            SOAPFault fault = soapMessage.getSOAPBody().getFault();
            // A message without a fault gives null, not an exception.
            if (fault == null) {
                return null;
            }
            return fault.getFaultString();
        } catch (SOAPException ex) {
            throw new IllegalArgumentException("Unexpected exception accessing SOAP body", ex);
        }
    }

    /**
     * Serializes a SOAP message to a XML byte array.
     *
     * @param soapMessage The SOAP message to serialize.
     * @return XML byte array representation of the SOAP message
     * @throws IllegalArgumentException when an unexpected exception happen while
     * serializing the SOAP message.
     */
    public static byte[] serializeSOAPMessageToByteArray(SOAPMessage soapMessage) {
        try {
            // Both properties must be set before writeTo, because they decide the declaration and
            // encoding written into the bytes.
            soapMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");
            soapMessage.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            soapMessage.writeTo(outputStream);
            return outputStream.toByteArray();
        } catch (Exception ex) {
            throw new IllegalArgumentException("Unexpected exception serializing SOAP message", ex);
        }
    }

    /**
     * Deserializes a SOAP message from a XML byte array.
     *
     * @param payload The XML byte array
     * @return The SOAP message
     * @throws SOAPException When a general SOAP exception occurs
     * @throws IllegalStateException when an unexpected exception happen while
     * deserializing the XML byte array.
     */
    public static SOAPMessage deserializeSOAPMessage(byte[] payload) throws SOAPException {
        try {
            // Only IOException is wrapped; a SOAPException from parsing reaches the caller
            // unchanged, as the throws clause says.
            MessageFactory messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(payload);
            // Empty MIME headers mean the payload is read as a plain SOAP 1.1 XML envelope.
            MimeHeaders headers = new MimeHeaders();
            SOAPMessage soapMessage = messageFactory.createMessage(headers, inputStream);
            // Not reached when createMessage throws; nothing leaks, because a ByteArrayInputStream
            // holds no outside resource.
            IOUtils.closeQuietly(inputStream);
            return soapMessage;
        } catch (IOException ex) {
            throw new IllegalStateException("Unexpected exception creating SOAP message", ex);
        }
    }

    /**
     * Serializes a document to a XML byte array.
     *
     * @param document The document to serialize.
     * @param prettyPrint whether the output is pretty printed
     * @return XML byte array representation of the document
     * @throws IllegalStateException when an unexpected exception happen while
     * serializing the document.
     */
    public static byte[] serializeDocumentToByteArray(Node document, boolean prettyPrint) {
        try {
            DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
            // "LS" asks the registry for a DOM Load and Save implementation. The serializer writes
            // the given node and its subtree, not only a whole document.
            DOMImplementationLS domils = (DOMImplementationLS) registry.getDOMImplementation("LS");
            LSSerializer lsSerializer = domils.createLSSerializer();
            LSOutput lsOutput = domils.createLSOutput();
            // The encoding is set on the output so the bytes and the XML declaration agree on
            // UTF-8.
            lsOutput.setEncoding("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            lsOutput.setByteStream(out);
            // Passed as a Boolean parameter; a serializer without support for it throws, and that
            // is wrapped below.
            lsSerializer.getDomConfig().setParameter("format-pretty-print", prettyPrint);
            lsSerializer.write(document, lsOutput);
            return out.toByteArray();
        } catch (Exception ex) {
            throw new IllegalStateException("Unexpected exception serializing XML document", ex);
        }
    }

    /**
     * Creates a Document from a String or also e.g. ByteArrayInputStream
     *
     * @param inputSource the input source of the xml document
     * @return DOM Document
     */
    public static Document createDocument(InputSource inputSource) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required so that JAXB unmarshalling and SOAP handling see the
            // element namespaces.
            documentBuilderFactory.setNamespaceAware(true);
            documentBuilderFactory.setValidating(false);
            // This feature name belongs to Xerces, as do the other setFeature calls. A parser that
            // does not know one throws, and that failure is reported as a configuration error.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Do not resolve external entities
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Together with the line above and the settings below, no external entity, DTD or
            // XInclude is fetched while parsing.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setXIncludeAware(false);
            documentBuilderFactory.setExpandEntityReferences(false);

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputSource);
            return document;
        } catch (Exception ex) {
            // A parse error in the input is also reported under this configuration message.
            throw new IllegalArgumentException("The XML parser was incorrectly configured", ex);
        }
    }

    /**
     * Generate a DOM Document from an instance of a JAXB class.
     *
     * @param object the JAXB object to marshal
     * @param packageName the package of the JAXB classes
     * @return the DOM Document
     * @throws JAXBException when marshalling fails
     */
    public static Document marshal(Object object, String packageName) throws JAXBException {
        // A new JAXBContext is built on every call, and building one is costly.
        JAXBContext jc = JAXBContext.newInstance(packageName);

        Marshaller m = jc.createMarshaller();

        // A DOMResult with no node makes the marshaller create a new Document, which is why the
        // cast below holds.
        DOMResult domResult = new DOMResult();
        m.marshal(object, domResult);

        //Document extracted from the returning DOMResult object
        Document document = (Document) domResult.getNode();
        return document;
    }

    /**
     * Parse a DOM Document into a object of type T
     *
     * @param <T> the type to be returned
     * @param node document (or node from document)
     * @param packageName the package of the JAXB classes
     * @param type type to be returned
     * @return object of type T
     * @throws JAXBException when unmarshalling fails
     */
    public static <T> T unmarshal(Node node, String packageName, Class<T> type) throws JAXBException {
        JAXBContext jc = JAXBContext.newInstance(packageName);
        Unmarshaller um = jc.createUnmarshaller();
        // The type argument is used only for the unchecked cast, so a mismatch shows up later
        // where the result is used, not here.
        Object object = um.unmarshal(node);
        T result = (T) object;
        return result;
    }

}
