// Stand-in for the maker's X3 client library: a message of X3 (box, voice, abort).
package com.ixvodex.x3.comm.client.ixvodex.adapi;

/**
 * A message: type (0 info, 1 warning, 2 question, 3 error, 4 stop, 25 voice, 98/99 abort), default button
 * and max sleep as numeric strings, reply-auto (no answer expected), title and text.
 */
public class CAdapiMessage {

  private final int pTyp;
  private final String pDefBtn;
  private final String pUserMaxSleep;
  private final boolean pReplyAuto;
  private final String pTitle;
  private final String pMess;

  public CAdapiMessage(int aTyp, String aDefBtn, String aUserMaxSleep, boolean aReplyAuto, String aTitle, String aMess) {
    pTyp = aTyp;
    pDefBtn = aDefBtn;
    pUserMaxSleep = aUserMaxSleep;
    pReplyAuto = aReplyAuto;
    pTitle = aTitle;
    pMess = aMess;
  }

  public int getTyp() {return pTyp;}
  public String getDefBtn() {return pDefBtn;}
  public String getUserMaxSleep() {return pUserMaxSleep;}
  public boolean hasReplyAuto() {return pReplyAuto;}
  public String getTitle() {return pTitle;}
  public String getMess() {return pMess;}
}
