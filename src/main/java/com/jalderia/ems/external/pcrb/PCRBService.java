/*
 * Provides the JAX-WS client entry point for the PCRB integration service and hands out typed
 * EMStoPCRB proxies. A static block works out the WSDL URL once, when the class loads, and the
 * no-argument constructor uses it. The two-argument constructor takes any WSDL location and
 * service name instead. Each getEMStoPCRB call asks the Service base class for a port proxy by
 * port name.
 */
package com.jalderia.ems.external.pcrb;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "PCRBService", 
                  wsdlLocation = "file:/users/service/svm/builds/ems/CR61095_FAB1_5/ems-erfsa/src/main/wsdl/META-INF/wsdl/pcrb_integration.wsdl",
                  targetNamespace = "http://jalderia.com/PCRB/integration/") 
public class PCRBService extends Service {

    private final static URL PCRBSERVICE_WSDL_LOCATION;

    private final static Logger logger = Logger.getLogger(PCRBService.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl = PCRBService.class.getResource(".");
            // The spec is an absolute file URL, so it resolves to that fixed path whatever baseUrl
            // is. On MalformedURLException, url stays null and that null is stored in the field
            // below.
            url = new URL(baseUrl, "file:/users/service/svm/builds/ems/CR61095_FAB1_5/ems-erfsa/src/main/wsdl/META-INF/wsdl/pcrb_integration.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'file:/users/service/svm/builds/ems/CR61095_FAB1_5/ems-erfsa/src/main/wsdl/META-INF/wsdl/pcrb_integration.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        PCRBSERVICE_WSDL_LOCATION = url;
    }

    public PCRBService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * The service QName must match the service element in the WSDL that was loaded.
     */
    public PCRBService() {
        super(PCRBSERVICE_WSDL_LOCATION, new QName("http://jalderia.com/PCRB/integration/", "PCRBService"));
    }

    /**
     *
     * @return
     *     returns EMStoPCRB
     */
    @WebEndpoint(name = "EMStoPCRB")
    public EMStoPCRB getEMStoPCRB() {
        // The port QName must name a port in the WSDL. The returned proxy implements EMStoPCRB, so
        // callers invoke the three operations on it directly.
        return super.getPort(new QName("http://jalderia.com/PCRB/integration/", "EMStoPCRB"), EMStoPCRB.class);
    }

    /**
     *
     * @param features
     *            A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns EMStoPCRB
     */
    @WebEndpoint(name = "EMStoPCRB")
    public EMStoPCRB getEMStoPCRB(WebServiceFeature... features) {
        return super.getPort(new QName("http://jalderia.com/PCRB/integration/", "EMStoPCRB"), EMStoPCRB.class, features);
    }

}
