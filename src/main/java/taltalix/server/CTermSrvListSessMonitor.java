package taltalix.server;

import java.util.ArrayList;
import java.util.Iterator;

import taltalix.sessions.CTermSessTerminal;

/**
 * Background thread that, every sleep period, logs the list status, flags inactive sessions and
 * destroys timed-out ones.
 */
public class CTermSrvListSessMonitor extends CTermSrvThread
{
	/**
	 * MONITOR_PRIORITY : priorité du thread de surveillance
	 */
	private static final int		MONITOR_PRIORITY	= 4;

	/**
	 * pListSessions : Liste des sessions
	 */
	private CTermSrvListSess		pListSessions		= null;

	/**
	 * @param aMgr
	 * @throws Exception 
	 */
	public CTermSrvListSessMonitor(final CTermSrvManager aMgr) throws Exception
	{
		super(aMgr,"SrvSessMon"); //Session Monitor //$NON-NLS-1$
		// Must be assigned before threadStart, because threadLoop uses it from the first pass.
		pListSessions = getSessMgr().getSessionList();
		long wSleepTime = aMgr.getTermConfig().getSessMonitorSleepTime();
		threadStart(wSleepTime, MONITOR_PRIORITY);
		if (traceOn())
		{
			traceWrite("New thread" + " [" + getId() + "] - " 
				+ "SleepTime=[" + wSleepTime + " ms]");
		}
	}

	/**
	 * Method clearReferences : cette méthode est utilisée pour satisfaire le ramasse miette,
	 * elle doit être appelée explicitement lors de l'arrêt du serveur. <BR>
	 * @see taltalix.server.CTermSrvObject#clearReferences()
	 */
	@Override
	public void clearReferences()
	{
		super.clearReferences();
		pListSessions = null;
	}

	/* (non-Javadoc)
	 * @throws Exception 
	 * @see taltalix.server.CTermSrvThread#threadLoop()
	 */
	@Override
	protected boolean threadLoop() throws Exception
	{
		ArrayList<CTermSessTerminal> wResult;
		//Rappelle des infos sur l'état du serveur si besoin
		pListSessions.logActListStatus(false); //Log que si besoin
		//Cherche les délais d'inactivité dépassés => passer l'état en attente de reconnexion
		pListSessions.checkTimeoutActives(); //Cherche les délais d'inactivité dépassés
		//Vérifie les timeout pour la destruction des sessions
		wResult = pListSessions.checkTimeoutDestroy();
		checkTimeoutDestroy(wResult);
		return false;
	}

	/**
	 * @param ok
	 * @see taltalix.server.CTermSrvThread#threadRunEnd(boolean)
	 */
	@Override
	public void threadRunEnd(final boolean ok)
	{
		super.threadRunEnd(ok);
		// Afterwards pListSessions is null, so threadLoop must not run again after the thread
		// ends.
		clearReferences();
	}

	/**
	 * Détruit les sessions en timeout
	 */
	private void checkTimeoutDestroy(final ArrayList<CTermSessTerminal> aResult)
	{
		if (aResult != null && aResult.size() != 0)
		{
			Iterator<CTermSessTerminal> wIt = aResult.iterator();
			while (wIt.hasNext()) //Détruire les sessions de timeOut
			{
		        // Each destroy takes the list's lock separately, so the scan in
		        // checkTimeoutDestroy does not hold it while sessions are destroyed.
		        pListSessions.destroySession(wIt.next(), "Timeout");
			}
		}
	}

}
