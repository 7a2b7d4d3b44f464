// Stand-in for the maker's xml library: an element of a CLDomDocument.
package com.ixvodex.util.xml;

import org.w3c.dom.Element;

public class CLDomElement {
  private final CLDomDocument pDoc;
  private final Element pElmt;

  CLDomElement(CLDomDocument aDoc, Element aElmt) {
    pDoc = aDoc;
    pElmt = aElmt;
  }

  Element getElement() {
    return pElmt;
  }

  public CLDomDocument getOwnerDocument() {
    return pDoc;
  }

  public CLDomElement appendChild(CLDomElement aChild) {
    pElmt.appendChild(aChild.getElement());
    return aChild;
  }

  /** A null value is written as "". */
  public void setAttribute(String aName, String aValue) {
    pElmt.setAttribute(aName, aValue == null ? "" : aValue);
  }

  public void setText(String aText) {
    pElmt.setTextContent(aText);
  }
}
