/*
 * Edits the trace client's host, port and level, filled from the context each time focus arrives.
 * On OK, a nonzero level requires a non-empty host and an integer port, then applies the settings.
 * Level 0 closes the trace client instead. A failed check moves focus to the offending field and
 * shows the "win.trace.badinput" box.
 */
package taltalix.win.windows;

import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinManager;
import taltalix.win.fields.CTermWinField;

/**
 * Expert trace consol window.<br>
 */
public class CTermWindowLocExpTrace extends CTermWindowLocal {

	public static final String WINDOW_ID = "EXPTRACE";
	private static final String FLD_HOST = "HOST";
	private static final String FLD_PORT = "PORT";
	private static final String FLD_LEVEL = "LEVEL";

	/**
	 * Constructor.<br>
	 * 
	 * @param aMgr
	 *            Windows manager
	 * @param aDom
	 *            Window Dom
	 * @throws Exception
	 */
	public CTermWindowLocExpTrace(CTermWinManager aMgr, CTermWinDom aDom) throws Exception {
		super(aMgr, aDom);
	}

	@Override
	public void onFocusIn() throws Exception {
		super.onFocusIn();
		getHost().setValue(getCtx().traceCliHost());
		getPort().setValue(getCtx().traceCliPort());
		getLevel().setValue(getCtx().traceCliLevel());
	}

	@Override
	protected boolean onActionOk(CTermEventWin aEvent) throws Exception {
		if (isOn()) {
			boolean wOk = false;
			// Host is checked before port. For example, an empty host with a bad port puts focus
			// on the host only.
			if (getHostStr().length() == 0)
				setFocusObject(getHost());
			else if (!checkPort())
				setFocusObject(getPort());
			else
				wOk = true;
			if (!wOk)
				msgBoxOpenOK("win.trace.badinput");
			else {
				getCtx().traceCliModify(getHostStr(), getPortInt(), getLevelInt());
				// After the settings are applied, the X3 manager's string form is written to the
				// trace.
				traceWrite(getX3Mgr().toString());
				close();
			}
		} else {
			getCtx().traceCliClose();
			close();
		}
		return true;
	}

	public CTermWinField getHost() throws Exception {
		return getField(FLD_HOST);
	}

	public String getHostStr() throws Exception {
		return getHost().getValueFullTrim();
	}

	public CTermWinField getPort() throws Exception {
		return getField(FLD_PORT);
	}

	public boolean checkPort() throws Exception {
		// The port counts as valid when getValueInt does not throw. On failure, the raw value and
		// the exception message are traced and false is returned.
		try {
			getPortInt();
			return true;
		} catch (Exception e) {
			traceWrite("checkPort error - Val[" + getPort().getValue() + "] - [" + e.getMessage() + "]");
			return false;
		}
	}

	public int getPortInt() throws Exception {
		return getPort().getValueInt();
	}

	public CTermWinField getLevel() throws Exception {
		return getField(FLD_LEVEL);
	}

	public int getLevelInt() throws Exception {
		return getLevel().getValueInt();
	}

	public boolean isOn() throws Exception {
		return getLevelInt() != 0;
	}

	public boolean isOff() throws Exception {
		return !isOn();
	}
}
