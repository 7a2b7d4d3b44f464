// Stand-in for the maker's xml library: XML text re-indented for display.
package com.ixvodex.util.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class CXmlFormater {
  /** One element per line, indented by two spaces. */
  public String format(String aXml) throws Exception {
    Document wDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(aXml)));
    Transformer wTransformer = TransformerFactory.newInstance().newTransformer();
    wTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
    wTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    wTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    StringWriter wSW = new StringWriter();
    wTransformer.transform(new DOMSource(wDoc), new StreamResult(wSW));
    return wSW.toString();
  }
}
