/*
 * Sends a SOAP request by HTTP POST to the address in a system property and returns the text
 * inside the reply's "<operation>Result" element. callService opens a new connection for each
 * call, writes the UTF-8 body, reads the whole reply only when the status is 200, and hands the
 * reply to parseXml before looking up the result element. Every failure, from connecting to
 * parsing, ends as an empty string, so a caller sees the same value for a network error and for an
 * empty answer.
 */
package com.galnofen.vikastravels.webservice;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Posts SOAP requests to the operator's web service and reads its replies. The service address is
 * the setting "vikastravels.service.url" (a system property).
 */
public class WebServiceClient {

    /**
     * Key of the system property that holds the service address.
     */
    public static final String SERVICE_URL_SETTING = "vikastravels.service.url";

    public static String getServiceUrl() {
        // The property is read on every call, so a change takes effect on the next request; when
        // it is unset the local default address is used.
        return System.getProperty(SERVICE_URL_SETTING, "http://127.0.0.1:8089/Service.asmx");
    }

    /**
     * Returns the XML text that the operation answers (the content of its Result element), or ""
     * on any failure.
     */
    public String callService(String operation, String soapRequest) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getServiceUrl()).openConnection();
            // Timeouts are in milliseconds: 15 seconds to connect and 30 seconds between reads.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The action is the namespace followed by the operation name, so operation
            // "MyBookingLogin" sends NAMESPACE + "MyBookingLogin".
            connection.setRequestProperty("SOAPAction", SoapRequestBuilder.NAMESPACE + operation);
            OutputStream out = connection.getOutputStream();
            out.write(soapRequest.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 returns "" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The reply is copied in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The element name is the operation name with "Result" appended, and only the first
            // match is used.
            NodeList result = parseXml(reply.toString("UTF-8")).getElementsByTagName(operation + "Result");
            // getTextContent joins all the text beneath the element, so XML that was escaped
            // inside the result comes back as XML text.
            return result.getLength() > 0 ? result.item(0).getTextContent() : "";
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns and exceptions.
                connection.disconnect();
            }
        }
    }

    /** Parses XML text; text that does not parse gives an empty document. */
    public Document parseXml(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            try {
                // A reply that does not parse gives a new empty document, in which the tag lookup
                // finds nothing.
                return builder.parse(new InputSource(new StringReader(xml)));
            } catch (Exception e) {
                return builder.newDocument();
            }
        } catch (Exception e) {
            // Only a failure to create the builder escapes, wrapped as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
