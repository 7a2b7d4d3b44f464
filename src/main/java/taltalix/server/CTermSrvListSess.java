package taltalix.server;

import com.ixvodex.util.CXSortList;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.protocol.CConnServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import taltalix.common.CTermContext;
import taltalix.sessions.CTermSessComparator;
import taltalix.sessions.CTermSessStatus;
import taltalix.sessions.CTermSessTerminal;
import taltalix.utils.CMiscUtils;

/**
 * Registry of the terminal sessions, keyed by the id from getNewSessionId. Most lookups scan every
 * session, so their cost grows with the number of sessions.
 */
public class CTermSrvListSess extends CTermSrvObject
{
	/**
	 * SESS_LIST_ID
	 */
	public static final String	SESS_LIST_ID			= "SList";								//$NON-NLS-1$

	/**
	 * PERIOD_REFRESH_STATUS
	 */
	public static final long	PERIOD_REFRESH_STATUS	= 60 * 1000;							//1 minute

	/**
	 * pAllSessions
	 */
	private ConcurrentHashMap<String, CTermSessTerminal>	pAllSessions		= new ConcurrentHashMap<>();

	/**
	 * pNumSessionId
	 */
	private int								pNumSessionId		= 0;

	/**
	 * pTimeoutPendingSession
	 */
	private long							pTimeoutPendingSession;

	/**
	 * pTimeoutSession
	 */
	private long							pTimeoutSession;

	/**
	 * pTimeoutWaitStatus
	 */
	private long							pTimeoutWaitStatus;

	/**
	 * pLogStatusLastCount
	 */
	private int								pLogStatusLastCount	= 0;
	/**
	 * pLogStatusTimer
	 */
	private long							pLogStatusTimer		= 0;

	/**
	 * @param aFahter
	 */
	public CTermSrvListSess(final CTermSrvManager aFahter)
	{
		// The timeouts are read once here and are in milliseconds, because they are compared with
		// System.currentTimeMillis() differences. Later config changes are not picked up.
		super(aFahter, SESS_LIST_ID);
		pTimeoutPendingSession = aFahter.getTermConfig().getSessionPendingTimeout();
		pTimeoutSession = aFahter.getTermConfig().getSessionTimeout();
		pTimeoutWaitStatus = aFahter.getTermConfig().getSessMonitorWaitTimeout();
		if (traceOn())
		{
			traceWrite("New SessionsList - TimeoutPendingSession[" + pTimeoutPendingSession + "] - TimeoutSession[" 
				+ pTimeoutSession + "] - TimeoutWaitStatus[" + pTimeoutWaitStatus + "]");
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
		if (pAllSessions != null)
		{
			pAllSessions.clear();
		}
	}

	/**
	 * @return is empty
	 */
	public boolean isEmpty()
	{
		return pAllSessions.isEmpty();
	}

	/**
	 * @return nb sessions
	 */
	public int getNbSessions()
	{
		return pAllSessions.size();
	}

	/**
	 * @return sort sessions list
	 * @throws Exception
	 */
	public synchronized CXSortList<CTermSessTerminal> getSortSessions() throws Exception
	{
		// Returns a snapshot ordered by CTermSessComparator. Later changes to pAllSessions do not
		// affect the returned list.
		final CXSortList<CTermSessTerminal> wResult = new CXSortList<>(new CTermSessComparator<>());
		final Iterator<CTermSessTerminal> wIt = pAllSessions.values().iterator();
		while (wIt.hasNext())
		{
			wResult.add(wIt.next());
		}
		return wResult;
	}

	/**
	 * Get first active session
	 * @return first active session or null
	 */
	public synchronized CTermSessTerminal getFirstActive()
	{
		// The iteration order of the table is unspecified, so when several sessions are active,
		// which one is "first" is arbitrary.
		CTermSessTerminal wResult = null;
		Iterator<CTermSessTerminal> wIt = pAllSessions.values().iterator();
		while (wIt.hasNext() && wResult == null)
		{
			wResult = wIt.next();
			if (!wResult.statusIsActive())
			{
				wResult = null;
			}
		}
		return wResult;
	}

	/**
	 * tryReconnectSession
	 * @param aServerConn
	 * @return CTermSessTerminal or null
	 * @throws Exception
	 */
	public synchronized CTermSessTerminal tryReconnectSession(final CConnServer aServerConn) throws Exception
	{
		// Returns null when the address is empty or no open session matches it. A matching session
		// is returned even when its status refuses the reconnection, so a non-null result does not
		// mean it was accepted.
		CTermSessTerminal wSess = null;
		final String wIncommingIP = aServerConn.getInetAddress().getHostAddress();
		if (wIncommingIP != null && wIncommingIP.length() != 0)
		{
			wSess = sessionGetByIP(wIncommingIP);
			if (wSess != null)	//On en a trouvé une, vérifie son statut + Envoie un reconnectEvent
			{
				String wErrMsg = null;
				if (wSess.statusIsPending())
				{
					if (traceOn())
					{
						traceWrite("tryReconnectSession - " + "Session pending - Accept reconnexion");
					}
				}
				else
				{
					if (wSess.statusIsActive())
					{
						if (traceOn())
						{
							traceWrite("tryReconnectSession - " + "Session active - Accept reconnexion");
						}
					}
					else
					{
						final String wStatus = wSess.statusGetLabel();
						// The timeout is shown in seconds, e.g. 120000 ms gives "120".
						wErrMsg = getTermResources().getUserMsg("sess.reconnectip.failedstatus", //$NON-NLS-1$
								wStatus, String.valueOf(pTimeoutWaitStatus / 1000));
						if (traceOn())
						{
							traceWrite("tryReconnectSession - " + "statusIsWaitPending or statusIsWaitActive - "
								+ "Do not accept connexion");
							traceWrite(wErrMsg);
						}
					}
				}
				if (wErrMsg != null)
				{
					errPostReconnect(wErrMsg);
				}
				else
				{
					//La session peut être reconnectée
					wSess.getEventsMgr().pushSessionReconnectEvent(aServerConn);
				}
			}
		}
		return wSess;
	}

	/**
	 * @param aServerConn
	 * @return new session terminal
	 * @throws Exception
	 */
	public synchronized CTermSessTerminal createNewSession(final CConnServer aServerConn) throws Exception
	{
		// Ids and the put happen under this method's lock, so two concurrent creations cannot get
		// the same key.
		String wSessId = getNewSessionId();
		CTermSessTerminal wResult = CTermSessTerminal.newInstance(new CTermContext(getSessMgr(), wSessId), aServerConn);
		pAllSessions.put(wSessId, wResult);
		if (traceOn())
		{
			traceWrite("createNewSession - " + "Id[" + wSessId + "]\n" + toStringDescr());
		}
		return wResult;
	}

	/**
	 * @param aTermID
	 * @return session terminal found by aTermID
	 */
	public synchronized CTermSessTerminal sessionGetByTermId(final String aTermID)
	{
		// Returns the first session whose term id matches, in table order. Every lookup is
		// written to the activity log with OK or KO.
		CTermSessTerminal wResult = null;
		Iterator<CTermSessTerminal> wIt = pAllSessions.values().iterator();
		while (wIt.hasNext() && wResult == null)
		{
			wResult = wIt.next();
			String wTermID = wResult.reconnectTermIDGetLib();
			if (!wResult.reconnectTermIDCheck(aTermID))
			{
				wResult = null;
			}
			if (traceOn())
			{
				traceWrite("CheckTermId - " + "TermID[" + wTermID + "] - Found[" + (wResult != null) + "]");
			}
		}
		if (traceOn())
		{
			String wMsg = "sessionGetByTermId - " 
				+ "Incomming TermID[" + aTermID + "] - Found[" + (wResult != null) + "]" 
				+ (wResult == null ? "" : (" - Status[" + wResult.statusGetLabel() + "]"));
			traceWrite(wMsg);
			toConsole(wMsg);
		}
		logActInfo("GetByTermId", aTermID + ';' + (wResult == null ? "KO" : "OK")); //$NON-NLS-1$
		return wResult;
	}

	/**
	 * @param aX3User user
	 * @param aX3Lang lang
	 * @return session terminal found by aX3User
	 */
	public synchronized CTermSessTerminal sessionGetByX3User(final String aX3User, final String aX3Lang)
	{
		// The first session accepting this user and language pair wins. Its status is not checked,
		// so a closing session can be returned.
		CTermSessTerminal wResult = null;
		Iterator<CTermSessTerminal> wIt = pAllSessions.values().iterator();
		while (wIt.hasNext() && wResult == null)
		{
			wResult = wIt.next();
			String wKey = wResult.reconnectX3UserGetKeyLib(); 
			if (!wResult.reconnectX3UserCheck(aX3User, aX3Lang))
			{
				wResult = null;
			}
			if (traceOn())
			{
				traceWrite("CheckX3User - " + "X3Key["+wKey+"] - " 
					+ "Found[" + (wResult != null) + "]");
			}
		}
		if (traceOn())
		{
			String wMsg = "sessionGetByX3User - " 
				+ "X3USER[" + aX3User + "] - X3LANG[" + aX3Lang + "] - Found[" + (wResult != null) + "]"
				+ (wResult == null ? "": (" - Status[" + wResult.statusGetLabel() + "]"));
			traceWrite(wMsg);
			toConsole(wMsg);
		}
		logActInfo("GetByX3User", aX3User + ';' + aX3Lang + ';' + (wResult == null ? "KO" : "OK"));//$NON-NLS-1$
		return wResult;
	}

	/**
	 * @param force logActive
	 */
	public synchronized void logActListStatus(boolean force)
	{
		if (pAllSessions != null)
		{
			// Logs when forced, when the session count changed, or once per PERIOD_REFRESH_STATUS
			// while sessions exist. An empty list that stays empty is logged only once.
			if (force //forced
					|| (pLogStatusLastCount != pAllSessions.size()) //by change
					|| ((pAllSessions.size() > 0) 
						&& (System.currentTimeMillis() > pLogStatusTimer)) ) //periodic by time
			{
				// Pushes the next periodic log 60000 ms ahead of now, e.g. 10:00:00 gives
				// 10:01:00.
				pLogStatusTimer = System.currentTimeMillis() + PERIOD_REFRESH_STATUS;
				pLogStatusLastCount = pAllSessions.size();
				final Iterator<CTermSessTerminal> wIt = pAllSessions.values().iterator();
				// Counters are indexed by statusGetIndex, so every index must fall inside this
				// array.
				final int[] cpt = CTermSessStatus.getStatusArray();
				while (wIt.hasNext())
				{
					CTermSessTerminal sess = wIt.next();
					if (sess != null)
					{
						cpt[sess.statusGetIndex()]++;
					}
				}
				final StringBuilder sb = new StringBuilder();
				sb.append("NbSess").append('(').append(pLogStatusLastCount).append(')');
				for (int i=0;i<cpt.length;i++)
				{
					sb.append(';').append(CTermSessStatus.getStatusLabel(i)).append('(').append(cpt[i]).append(')');				
				}
				logActInfo("Status", sb.toString()); //$NON-NLS-1$
				//Memory
				sb.setLength(0);
				final String fmt = "%,d";
				sb.append("free").append('(').append(String.format(fmt, Runtime.getRuntime().freeMemory())).append(')');
				sb.append(';').append("total").append('(').append(String.format(fmt, Runtime.getRuntime().totalMemory())).append(')');
				sb.append(';').append("max").append('(').append(String.format(fmt, Runtime.getRuntime().maxMemory())).append(')');
				logActInfo("Memory", sb.toString()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Method checkTimeoutDestroy : supprime les session en timeOut sur le destroy
	 * @return list of session terminal to destroy
	 */
	public synchronized ArrayList<CTermSessTerminal> checkTimeoutDestroy()
	{
		// Returns null rather than an empty list when nothing timed out. Sessions stay in
		// pAllSessions here; the caller must destroy them.
		ArrayList<CTermSessTerminal> wResult = null;
		if (pAllSessions.size() != 0)
		{
			Iterator<CTermSessTerminal> wIt = pAllSessions.values().iterator();
			while (wIt.hasNext()) //Parcours les sessions
			{
				CTermSessTerminal wSess = wIt.next();
				long wTimeOut = 0;
				// The three wait states use pTimeoutWaitStatus and pending uses
				// pTimeoutPendingSession. Active and closed sessions keep 0 and are never timed
				// out here.
				boolean wasActive = wSess.statusIsWaitActive() || wSess.statusIsWaitPending() || wSess.statusIsWaitClose();
				if (wasActive)
				{
					wTimeOut = pTimeoutWaitStatus;
				}
				else if (wSess.statusIsPending())
				{
					wTimeOut = pTimeoutPendingSession;
				}
				if (wTimeOut != 0)
				{
					// Age is measured from the last status change, not from creation.
					long wTime = System.currentTimeMillis() - wSess.statusGetTime();
					//Destroy si timeOut dépassé
					if (wTime > wTimeOut)
					{
						if (traceOn())
						{
							traceWrite("CheckTimeoutDestroy - Session [" + wSess.getSessionId() + "] - " 
								+ "Status[" + wSess.statusGetLabel() + "] - " + "Destroy timeout detected - Timeout[" + wTimeOut + "]");
						}
						//Passe la session en attente de Close
						wSess.statusSetWaitClose();
						//Et l'ajoute à la liste à détruire
						if (wResult == null)
						{
							wResult = new ArrayList<>();
						}
						wSess.logActInfo("TimeoutDestroy", wasActive ? "Close active session" : "Close pending session");
						wResult.add(wSess);
					}
				}
			}
		}
		if (wResult != null)
		{
			logActListStatus(true);
		}
		return wResult;
	}

	/**
	 * Method checkTimeoutActives check timeout detected on sessions, send disconnect if reco enabled
	 * @return reset = true if session state changed
	 */
	public synchronized boolean checkTimeoutActives()
	{
		// Only active sessions with a connection manager are checked. They are not closed here: a
		// disconnect event is pushed, and reconnectSetPendingEnabled decides whether they wait for
		// a reconnection or close.
		boolean wProcessed = false;
		if (pAllSessions.size() != 0)
		{
			Iterator<CTermSessTerminal> wIt = pAllSessions.values().iterator();
			while (wIt.hasNext()) //Parcours les sessions
			{
				CTermSessTerminal wSess = wIt.next();
				if (	wSess.statusIsActive()
						&& (wSess.getConnectionMgr() != null)
						&& !wSess.getConnectionMgr().hasActivitySince(pTimeoutSession)) 
				{
					if (traceOn())
					{
						traceWrite("checkTimeoutActives - Session" + " [" + wSess.getSessionId() + "] - " 
							+ "Status[" + wSess.statusGetLabel() + "] - "
							+ "Inactivity timeout detected - Timeout[" + pTimeoutSession + "]");
					}
					String wMsg = null;
					boolean pending = wSess.reconnectSetPendingEnabled();
					if (pending)
					{
						wMsg = wSess.getCtx().getResources().getUserMsg("sess.pendingtimeout");
					}
					else
					{
						wMsg = wSess.getCtx().getResources().getUserMsg("sess.closetimeout");
					}
					wSess.logActInfo("TimeoutDetected", pending ? "Ask wait for reconnection" : "Ask close session");
					wSess.getCtx().getEventsMgr().pushSessionDisconnectEvent(wMsg);
					wProcessed = true;
				}
			}
		}
		if (wProcessed)
		{
			logActListStatus(true);
		}
		return wProcessed;
	}

	/**
	 * Method removeSession : dire que cette session ne fait plus partie de la liste
	 * @param aSess session
	 */
	public void removeSession(CTermSessTerminal aSess)
	{
		// An unknown id is only traced. A removal does not break the table's iterators, so no lock
		// is taken here.
		CTermSessTerminal wSess = pAllSessions.remove(aSess.getSessionId());
		if (wSess != null)
		{
			wSess.logActInfo("Remove", "Remove from list");
		}
		if (traceOn())
		{
			String wMsg = "removeSession - Id[" + aSess.getSessionId() + "]"
				+ " - Found[" + (wSess != null) + "]" + toStringDescr(); //$NON-NLS-1$
			traceWrite(wMsg);
			toConsole(wMsg);
		}
	}

	/**
	 * @param aSess
	 * @param why
	 */
	public synchronized void destroySession(final CTermSessTerminal aSess, final String why)
	{
		if (aSess != null)
		{
			aSess.destroy(why);
		}
	}

	/**
	 * @return count
	 */
	public synchronized int destroyAllSessions()
	{
		logActInfo("KillAllSes", ""); //$NON-NLS-1$
		int wCount = 0;
		if (traceOn())
		{
			String wMsg = "DestroyAllSessions begin - " + " " + toStringDescr();
			traceWrite(wMsg);
			toConsole(wMsg);
		}
		String wMsg = null;
		// Iterating over a copy keeps the sessions that a destroy removes from pAllSessions.
		ArrayList<CTermSessTerminal> wTmp = new ArrayList<>();
		Iterator<CTermSessTerminal> wIt = pAllSessions.values().iterator();
		while (wIt.hasNext())
		{
			wTmp.add(wIt.next());
		}
		wIt = wTmp.iterator();
		while (wIt.hasNext())
		{
			// The count includes sessions whose destroy threw an exception. Each failure is
			// logged, and the loop goes on with the rest.
			wCount++;
			CTermSessTerminal wSess = wIt.next();
			try
			{
				destroySession(wSess, "Stop tomcat");
			}
			catch (Exception e)
			{
				wMsg = "DestroyAllSessions error - " + "SessId[" + wSess.getSessionId() + "]";
				getLogger().logErr(this, wMsg, e);
				if (traceOn())
				{
					traceWrite(wMsg + " - " + "Msg[" + e.getMessage() + "]");
				}
			}
		}
		if (traceOn())
		{
			wMsg = "DestroyAllSessions end - Count[" + wCount + "] - " + toStringDescr();
			traceWrite(wMsg);
			toConsole(wMsg);
		}
		return wCount;
	}

	/**
	 * Method addDescrInDom : Description des objets dans l'arbre DOM
	 * @param aNodeParent
	 * @return dom element
	 */
	public synchronized CLDomElement addDescrInDom(final CLDomElement aNodeParent)
	{
		aNodeParent.setAttribute("size", String.valueOf(pAllSessions.size())); //$NON-NLS-1$
		Iterator<CTermSessTerminal> wSessions = pAllSessions.values().iterator();
		while (wSessions.hasNext())
		{
			wSessions.next().addDescrInDom(aNodeParent);
		}
		return aNodeParent;
	}

	/**
	 * Method toStringDescr : Description de l'objet en cours
	 * @return descr
	 */
	public String toStringDescr()
	{
		// The status tests run in this order and each session is counted once. A session matching
		// none of them adds only to NBSessions.
		int wNbActive = 0;
		int wNbWaitActive = 0;
		int wNbPending = 0;
		int wNbWaitPending = 0;
		int wNbClose = 0;
		int wNbWaitClose = 0;
		Iterator<CTermSessTerminal> wIt = pAllSessions.values().iterator();
		while (wIt.hasNext())
		{
			CTermSessTerminal wSess = wIt.next();
			if (wSess.statusIsActive())
			{
				wNbActive++;
			}
			else if (wSess.statusIsWaitActive())
			{
				wNbWaitActive++;
			}
			else if (wSess.statusIsPending())
			{
				wNbPending++;
			}
			else if (wSess.statusIsWaitPending())
			{
				wNbWaitPending++;
			}
			else if (wSess.statusIsClose())
			{
				wNbClose++;
			}
			else if (wSess.statusIsWaitClose())
			{
				wNbWaitClose++;
			}
		}
		StringBuilder wTmp = new StringBuilder("NBSessions[" + pAllSessions.size() + "]"); //$NON-NLS-1$
		wTmp.append(" - Active[" + wNbActive + "]"); //$NON-NLS-1$
		wTmp.append(" - WaitActive[" + wNbWaitActive + "]"); //$NON-NLS-1$
		wTmp.append(" - Pending[" + wNbPending + "]"); //$NON-NLS-1$
		wTmp.append(" - WaitPending[" + wNbWaitPending + "]"); //$NON-NLS-1$
		wTmp.append(" - WaitClose[" + wNbWaitClose + "]"); //$NON-NLS-1$
		wTmp.append(" - Close[" + wNbClose + "]"); //$NON-NLS-1$
		return wTmp.toString();
	}

	/**
	 * Method sessionGetByIP : Retourner la session contenant cette adresse IP, si elle existe
	 * dans la liste des sessions
	 * @param aIncommingIP
	 * @return session terminal
	 */
	private CTermSessTerminal sessionGetByIP(final String aIncommingIP)
	{
		CTermSessTerminal wResult = null;
		Iterator<CTermSessTerminal> wIt = pAllSessions.values().iterator();
		while (wIt.hasNext() && wResult == null)
		{
			wResult = wIt.next();
			String wSessIp = wResult.reconnectIPGet(); 
			if (!wResult.reconnectIPCheck(aIncommingIP))
			{
				wResult = null;
			}
			//Ne retourne pas la session si elle a à être détruite
			else if (wResult.statusIsClose() || wResult.statusIsWaitClose())
			{
				wResult = null;
				if (traceOn())
				{
					traceWrite("CheckIP - Session [" + wSessIp + "]" 
						+ " found but being closed - Ignored");
				}
			}
			if (traceOn())
			{
				traceWrite("CheckIP - " + "IP[" + wSessIp + "] - " + "Found[" + (wResult != null) + "]");
			}
		}
		if (traceOn())
		{
			String wMsg = "tryReconnectSession - " 
				+ "Incomming IP[" + aIncommingIP + "] - Found[" + (wResult != null) + "]"
				+ (wResult == null ? "" : " - Status[" + wResult.statusGetLabel() + "]");
			traceWrite(wMsg);
			toConsole(wMsg);
		}
		logActInfo("GetByIP", aIncommingIP + ';' + (wResult == null ? "KO" : "OK"));//$NON-NLS-1$
		return wResult;
	}

	/**
	 * Method getNewSessionId : Retourner un nouvel Id pour la session créée
	 * @return new session id
	 */
	private String getNewSessionId()
	{
		// Ids start at "1" and are never reused while this object lives. Callers must hold the
		// lock, as createNewSession does.
		pNumSessionId++;
		return String.valueOf(pNumSessionId);
	}
	
	public void logActInfo(final String method, final String line)
	{
		// Does nothing when no activity logger is configured.
		if (getSessMgr().hasActivityLogger())
		{
			getSessMgr().getActivityLogger().logInfo(this, "SrvMon"
					, CMiscUtils.str2Log(line, new StringBuilder().append(method)));
		}
	}	
}
