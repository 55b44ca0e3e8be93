/*
 * Sends alert events to an external alert service over SOAP. initialize stores the endpoint,
 * credentials, provider details and a timeout, and until it is given a non-blank location no call
 * touches the network. register, unregister and raiseEvent each build a request through
 * createRequest, which puts the credentials and provider name into the operation element. Each
 * then adds its own children and hands the request to call, which posts it over HTTP, turns faults
 * and HTTP errors into exceptions and reads the numeric result. No connection is kept between
 * calls; each call opens and closes its own.
 */
package com.jalderia.erfsa.notification;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SOAP client of the Derdack alert (paging) service at DERDACK_WSLOCATION. EMS registers as an
 * event provider and raises events whose parameters (ERFID, ERFTITLE, SUBJECT, REQUESTOR,
 * RULE_TYPE, RULE_CASE, DETAILS) the alert service turns into alerts.
 * <p>
 * Each call posts one SOAP 1.1 request (operations RegisterProvider, UnregisterProvider and
 * RaiseEvent in namespace {@link #NAMESPACE}) and reads the int "result" of the response. Without
 * a web service location the client is switched off: calls send nothing and return 0.
 */
public class DerdackClient
{
    static final String NAMESPACE = "http://jalderia.com/EMS/alert/";

    private final Logger logger = LoggerFactory.getLogger(DerdackClient.class);

    private String wsLocation;
    private String user;
    private String password;
    private String providerName;
    private String providerDesc;
    private String responseUri;
    private String externalId;
    /**
     * Used as both the connect and read timeout. HttpURLConnection treats 0 as no timeout and
     * rejects a negative value.
     */
    private int timeoutMillis;

    /**
     * Only stores the values, without checking them. Because the fields are not final, it can be
     * called again to point the client elsewhere.
     */
    public void initialize(String wsLocation, String user, String password, String providerName,
            String providerDesc, String responseUri, String externalId, int timeoutMillis)
    {
        this.wsLocation = wsLocation;
        this.user = user;
        this.password = password;
        this.providerName = providerName;
        this.providerDesc = providerDesc;
        this.responseUri = responseUri;
        this.externalId = externalId;
        this.timeoutMillis = timeoutMillis;
        logger.info("Derdack client initialized, location: " + wsLocation + ", provider: " + providerName);
    }

    /**
     * Registers EMS as event provider.
     * @return the result code of the service
     */
    public int register() throws SOAPException, IOException
    {
        if (isDisabled())
        {
            return 0;
        }
        SOAPMessage request = createRequest("RegisterProvider");
        SOAPElement op = getOperation(request);
        // A null description or URI is sent as an empty element rather than left out.
        op.addChildElement("providerDescription").addTextNode(nvl(providerDesc));
        op.addChildElement("responseUri").addTextNode(nvl(responseUri));
        return call(request);
    }

    /**
     * Removes the provider registration of EMS.
     */
    public void unregister() throws SOAPException, IOException
    {
        if (isDisabled())
        {
            return;
        }
        // The result code of the unregister call is dropped; only faults and HTTP errors reach the
        // caller.
        call(createRequest("UnregisterProvider"));
    }

    /**
     * Raises one event with the given parameters.
     * @return the result code of the service
     */
    public int raiseEvent(Map<String, String> parameters) throws SOAPException, IOException
    {
        if (isDisabled())
        {
            logger.debug("Derdack is not configured, event not sent: " + parameters);
            return 0;
        }
        SOAPMessage request = createRequest("RaiseEvent");
        SOAPElement op = getOperation(request);
        op.addChildElement("externalId").addTextNode(nvl(externalId));
        // Each map entry becomes one parameter element with name and value children, in the map's
        // iteration order. An empty map sends only the external id.
        for (Map.Entry<String, String> entry : parameters.entrySet())
        {
            SOAPElement parameter = op.addChildElement("parameter");
            parameter.addChildElement("name").addTextNode(nvl(entry.getKey()));
            parameter.addChildElement("value").addTextNode(nvl(entry.getValue()));
        }
        return call(request);
    }

    private boolean isDisabled()
    {
        // A location made only of blanks also counts as missing.
        return wsLocation == null || wsLocation.trim().length() == 0;
    }

    private static String nvl(String value)
    {
        return value == null ? "" : value;
    }

    private SOAPMessage createRequest(String operation) throws SOAPException
    {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        SOAPBody body = message.getSOAPBody();
        // The operation is the first and only child element of the body, in the namespace with
        // prefix "da"; getOperation depends on this.
        SOAPElement op = body.addChildElement(operation, "da", NAMESPACE);
        op.addChildElement("username").addTextNode(nvl(user));
        op.addChildElement("password").addTextNode(nvl(password));
        op.addChildElement("providerName").addTextNode(nvl(providerName));
        // The action is the namespace followed by the operation name, in double quotes; call
        // copies it onto the HTTP request.
        message.getMimeHeaders().addHeader("SOAPAction", "\"" + NAMESPACE + operation + "\"");
        return message;
    }

    private static SOAPElement getOperation(SOAPMessage message) throws SOAPException
    {
        return (SOAPElement) message.getSOAPBody().getChildElements().next();
    }

    /**
     * Posts the request and returns the int content of the response's result element (0 if there
     * is none). A SOAP fault or an HTTP error becomes an exception.
     */
    private int call(SOAPMessage request) throws SOAPException, IOException
    {
        // saveChanges finalises the message and its MIME headers before the action header is read
        // and the message is written.
        request.saveChanges();
        HttpURLConnection con = (HttpURLConnection) new URL(wsLocation).openConnection();
        con.setConnectTimeout(timeoutMillis);
        con.setReadTimeout(timeoutMillis);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        String[] soapAction = request.getMimeHeaders().getHeader("SOAPAction");
        if (soapAction != null)
        {
            con.setRequestProperty("SOAPAction", soapAction[0]);
        }
        try
        {
            try (OutputStream out = con.getOutputStream())
            {
                request.writeTo(out);
            }
            int status = con.getResponseCode();
            // A status of 400 or more is read from the error stream, since a SOAP fault usually
            // arrives with an error status. A missing error stream leaves nothing to parse.
            InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
            if (in == null)
            {
                throw new IOException("Derdack service at " + wsLocation + " answered HTTP " + status);
            }
            SOAPMessage response;
            try
            {
                MimeHeaders headers = new MimeHeaders();
                headers.addHeader("Content-Type", con.getContentType() != null ? con.getContentType() : "text/xml");
                response = MessageFactory.newInstance().createMessage(headers, in);
                // Asking for the envelope makes the response parse now, while the stream is still
                // open, because the finally block below closes it.
                response.getSOAPPart().getEnvelope();
            }
            finally
            {
                in.close();
            }
            SOAPBody body = response.getSOAPBody();
            // The fault is checked before the status, so an error response that carries a fault
            // reports the service's fault text instead of only the HTTP code.
            if (body.hasFault())
            {
                SOAPFault fault = body.getFault();
                throw new SOAPException("Derdack service fault: " + fault.getFaultString());
            }
            if (status >= 400)
            {
                throw new IOException("Derdack service at " + wsLocation + " answered HTTP " + status);
            }
            // Matches a result element in any namespace and takes the first one in document order.
            // Example: a result element with the text " 3 " gives 3. Text that is not an integer
            // throws NumberFormatException.
            NodeList results = body.getElementsByTagNameNS("*", "result");
            if (results.getLength() == 0)
            {
                return 0;
            }
            Node result = results.item(0);
            return Integer.parseInt(result.getTextContent().trim());
        }
        finally
        {
            // Runs whether the call succeeded or threw, including when the response was a fault.
            con.disconnect();
        }
    }
}
