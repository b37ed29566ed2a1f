package com.selvovex.taxi.driver.lit.HelperClasses;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the XML bodies the bots reply with into DOM documents.
 */
public class XMLParser {

    /**
     * Parses the text into a document. Text that is not well-formed XML (or null) is logged and
     * gives an empty document, so callers find no elements in it instead of failing.
     */
    public Document getDomElement(String xml) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        try {
            // A page with a DOCTYPE must not make the parser fetch the DTD from the network.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            DebugLogger.debug("XML parser has no load-external-dtd feature");
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Errors come back as the exception below instead of being printed to stderr.
            builder.setErrorHandler(new DefaultHandler());
            try {
                return builder.parse(new InputSource(new StringReader(xml == null ? "" : xml)));
            } catch (Exception e) {
                DebugLogger.error("Could not parse XML", e);
                return builder.newDocument();
            }
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the text of the first element named tag below item, e.g. "5" for tag "id" in
     * &lt;driver&gt;&lt;id&gt;5&lt;/id&gt;&lt;/driver&gt;. It is "" when there is no such element or
     * it holds no text.
     */
    public String getValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (Node child = nodes.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        return text.toString();
    }
}
