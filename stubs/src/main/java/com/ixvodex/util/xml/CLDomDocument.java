// Stand-in for the maker's xml library: a small DOM document (JDK DOM) built and serialized as text.
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.ITracer;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class CLDomDocument {
  private final Document pDoc;

  public CLDomDocument(ITracer aTracer) {
    try {
      pDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public CLDomElement createElement(String aTag) {
    return new CLDomElement(this, pDoc.createElement(aTag));
  }

  /** Sets the root element. */
  public CLDomElement appendChild(CLDomElement aElmt) {
    pDoc.appendChild(aElmt.getElement());
    return aElmt;
  }

  /** The document as XML text, without indentation. */
  public String serialize() {
    try {
      Transformer wTransformer = TransformerFactory.newInstance().newTransformer();
      wTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      StringWriter wSW = new StringWriter();
      wTransformer.transform(new DOMSource(pDoc), new StreamResult(wSW));
      return wSW.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
