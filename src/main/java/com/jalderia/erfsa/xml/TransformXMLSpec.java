/*
 * Turns a SerializableErfSpec, or another Serializable, into a JDOM document through ErfSpecToXML.
 * That document is then written out as plain XML, run through an XSLT stylesheet to a stream or
 * file, or transformed into bytes. Every byte-producing path goes through transformDocToByteArr.
 * It calls transformXMLtoXML and wraps any result whose root is not ERFSPEC in a Spec element
 * stamped with the software version. The map variant of transformErfSpec builds the source
 * document once and reuses it for every stylesheet. The other helpers parse bytes back into a
 * document, serialize one element to a string, and log a JDOM tree indented by depth.
 */
package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.EFSAConstants2;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalDataException;
import org.jdom.JDOMException;
import org.jdom.ProcessingInstruction;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransformXMLSpec {

    private static final String SPEC                    = "Spec";
    private static final String LOG_METHOD_1            = "transformErfSpec";
    private static final String ERR_CREATEDOC           = "Could not create XML-Document from ErfSpec Data.";

    private static final String SOFTWAREVERSION         =  "SOFTWAREVERSION";


    private static TransformXMLSpec                     instance = new TransformXMLSpec();
    private static Logger                               logger = LoggerFactory.getLogger(TransformXMLSpec.class);

    /**
     * Builds the spec's XML, compiles the stylesheet at path xslfile and writes the transformation
     * output to the caller's stream, which is left open. Any TransformerException, including a
     * stylesheet that fails to compile, is logged and yields false; other exceptions propagate.
     */
    public static boolean createReport(String xslfile, SerializableErfSpec spec, OutputStream out) throws Exception {

        try {
            logger.info("createReport");
            ErfSpecToXML x = new ErfSpecToXML(spec);
            StreamResult o = new StreamResult();
            o.setOutputStream(out);

            // A new factory and transformer are created on each call, so the stylesheet is parsed
            // again every time.
            Transformer transformer = TransformerFactory.newInstance().newTransformer( new StreamSource(xslfile) );
            Document d = new Document(x.getXML());
            transformer.transform(new JDOMSource(d), o);
            return true;
        } catch (javax.xml.transform.TransformerException e) {
            logger.error("createReport", e);
        }
        return false;
    }

    /**
     * Writes the untransformed XML of the spec to outfile. Open and write errors are logged and
     * give false instead of an exception.
     */
    public static boolean createReport(SerializableErfSpec spec, String outfile) throws Exception {
        try {
            logger.info("createReport");
            ErfSpecToXML x = new ErfSpecToXML(spec);
            XMLOutputter xmlout = new XMLOutputter();
            Document d = new Document(x.getXML());
            // The file stream is closed once the output ends.
            try (FileOutputStream fos = new FileOutputStream(outfile)) {
                xmlout.output(d, fos);
            }
            return true;
        } catch (java.io.FileNotFoundException fnfe) {
            logger.error("createReport", fnfe);
        } catch (java.io.IOException ioe) {
            logger.error("createReport",ioe);
        }
        return false;
    }

    /**
     * File-based variant of the stream version above. Transform errors and a file that cannot be
     * opened return false. Only FileNotFoundException is caught among the IOExceptions, so an
     * error raised while closing the stream propagates to the caller.
     */
    public static boolean createReport(String xslfile, SerializableErfSpec spec, String outfile) throws Exception {

        try {
            logger.info("createReport");
            ErfSpecToXML x = new ErfSpecToXML(spec);
            StreamResult o = new StreamResult();
            // The stream is opened before the stylesheet is compiled, so the output file is
            // created even when the stylesheet is invalid. The stream is closed once this ends.
            try (FileOutputStream fos = new FileOutputStream(outfile)) {
                o.setOutputStream(fos);

                Transformer transformer = TransformerFactory.newInstance().newTransformer( new StreamSource(xslfile) );
                Document d = new Document(x.getXML());
                transformer.transform(new JDOMSource(d), o);
                return true;
            }
        } catch (javax.xml.transform.TransformerException e) {
            logger.error("createReport",e);
        } catch (java.io.FileNotFoundException fnfe) {
            logger.error("createReport",fnfe);
        }
        return false;
    }


    /**
     * Returns null, not an empty array, when stylesheet is null or empty, and also when the
     * transformation fails. Errors while building the source document are rethrown as a plain
     * Exception; only an IllegalDataException keeps its message, appended in parentheses after
     * ERR_CREATEDOC.
     */
    public static byte[] transformErfSpec(SerializableErfSpec spec, String stylesheet) throws Exception {
        logger.info(LOG_METHOD_1);
        if(stylesheet == null || stylesheet.length() == 0) {
            logger.info(LOG_METHOD_1 + ", dont have stylesheets, do nothing.");
            return null;
        }

        ErfSpecToXML erfxml = new ErfSpecToXML(spec);
        Document doc = null;
        try {
            Element l_RootElement = erfxml.getXML();

            doc = new Document(l_RootElement);
        }
        catch (IllegalDataException e) {
            logger.error(LOG_METHOD_1, e);
            throw new Exception(ERR_CREATEDOC + "\n(" + e.getMessage() + ")");
        }
        catch (Exception e) {
            logger.error(LOG_METHOD_1, e);
            throw new Exception(ERR_CREATEDOC);
        }
        byte[] spectext = TransformXMLSpec.transformDocToByteArr( doc, stylesheet );
        if(spectext != null){
            // The bytes are decoded as UTF-8 only for the debug log; the returned array is
            // unchanged.
            logger.debug(LOG_METHOD_1 + ", stylesheet=" + stylesheet + ", resulting spectext=" + new String(spectext, "UTF-8"));
        }
        return spectext;
    }


    /**
     * transformErfSpec: transforms the given SerializableErfSpec with each of the given stylesheets.
     * @param spec the SerializableErfSpec to transform.
     * @param hashSpectypesStylesheets the stylesheet to use for each spectype.
     * @return a map of Data (Bytearrays) for several Spectypes
     */
    public static Map<String, byte[]> transformErfSpec(SerializableErfSpec spec, Map<String, String> hashSpectypesStylesheets) throws Exception {
        logger.info(LOG_METHOD_1);
        Map<String, byte[]> result = new HashMap<>();
        // A null map and an empty map both give an empty result map, never null.
        if(hashSpectypesStylesheets == null) {
            logger.info(LOG_METHOD_1 + ", dont have stylesheets, do nothing.");
            return result;
        }

        // The document is built once and shared by every stylesheet. transformDocToByteArr edits
        // only the transformation's output document, so each iteration starts from the same
        // source.
        ErfSpecToXML erfxml = new ErfSpecToXML(spec);
        Document doc = null;
        try {
            Element l_RootElement = erfxml.getXML();

            doc = new Document(l_RootElement);
        }
        catch (IllegalDataException e) {
            logger.error(LOG_METHOD_1, e);
            throw new Exception(ERR_CREATEDOC + "\n(" + e.getMessage() + ")");
        }
        catch (Exception e) {
            logger.error(LOG_METHOD_1, e);
            throw new Exception(ERR_CREATEDOC);
        }

        Iterator<Map.Entry<String, String>> it = hashSpectypesStylesheets.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String spectype    = entry.getKey();
            String stylesheet  = entry.getValue();
            // A stylesheet whose transformation fails gives null, and its spectype is then left
            // out of the result map.
            byte[] spectext = TransformXMLSpec.transformDocToByteArr( doc, stylesheet );
            if(spectext != null){
                logger.debug(LOG_METHOD_1 + ", spectype=" + spectype + ", spectext=" + new String(spectext, "UTF-8"));
                result.put(spectype, spectext);
            }
        }
        return result;
    }

    /**
     * Unlike transformErfSpec, this variant does not catch an empty stylesheet string; only null
     * skips the transformation. With null, spec.toString() is returned, encoded in the platform
     * default charset.
     */
    public static byte[] createReport(Serializable spec, String stylesheet) {

        logger.info("createReport stylesheet=" + stylesheet);

        if(stylesheet == null) {
            logger.info("createReport, dont have a stylesheet, do nothing.");
            return spec.toString().getBytes();
        }
        Element l_SpecContentElement = new ErfSpecToXML(spec).getXML();

        byte[] spectext = TransformXMLSpec.transformDocToByteArr( new Document(l_SpecContentElement), stylesheet );
        if(spectext != null){
            // Decoded with the platform default charset here, whereas transformErfSpec decodes as
            // UTF-8 for its log.
            logger.debug("createReport spectext=" + new String(spectext));
        }
        return spectext;
    }

    /**
     * Gives one of three outcomes. A null array gives an empty Document with no root element.
     * Bytes that fail to parse or read give null after a warning. Otherwise the parsed document is
     * returned. The parser is non-validating.
     */
    public static Document getDocumentFromByteArr(byte[] barr) {
        if(barr == null) return new Document();
        Document doc = null;
        SAXBuilder builder = new SAXBuilder(false);
        // do not resolve external entities from the parsed data
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            doc = builder.build( new ByteArrayInputStream(barr) );
        }
        catch(JDOMException e) {
            logger.warn("getDocumentFromByteArr", e);
        }
        catch(IOException e1) {
            logger.warn("getDocumentFromByteArr", e1);
        }
        return doc;
    }

    /**
     * Runs the stylesheet and serializes the resulting document, giving null for a failed or
     * rootless transformation. A result rooted at ERFSPEC, in any letter case, is kept as it is.
     * Any other root, e.g. <Item>, is rewrapped as <Spec
     * SOFTWAREVERSION="..."><Item>...</Item></Spec>.
     */
    private static byte[] transformDocToByteArr( Document source, String stylesheet ) {
        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        Document doc = null;

        doc = TransformXMLSpec.transformXMLtoXML( source, stylesheet );
        if( doc == null ){
            return null;
        }
        Element l_RootElement = doc.getRootElement();
        if( !l_RootElement.getName().equalsIgnoreCase("ERFSPEC")) {
            // The root must be detached first, because JDOM does not let an element that still has
            // a parent be added to the new Spec element.
            l_RootElement.detach();
            l_RootElement = TransformXMLSpec.embedSubSpec(l_RootElement);
            doc.setRootElement(l_RootElement);
        }
        XMLOutputter outp = new XMLOutputter();

        try {
            // Output errors are only logged, so the bytes written before the failure are returned,
            // possibly none.
            outp.output(doc, bais);
        } catch (java.io.IOException e) {
            logger.error("transformDocToString", e);
        } catch (Exception e1) {
            logger.error("transformDocToString", e1);
        }
        return bais.toByteArray();
    }

    // Wraps the given element in a Spec element carrying the software version.
    private static Element embedSubSpec(Element p_SpecContentElement) {
        Element e = new Element(SPEC);
        e.setContent(p_SpecContentElement);
        e.setAttribute(SOFTWAREVERSION, EFSAConstants2.ERFSA_VERSION);
        return e;
    }

    /**
     * Transforms an Document into an Document.
     * @param source the source document
     * @param stylesheet the path to the stylesheet
     * @return the transformed document, or null if it has no root element or the transformation failed
     */
    public static Document transformXMLtoXML(Document source, String stylesheet) {
        logger.info("transformXMLtoXML");
        Document doc = null;

        try {
            // Every exception, including a missing or invalid stylesheet, is caught below, so
            // callers only ever see null for any failure.
            Transformer transformer = TransformerFactory.newInstance().newTransformer( new StreamSource(stylesheet) );
            JDOMResult o = new JDOMResult();
            transformer.transform(new JDOMSource(source), o);
            // A stylesheet that emits no element leaves the JDOMResult without a root; that case
            // is reported as null, the same as a failure.
            if( !o.getDocument().hasRootElement() ) return null;
            doc = o.getDocument();
        }
        catch(Exception e) {
            logger.error("transformXMLtoXML", e);
            return null;
        }
        return doc;
    }

    /**
     * Serializes one element with the default XMLOutputter format. Returns null when serialization
     * throws or produces no text.
     */
    public static String createReport(Element xmlelement) {
        logger.info("createReport");
        String result = null;
        try {
            StringWriter sw = new StringWriter();
            XMLOutputter xmlout = new XMLOutputter();
            xmlout.output(xmlelement, sw);
            if(sw.toString().length() > 0) result = sw.toString();
        }
        catch(Exception e) {
            logger.error("createReport",e);
        }

        return result;
    }


    /**
     * Builds the indent as one space per level, so zero or a negative indent adds none. The line
     * goes to the debug log, not to standard output.
     */
    public static void println(String s, int indent) {
        String x = "";
        for(int i=0; i < indent; i++) x += " ";
        logger.debug(x + s);
    }

    public static void println(String s) {
        println(s, 0);
    }

    public static void print(Object node) {
        printImpl(node, 0);
    }

    /**
     * Walks a JDOM node recursively and logs one line per node, with children one level deeper.
     * Lists, such as an element's attributes or content, are iterated at the caller's indent, so
     * their items line up as siblings. Null, empty strings and objects of any type not listed
     * below produce no output.
     */
    public static void printImpl(Object node, int indent) {
        if(node == null) return;

        if(node instanceof Document) {
            println("Document:", indent);
            printImpl( ((Document)node).getContent(), indent+1 );
        }
        else if(node instanceof DocType) {
            DocType dtd = (DocType)node;
            println("DocType - " + dtd.getElementName() + " - " + dtd.getPublicID() + " - " + dtd.getSystemID(), indent);
        }
        else if(node instanceof Element) {
            Element el = (Element)node;
            println("Element - " + el.getName(), indent);
            // Attributes are printed before content, both one level below the element.
            printImpl( el.getAttributes(), indent+1 );
            printImpl( el.getContent(), indent+1 );
        }
        else if(node instanceof Attribute) {
            Attribute att = (Attribute)node;
            println("Attribute - " + att.getName() + " - " + att.getValue(), indent);
        }
        else if(node instanceof String) {
            String s = (String)node;
            if(s.length() > 0) println("String - " + s, indent);
        }
        else if(node instanceof Comment) {
            Comment c = (Comment)node;
            String s = c.getText();
            println("Comment - " + s, indent);
        }
        else if(node instanceof ProcessingInstruction) {
            ProcessingInstruction c = (ProcessingInstruction)node;
            println("ProcessingInstruction - " + c.getTarget() +" - " + c.getData(), indent);
        }
        else if(node instanceof java.util.List) {
            // A list item of any type goes back through the dispatch above, so nested lists are
            // flattened at the same indent.
            java.util.List c = (java.util.List)node;
            java.util.Iterator it = c.iterator();
            while( it.hasNext() ) printImpl( it.next(), indent );
        }
    }

}
