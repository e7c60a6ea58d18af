/*
 * Stand-in written for this project for the library kSOAP2
 * (org.ksoap2.serialization.SoapSerializationEnvelope). It is not the original library; it offers
 * only what this app's code calls, for SOAP 1.1.
 */
package org.ksoap2.serialization;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A SOAP 1.1 envelope: {@link #bodyOut} is written as the request body, and the reply's body is
 * read into {@link #bodyIn}.
 */
public class SoapSerializationEnvelope {

    /** SOAP 1.1 */
    public static final int VER11 = 110;

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** the request: a {@link SoapObject} */
    public Object bodyOut;
    /**
     * the reply's body element as a {@link SoapObject} whose properties are its child elements
     * ({@link SoapPrimitive} for text-only ones); null until a reply is read
     */
    public Object bodyIn;
    /**
     * set true by the app: the request's properties are written in its namespace and without
     * types (as .NET services expect), which is the only form written here
     */
    public boolean dotNet;

    private String fault;

    /**
     * @param version {@link #VER11}, the only version written here
     */
    public SoapSerializationEnvelope(int version) {
    }

    /**
     * @return the first child of the reply's body element: a {@link SoapPrimitive} for a
     *         text-only element, a {@link SoapObject} otherwise; null when it has none
     * @throws IOException when the reply was a SOAP fault (the message holds its code and text)
     */
    public Object getResponse() throws IOException {
        if (fault != null) {
            throw new IOException(fault);
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body.propertyValues.isEmpty() ? null : body.propertyValues.get(0);
    }

    /**
     * Writes the envelope with {@link #bodyOut} as UTF-8 XML.
     */
    public void write(OutputStream out) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        Writer xml = new OutputStreamWriter(out, "UTF-8");
        xml.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.write("<v:Envelope xmlns:v=\"" + ENV + "\" xmlns:i=\"" + XSI + "\">");
        xml.write("<v:Header/><v:Body>");
        if (request != null) {
            xml.write("<" + request.name + " xmlns=\""
                    + escape(request.namespace == null ? "" : request.namespace) + "\">");
            for (int i = 0; i < request.propertyNames.size(); i++) {
                String name = request.propertyNames.get(i);
                Object value = request.propertyValues.get(i);
                if (value == null) {
                    xml.write("<" + name + " i:nil=\"true\"/>");
                } else {
                    xml.write("<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">");
                }
            }
            xml.write("</" + request.name + ">");
        }
        xml.write("</v:Body></v:Envelope>");
        xml.flush();
    }

    /**
     * Reads a reply envelope into {@link #bodyIn}, or notes its fault for {@link #getResponse()}.
     */
    public void parse(InputStream in) throws IOException {
        bodyIn = null;
        fault = null;
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("the reply is not XML: " + e.getMessage(), e);
        }
        Element envelope = document.getDocumentElement();
        Element body = child(envelope, "Body");
        if (!"Envelope".equals(envelope.getLocalName()) || body == null) {
            throw new IOException("the reply is not a SOAP envelope");
        }
        Element content = child(body, null);
        if (content == null) {
            return;
        }
        if ("Fault".equals(content.getLocalName()) && ENV.equals(content.getNamespaceURI())) {
            Element code = child(content, "faultcode");
            Element text = child(content, "faultstring");
            fault = (code == null ? "" : code.getTextContent().trim() + ": ")
                    + (text == null ? "SOAP fault" : text.getTextContent().trim());
            return;
        }
        bodyIn = read(content);
    }

    private static Object read(Element element) {
        if (child(element, null) == null) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                object.addProperty(node.getLocalName(), read((Element) node));
            }
        }
        return object;
    }

    /** the first child element with that local name (any, when null) */
    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }
}
