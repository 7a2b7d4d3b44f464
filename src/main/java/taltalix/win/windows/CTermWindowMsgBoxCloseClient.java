package taltalix.win.windows;

import taltalix.events.CTermEventSess;
import taltalix.sessions.CTermSessParamLoad;

/**
 * Classe CTermWindowMsgBoxCloseClient
 * Fenêtre d'affichage d'un message à l'utilisateur utilisée pour
 * terminer proprement une session suite à la remonté d'un msgbox avec le code ABORT
 */

public class CTermWindowMsgBoxCloseClient extends CTermWindowModal {

	/**
	 * Constructeur
	 * @param aCreator : fenêtre créatrice
	 * @throws Exception
	 */
	public CTermWindowMsgBoxCloseClient(CTermWindow aCreator) throws Exception {
		
		// The "Abort" title is passed verbatim. The message comes from the "win.modal.closeX3"
		// resource.
		super(aCreator // CTermWindow creator
				, "Abort", MSG_TYP_INFORMATION, 1, 0); // espace du bouton : type de bouton, bouton par défaut, taille de la fenêtre indéfinie
		
		// message à afficher
		setMessage(getResources().getUserMsg("win.modal.closeX3"));
	}

	
	/**
	 * L'utilisateur à appuyé sur OK
	 * @throws Exception
	 */
	@Override
	protected void onButtonOk() throws Exception{
		
		traceBeginStep("processX3ReplyAbort");
		
		try {
			traceWrite("ABORT (Type=98 or 99) message has been detected into X3 reply.");
			traceWrite("Close X3 client and local windows -  GOTO LOGON.");
		
			// The session is restarted by reloading its parameters: the starting X3 application
			// plus the solutions list. No direct close call is made.
			CTermSessParamLoad wParams = new CTermSessParamLoad(this, 
											  this.getCtx().getX3Manager().getIxvodexContext().getX3Application(), // appli de départ
											  this.getCtx().displaySolutionsList());
			// The reload is queued on the events manager and runs after this handler returns, not
			// inline.
			getCtx().getEventsMgr().pushEvent(CTermEventSess.getLoadParamsEvent(wParams));
		} catch (Exception e) {
			// Any failure while building or queuing the reload falls back to stopping the whole
			// terminal session.
			traceWrite("processX3ReplyAbort failed", e);
			traceWrite("STOP terminal session");
			getCtx().getEventsMgr().pushSessionStopEvent("X3 ABORT reply failed");
		}
		
		// Reached on both paths because the catch does not rethrow, so the trace step always
		// closes.
		traceEndStep();
		
	}
}
