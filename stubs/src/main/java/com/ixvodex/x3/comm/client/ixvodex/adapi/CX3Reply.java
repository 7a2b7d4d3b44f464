// Stand-in for the maker's X3 client library: the reply model built from the stand-in server's answer.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiClient;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;

/**
 * The reply of a logon, function or action: windows pushed and popped, windows with data (entities parent
 * first), focus target, modified buttons, messages, profile and style sheet of a logon. Filled line by line
 * from the answer (grammar in CAdapiClient).
 */
public class CX3Reply extends CIxvodexReply {

  private final CAdapiClient pAdapiClient;
  private CAdapiStackedWindows pPushedWindows = null;
  private CAdapiStackedWindows pPopedWindows = null;
  private final CAdapiStackedWindows pStackedWindows = new CAdapiStackedWindows();
  private CStructIst pTargetIst = null;
  private final CAdapiButtonsGroups pModifiedButtons = new CAdapiButtonsGroups();
  private final ArrayList<CAdapiMessage> pMessages = new ArrayList<CAdapiMessage>();
  private String pProfileId = null;
  private long pProfileTimeStampMilliSec = -1;
  private String pProfileTitle = null;
  private String pStyleSheetId = null;
  private long pStyleSheetTimeStampMilliSec = -1;

  //  Parents of the next entity lines
  private CAdapiStackedWindow pCurWin = null;
  private CAdapiScreen pCurScr = null;
  private CAdapiDataSrc pCurBloc = null;
  private CAdapiDataSrcLine pCurLine = null;

  /**
   * @param aNbReply number of replies the request expects (always 1 here)
   */
  public CX3Reply(ITracer aTracer, CAdapiClient aClient, int aOrderId, int aNbReply) {
    super(aTracer, aOrderId);
    pAdapiClient = aClient;
  }

  public IAdapiClient getAdapiClient() {return pAdapiClient;}

  public boolean hasPushedWindow() {return pPushedWindows != null;}
  public boolean hasPopedWindow() {return pPopedWindows != null;}
  /** Windows pushed, null if none */
  public CAdapiStackedWindows getPushedWindows() {return pPushedWindows;}
  /** Windows popped, null if none */
  public CAdapiStackedWindows getPopedWindows() {return pPopedWindows;}
  /** Windows with data, never null */
  public CAdapiStackedWindows getStackedWindows() {return pStackedWindows;}

  public boolean hasTargetIst() {return pTargetIst != null;}
  public CStructIst getTargetIst() {return pTargetIst;}
  /** The entity of this reply at the target IST, null if none */
  public CAdapiEntity getTargetEntity() {
    if (pTargetIst == null) return null;
    String wIst = pTargetIst.getAlphanumCodage();
    CAdapiEntity[] wFound = {null};
    pStackedWindows.traverseAll((aValue, aIdx, aWhen) -> {
      CAdapiEntity wEnt = (CAdapiEntity) aValue;
      if (wEnt.getAdxIst() != null && wIst.equals(wEnt.getAdxIst().getAlphanumCodage())) wFound[0] = wEnt;
      return wFound[0] != null;
    });
    return wFound[0];
  }

  public boolean hasModifiedButtons() {return !pModifiedButtons.isEmpty();}
  public CAdapiButtonsGroups getModifiedButtons() {return pModifiedButtons;}

  /** Messages to show once the reply is processed (boxes, abort) */
  public ArrayList<CAdapiMessage> getMessages() {return pMessages;}

  /** User profile of a logon: id, null if none */
  public String getProfileId() {return pProfileId;}
  public long getProfileTimeStampMilliSec() {return pProfileTimeStampMilliSec;}
  public String getProfileTitle() {return pProfileTitle;}
  /** Style sheet of a logon: id, null if none */
  public String getStyleSheetId() {return pStyleSheetId;}
  public long getStyleSheetTimeStampMilliSec() {return pStyleSheetTimeStampMilliSec;}

  //  Requests the stand-in server never makes
  public boolean hasAskOpenSession() {return false;}
  public boolean hasAskOpenHelp() {return false;}
  public boolean hasReport() {return false;}
  public boolean hasAskOpenFile() {return false;}
  public boolean hasAskUiAction() {return false;}

  /**
   * Adds one answer line (fields split and unescaped) to the model.
   * @return false if the line is not a model line
   */
  public boolean addLine(String[] aFld) {
    switch (aFld[0]) {
      case "PUSH":
        if (pPushedWindows == null) pPushedWindows = new CAdapiStackedWindows();
        pPushedWindows.add(new CAdapiStackedWindow(aFld[1], Long.parseLong(aFld[2])));
        break;
      case "POP":
        if (pPopedWindows == null) pPopedWindows = new CAdapiStackedWindows();
        pPopedWindows.add(new CAdapiStackedWindow(aFld[1], Long.parseLong(aFld[2])));
        break;
      case "WIN":
        pCurWin = pStackedWindows.getById(aFld[1]);
        if (pCurWin == null) {
          pCurWin = new CAdapiStackedWindow(aFld[1], Long.parseLong(aFld[2]));
          pStackedWindows.add(pCurWin);
        }
        pCurScr = null;
        pCurBloc = null;
        pCurLine = null;
        break;
      case "SCR":
        pCurScr = (CAdapiScreen) find(pCurWin.getScreens(), aFld[2]);
        if (pCurScr == null) {
          pCurScr = new CAdapiScreen(aFld[1], CStructIst.parse(aFld[2]), aFld[3]);
          pCurWin.getScreens().add(pCurScr);
        }
        pCurBloc = null;
        pCurLine = null;
        break;
      case "BLOC":
        pCurBloc = (CAdapiDataSrc) find(pCurScr.getBlocks(), aFld[2]);
        if (pCurBloc == null) {
          pCurBloc = new CAdapiDataSrc(aFld[1], CStructIst.parse(aFld[2]), aFld[3]);
          pCurScr.getBlocks().add(pCurBloc);
        }
        pCurLine = null;
        break;
      case "SUP":
        pCurLine = new CAdapiDataSrcLine(pCurBloc, CStructIst.parse(aFld[1]), 'N', -1, "");
        pCurBloc.setEntrySup(pCurLine);
        break;
      case "ROW":
        pCurLine = new CAdapiDataSrcLine(pCurBloc, CStructIst.parse(aFld[1]), aFld[2].charAt(0),
            Integer.parseInt(aFld[3]), aFld[4]);
        pCurBloc.getRows().add(pCurLine);
        break;
      case "VAR":
        CAdapiVariable wVar = new CAdapiVariable(aFld[3], CStructIst.parse(aFld[1]), aFld[6],
            Integer.parseInt(aFld[2]), aFld[4], aFld.length > 8 ? aFld[8] : "", aFld[5],
            aFld.length > 9 ? aFld[9] : "", parseIntList(aFld[7]));
        if (pCurLine != null) pCurLine.getVars().add(wVar);
        else pCurBloc.getVars().add(wVar);
        break;
      case "TARGET":
        pTargetIst = CStructIst.parse(aFld[1]);
        break;
      case "BTN":
        if (pModifiedButtons.isEmpty()) pModifiedButtons.add(new CAdapiButtonsGroup());
        pModifiedButtons.get(0).add(new CAdapiButton(Integer.parseInt(aFld[1]), "1".equals(aFld[2]), aFld[3]));
        break;
      case "MSG":
        pMessages.add(newMessage(aFld));
        break;
      case "PROF":
        pProfileId = aFld[1];
        pProfileTimeStampMilliSec = Long.parseLong(aFld[2]);
        pProfileTitle = aFld[3];
        break;
      case "STY":
        pStyleSheetId = aFld[1];
        pStyleSheetTimeStampMilliSec = Long.parseLong(aFld[2]);
        break;
      default:
        return false;
    }
    return true;
  }

  /** A message from a MSG line: typ defbtn sleep auto title text */
  public static CAdapiMessage newMessage(String[] aFld) {
    return new CAdapiMessage(Integer.parseInt(aFld[1]), aFld[2], aFld[3], "1".equals(aFld[4]), aFld[5], aFld[6]);
  }

  /** The entity of the list at that IST text, null if none */
  private static CAdapiEntity find(ArrayList<? extends CAdapiEntity> aList, String aIst) {
    String wIst = CStructIst.parse(aIst).getAlphanumCodage();
    for (CAdapiEntity xEnt : aList)
      if (xEnt.getAdxIst().getAlphanumCodage().equals(wIst)) return xEnt;
    return null;
  }

  /** "1,3" -> [1, 3]; "" -> null */
  private static ArrayList<Integer> parseIntList(String aText) {
    if (aText.length() == 0) return null;
    ArrayList<Integer> wList = new ArrayList<Integer>();
    for (String xItem : aText.split(","))
      wList.add(Integer.valueOf(xItem.trim()));
    return wList;
  }
}
