// Stand-in for the maker's util library: a DOM document (JDK DOM) with element helpers.
package com.ixvodex.util;

import java.io.File;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CXDomUtils {
  private final Document pDom;

  /** An empty document. */
  public CXDomUtils() throws ParserConfigurationException {
    pDom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
  }

  /** The document parsed from the file. */
  public CXDomUtils(File aFile) throws Exception {
    pDom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(aFile);
  }

  public CXDomUtils(Document aDom) {
    pDom = aDom;
  }

  public Document getDom() {
    return pDom;
  }

  public Element getRootElmt() {
    return pDom.getDocumentElement();
  }

  /** Creates the root element, replacing any former one. */
  public Element setRootElmt(String aTag) {
    Element wRoot = pDom.createElement(aTag);
    if (pDom.getDocumentElement() != null) {
      pDom.replaceChild(wRoot, pDom.getDocumentElement());
    } else {
      pDom.appendChild(wRoot);
    }
    return wRoot;
  }

  /** A new element of this document, not yet attached. */
  public Element createElement(String aTag) {
    return pDom.createElement(aTag);
  }

  /** The document as XML text, indented. */
  public String toXml() throws Exception {
    Transformer wTransformer = TransformerFactory.newInstance().newTransformer();
    wTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
    StringWriter wSW = new StringWriter();
    wTransformer.transform(new DOMSource(pDom), new StreamResult(wSW));
    return wSW.toString();
  }

  /** Creates an element aTag as last child of aParent. */
  public Element appendChildElmt(Element aParent, String aTag) {
    Element wElmt = pDom.createElement(aTag);
    aParent.appendChild(wElmt);
    return wElmt;
  }

  /** A copy of aElmt (of any document) owned by aDom's document, not yet attached. */
  public static Element cloneElement(CXDomUtils aDom, Element aElmt, boolean aDeep) {
    return (Element) aDom.getDom().importNode(aElmt, aDeep);
  }

  public static Element getFirstChildElmt(Element aElmt) {
    return aElmt == null ? null : nextElmt(aElmt.getFirstChild(), null);
  }

  public static Element getFirstChildElmtByTag(Element aElmt, String aTag) {
    return aElmt == null ? null : nextElmt(aElmt.getFirstChild(), aTag);
  }

  /** The next sibling element. */
  public static Element getFirstSiblingElmt(Element aElmt) {
    return aElmt == null ? null : nextElmt(aElmt.getNextSibling(), null);
  }

  public static Element getFirstSiblingElmtByTag(Element aElmt, String aTag) {
    return aElmt == null ? null : nextElmt(aElmt.getNextSibling(), aTag);
  }

  private static Element nextElmt(Node aNode, String aTag) {
    for (Node wNode = aNode; wNode != null; wNode = wNode.getNextSibling()) {
      if (wNode.getNodeType() == Node.ELEMENT_NODE && (aTag == null || aTag.equals(wNode.getNodeName()))) {
        return (Element) wNode;
      }
    }
    return null;
  }

  /** The first text (or CDATA) child; null when there is none. */
  public static Node findTextNode(Element aElmt) {
    for (Node wNode = aElmt.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
      if (wNode.getNodeType() == Node.TEXT_NODE || wNode.getNodeType() == Node.CDATA_SECTION_NODE) {
        return wNode;
      }
    }
    return null;
  }

  /** The text of the first text (or CDATA) child; null when there is none. */
  public static String getTextNode(Element aElmt) {
    Node wNode = findTextNode(aElmt);
    return wNode == null ? null : wNode.getNodeValue();
  }

  /** The whole text content of the element. */
  public static String getValueStr(Element aElmt) {
    return aElmt.getTextContent();
  }
}
