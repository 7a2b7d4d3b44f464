/*
 * Lets the user pick the VT mode from a menu loaded from properties, and toggles a VT test mode.
 * While test mode is active, trace-sequence and VT report events become text sent straight to the
 * connection. OK and End do nothing, and other keys and function keys other than action id 5 are
 * turned away before the base handling. Test mode counts as active only when the enable flag is
 * set and a trace string exists. Both focus-in and close switch it off.
 */
package taltalix.win.windows;

import taltalix.events.CTermEventWin;
import taltalix.screens.CTermScrnMatrix;
import taltalix.screens.CTermScrnOutputBuffer;
import taltalix.win.CTermWinManager;
import taltalix.win.fields.CTermWinField;

/**
 * VT parameters config windows.<br>
 */
public class CTermWindowLocExpVTConfig extends CTermWindowLocal {
	public static final String WINDOW_ID = "EXPVTCONFIG";
	private static final String FLD_MODE = "MODE";
	private static final String MENU_VTMODES = "1";
	private CTermWinMnuLocal pMenuVTModes = null;
	/**
	 * Holds the last output built by traceVtSetStr. It is resent on every draw while test mode is
	 * active.
	 */
	private String pTraceVTSeq = null;
	private boolean pTraceVTSeqEnable = false;

	/**
	 * Constructor.<br>
	 * 
	 * @param aMgr
	 *            Windows manager
	 * @param aDom
	 *            Window Dom
	 * @throws Exception
	 */
	public CTermWindowLocExpVTConfig(CTermWinManager aMgr, CTermWinDom aDom) throws Exception {
		super(aMgr, aDom);
	}

	@Override
	public void loadInitObject() throws Exception {
		super.loadInitObject();

		pMenuVTModes = getMenuLocal(MENU_VTMODES);
		pMenuVTModes.loadFromProperties();

	}

	@Override
	public boolean processEvent(CTermEventWin aEvent) throws Exception {
		// Trace and report events are routed here before base processing, whether or not test mode
		// is on.
		if (aEvent.isTraceVTSeq()) {
			return onVTTraceSeq(aEvent);
		} else if (aEvent.isVTReport()) {
			return onVTReport(aEvent);
		} else
			return super.processEvent(aEvent);
	}

	@Override
	public boolean processEventOtherKey(CTermEventWin aEvent) throws Exception {
		// While test mode is active, this returns false without calling the base handler.
		if (traceVtwEnable())
			return false;
		return super.processEventOtherKey(aEvent);
	}

	@Override
	protected boolean processEventFocusObject(CTermEventWin aEvent) throws Exception {
		if (traceVtwEnable())
			return false;
		return super.processEventFocusObject(aEvent);
	}

	@Override
	public boolean processEventFKey(CTermEventWin aEvent, int aActionId) throws Exception {
		// While test mode is active, every function key except action id 5 is reported as handled
		// without being processed. Id 5 reaches the base handler.
		if (traceVtwEnable() && aActionId != 5)
			return true;
		return super.processEventFKey(aEvent, aActionId);
	}

	/**
	 * Process VT message
	 * 
	 * @param aEvent
	 *            Event
	 * @return
	 * @throws Exception
	 */
	protected boolean onVTTraceSeq(CTermEventWin aEvent) throws Exception {
		traceWrite("Window [" + getNAM() + "] - Process event VTTraceSequence");
		String wHexa = aEvent.getFirstParamStr();
		// The first parameter as a string and the second parameter cast to String become the two
		// parts of the trace line.
		String wMixte = (String) aEvent.getParam(1);
		traceVtSetStr(wHexa, wMixte);
		return true;
	}

	/**
	 * Process VT message and display in upline
	 * 
	 * @param aEvent
	 *            Event
	 * @return
	 */
	protected boolean onVTReport(CTermEventWin aEvent) {
		traceWrite("Window [" + getNAM() + "] - Process event VTReport");
		// The first parameter is cast to Integer and mapped to a label by
		// CTermEventWin.reportToLabel.
		Integer wTypeTerminal = (Integer) aEvent.getFirstParam();
		vtReportDisplay(CTermEventWin.reportToLabel(wTypeTerminal));
		return true;
	}

	@Override
	public void onFocusIn() throws Exception {
		// Test mode is switched off before the base focus handling, so each focus starts in normal
		// mode.
		setTraceVTSeq(false);
		super.onFocusIn();
		getMode().setValue(getCtx().vtGetMode());

	}

	@Override
	protected boolean onActionOk(CTermEventWin aEvent) throws Exception {
		// OK is ignored during test mode. Otherwise the menu field's value becomes the context's
		// VT mode and the window closes.
		if (!traceVtwEnable()) {
			traceWrite("getMode=" + getMode().getValue());
			getCtx().vtSetMode(getMode().getValue());
			close();
		}
		return true;
	}

	@Override
	protected boolean onActionEnd(CTermEventWin aEvent) throws Exception {
		if (!traceVtwEnable())
			return super.onActionEnd(aEvent);
		return true;
	}

	@Override
	protected boolean onActionTestVT(CTermEventWin aEvent) throws Exception {
		// Each action flips test mode, based on traceVtwEnable at the time of the call.
		setTraceVTSeq(!traceVtwEnable());
		return true;
	}

	@Override
	protected void close() throws Exception {
		setTraceVTSeq(false);
		super.close();
	}

	@Override
	public void draw(CTermScrnMatrix aCharScreen) throws Exception {
		super.draw(aCharScreen);
		// The trace line is sent again after the base draw, so a redraw does not leave it out.
		if (traceVtwEnable())
			traceVtDraw();
	}

	public CTermWinField getMode() throws Exception {
		return getField(FLD_MODE);
	}

	// ---------------------------------------------------------------------
	// GESTION DE LA LIGNE DE DIALOGUE
	// ---------------------------------------------------------------------
	protected boolean traceVtDraw() {
		getCtx().getConnectionMgr().sendString(pTraceVTSeq);
		return true;
	}

	protected void traceVtSetStr(String aStr1, String aStr2) {
		// The flag passed here is evaluated before the new string is stored. For example, when
		// test mode is first enabled with pTraceVTSeq still null, it passes false.
		pTraceVTSeq = CTermScrnOutputBuffer.vtConfigMsgTrace(aStr1, aStr2, getNbCols(), getNbLines(), traceVtwEnable());
		traceVtDraw();
	}

	protected boolean traceVtwEnable() {
		return pTraceVTSeqEnable && pTraceVTSeq != null;
	}

	public void setTraceVTSeq(boolean aEnable) {
		pTraceVTSeqEnable = aEnable;
		// The trace line is rebuilt from empty parts on both enable and disable. The server flag
		// is then set, and a VT report is either requested or its display cleared.
		traceVtSetStr("", "");

		// Set server events flag
		getEventsMgr().setTraceVTSeq(aEnable);

		// Ask for the VT report, or clear its display
		if (aEnable)
			vtReportAsk();
		else
			vtReportDisplay(null);
	}

	protected void vtReportDisplay(String aStr) {
		// A null string clears the report display, because the display flag passed is aStr !=
		// null.
		getCtx().getConnectionMgr()
				.sendString(CTermScrnOutputBuffer.vtConfigMsgReport(aStr, getNbCols(), getNbLines(), aStr != null));
	}

	protected void vtReportAsk() {
		getCtx().getConnectionMgr().sendAskForVtReport();
	}
}
