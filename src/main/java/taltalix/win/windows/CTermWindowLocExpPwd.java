package taltalix.win.windows;

import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinManager;
import taltalix.win.fields.CTermWinField;

/**
 * Expert password window.<br>
 */
public class CTermWindowLocExpPwd extends CTermWindowLocal {

    public static final String WINDOW_ID = "EXPPWD";
    private static final String FLD_PWD = "PWD";

    /**
     * Constructor.<br>
     * @param aMgr Windows manager
     * @param aDom Window Dom
     * @throws Exception
     */
    public CTermWindowLocExpPwd(CTermWinManager aMgr, CTermWinDom aDom) throws Exception {
        super(aMgr, aDom);
    }

    @Override
    public void onFocusIn() throws Exception {
        super.onFocusIn();
        // Clear pwd on each init
        getPwd().clearValue();
    }

    @Override
    protected boolean onActionOk(CTermEventWin aEvent) throws Exception {

        // An unset or empty configured password accepts any input. Otherwise the trimmed entry
        // must equal it exactly, case included.
        String wPwd = getConfig().getExpertModePwd();
        // Pwd is ok
        if (wPwd == null || wPwd.length() == 0 || wPwd.equals(getUserPwd())) {

            // Set expert mode to true
            getCtx().setExpertMode(true);
            // Expert mode is set before the home window opens, so the home window's load() sees it
            // and keeps its own caption.
            close();
            open(CTermWindowLocExpHome.WINDOW_ID);

        } else {
            // Pwd error
            msgBoxOpenOK("win.password.badinput");
        }

        return true;

    }

    public CTermWinField getPwd() throws Exception {
        return getField(FLD_PWD);
    }

    public String getUserPwd() throws Exception {
        return getPwd().getValueFullTrim();
    }

}
