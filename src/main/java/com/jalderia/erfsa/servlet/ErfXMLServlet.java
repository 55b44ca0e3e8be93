/*
 * Serves an XML report for one erf spec on HTTP GET. init reads a stylesheet path prefix and an
 * RMI registry address from the servlet parameters, then looks up the remote server. doGet checks
 * the erfid and method parameters and fetches the spec snapshot through getErfSpec. It then
 * transforms the spec with the stylesheet named by method, writing straight to the response
 * stream. The remote server reference is shared state: it is set by connectRMI and looked up again
 * whenever it is still null.
 */
package com.jalderia.erfsa.servlet;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.xml.TransformXMLSpec;
import com.jalderia.fabgui.servletx.servlet.ExtHttpServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.Naming;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates an XML report for ERFSA
 */
public class ErfXMLServlet  extends ExtHttpServlet
{
   private static final long serialVersionUID = -998869947317045432L;
   /**
    * The method name and ".xsl" are appended directly to this prefix, so it must end with a
    * separator, e.g. "/xsl/" + "SPECEDIT" gives "/xsl/SPECEDIT.xsl".
    */
   private String sStylesheetLocation = "";
   /**
    * Passed unchanged to Naming.lookup as the RMI address of the server.
    */
   private String sErfsaRegistry = "";
   /**
    * Stays null until a lookup succeeds; getErfSpec checks for null before each fetch.
    */
   private EMServiceInterface m_ErfsaServer = null;

   /**
    * Marked transient, so it is left out when the servlet is serialized.
    */
   private transient Logger logger = LoggerFactory.getLogger(ErfXMLServlet.class);

   public ErfXMLServlet()
   {
      logger.info("ErfXMLServlet");
   }
   
   /**
    * Missing parameters are only logged; init still goes on and attempts the lookup, whose failure
    * connectRMI catches.
    */
   public void init(ServletConfig config) throws ServletException {
		super.init(config);
		logger.info("init");

		logger.info("Starting ErfXMLServlet servlet");
		logger.info("Servlet Context = " + this.getServletInfo());
		sStylesheetLocation = getInitParameter("StyleSheetLocation");
		logger.debug("StylesheetLocation = " + this.sStylesheetLocation);
		sErfsaRegistry = getInitParameter("ErfsaRegistry");
		logger.debug("ErfsaRegistry = " + sErfsaRegistry);

		if (sErfsaRegistry == null || sErfsaRegistry.length() == 0) {
			logger.error("The \"ErfsaRegistry\" property must be set to a valid address");
		}
		if (sStylesheetLocation == null || sStylesheetLocation.length() == 0) {
			logger.error("The \"StylesheetLocation\" property must be set to a valid file");
		}

		connectRMI();
	}

	private void connectRMI() {
		logger.info("connectRMI");
		try {
			// Any lookup failure is logged and swallowed; getErfSpec repeats the lookup while the
			// server is null, and if it still fails the client sees "Spec not found".
			m_ErfsaServer = (EMServiceInterface)Naming.lookup(sErfsaRegistry);
			logger.info("Successfully Located the server." );
		} catch (Exception ex) {
			logger.error("connectRMI, bindig RMIServer", ex);
		}
	}

	public String getServletInfo()
	{
		return "com.jalderia.erfsa.servlet.ErfXMLServlet Information";
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        logger.info("doGet");
        try {
            // Retrieve the requested erf id
            String erfIdText = request.getParameter(URLParamNames.ERFID);
            // The 0 is never used when the parameter is absent, because the check below returns
            // first.
            int erfid = 0;
            if (erfIdText != null) {
            	erfid = Integer.valueOf(erfIdText);
            } else {
                logger.debug("erfid missing");
            }
            // A missing erfid, a missing method, or a method that fails isStylesheetName all lead
            // to the same help page.
            String method = request.getParameter(URLParamNames.METHOD);

			// Verify parameters
			if (erfIdText == null || method == null || !isStylesheetName(method)) {
				printErrorMissingParameter(response);
				return;
			}
            
            logger.debug("method = " + method + ", erfid = " + erfid);

            // Search for the SerializableErfSpec object
            SerializableErfSpec erfSpec = getErfSpec(erfid);
            // Null covers both an unknown id and a failed RMI call, so both produce the same "Spec
            // not found" page.
            if (erfSpec == null) {
            	printErrorServer(response);
            	return;
            }

			// Disable Cache
			response.setHeader("pragma", "no-cache");

            logger.debug("SerializableErfSpec found, name " + erfSpec.getGeneral().getErfName());

			// Create the report with the stylesheet named by the method
 			TransformXMLSpec.createReport(sStylesheetLocation + method + ".xsl",erfSpec,response.getOutputStream());
        } catch (Exception e) {
           // Any exception ends here, including a NumberFormatException from a non-numeric erfid.
           // Only its message is written, as raw bytes with no content type set.
           PrintWriter out = new PrintWriter(response.getOutputStream());
           out.println(e.getMessage());
           out.close();
        }
    }

	/**
	 * Accepts only non-empty names with no '/', '\\' or NUL, so the name added to the prefix
	 * cannot add directory levels; "SPECEDIT" passes and "../x" fails. The caller checks for null
	 * first.
	 */
	private static boolean isStylesheetName(String name)
	{
		return name.length() > 0
			&& name.indexOf('/') < 0
			&& name.indexOf('\\') < 0
			&& name.indexOf('\0') < 0;
	}

	/**
	 * Returns null on any failure; callers cannot tell a missing spec from a connection error.
	 */
	private SerializableErfSpec getErfSpec(int id)
	{
		logger.info("getErfSpec id = " + id);
		SerializableErfSpec erfSpec = null;
		try 
		{			
			// If this second lookup also fails, the fetch below throws a NullPointerException,
			// which is caught, and null is returned.
			if (m_ErfsaServer == null) {
				connectRMI();
			}
			// the erf spec is read from its snapshot
			erfSpec = m_ErfsaServer.getSnapshotErfSpec(id);

			if(erfSpec != null)
			{
				// Module data is filled in before the report is built (over RMI on a copy, which
				// replaces the fetched spec); if this throws, the fetched spec is still returned.
				erfSpec = m_ErfsaServer.determineModule(erfSpec);
			}
		} catch (Exception ex) {
			logger.error("getErfSpec", ex);
		}
		return erfSpec;
	}

	/**
	 * Also used when the method fails the name check, since the page text covers that case too.
	 */
	private void printErrorMissingParameter(HttpServletResponse response) throws IOException{
		logger.debug("method or erfid missing");

		response.setContentType("text/html");

		// Disable Cache
		response.setHeader("pragma", "no-cache");
				
		// Closing this wrapper also closes the response writer, so nothing can be written after
		// this method returns.
		PrintWriter out = new PrintWriter(response.getWriter());
		out.println("<html><head><title>Erf reports error</title></head>");
		out.println("<body>Missing parameters. Function cannot be performed.<br>");
		out.println("Please use : servletname?method=?&erfid=?<br>");
		out.println("Supported methods : name of stylesheet</body></html>");
		out.close();
	}

	private void printErrorServer(HttpServletResponse response) throws IOException{
		response.setContentType("text/html");

		// Disable Cache
		response.setHeader("pragma", "no-cache");

		PrintWriter out = new PrintWriter(response.getWriter());
		out.println("<html><head><title>Erf reports error</title></head>");
		out.println("<body>Spec not found, please use a known erfid.");
		out.println("</body></html>");
		out.close();
	}
}
