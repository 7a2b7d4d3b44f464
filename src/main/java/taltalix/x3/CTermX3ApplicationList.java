/*
 * Keeps one static list of every application/service pairing found in the X3 world. Callers look
 * entries up by solution, folder, host and port, or by index, or find an entry's index.
 * getX3ApplicationList builds the list on the first call from the context's trace and world. Later
 * calls return the same list whatever context they pass. load expands each application into one
 * entry per service on its server that holds a folder with the same id under the same solution.
 */
package taltalix.x3;

import com.ixvodex.x3web.world.CX3Application;
import com.ixvodex.x3web.world.CX3Folder;
import com.ixvodex.x3web.world.CX3Server;
import com.ixvodex.x3web.world.CX3Service;
import com.ixvodex.x3web.world.CX3World;

import java.util.ArrayList;
import java.util.Enumeration;

import taltalix.common.CTermContext;
import taltalix.common.CTermException;
import taltalix.common.ITermTrace;

public class CTermX3ApplicationList
{
	/**
	 * Shared instance, set on the first successful getX3ApplicationList call and not replaced
	 * afterwards.
	 */
	static private CTermX3ApplicationList pX3ApplicationList = null;

	/**
	 * Synchronized so concurrent first calls build only one list; if construction throws, the
	 * field stays null and the next call tries again.
	 */
	static public synchronized CTermX3ApplicationList getX3ApplicationList(CTermContext aCtx) throws Exception
	{
		if (pX3ApplicationList == null)
			initX3ApplicationList(aCtx);
		return pX3ApplicationList;
	}

	static private synchronized void initX3ApplicationList(CTermContext aCtx) throws Exception
	{
		pX3ApplicationList = new CTermX3ApplicationList(aCtx);
	}

	// Instance

	private final ArrayList<CTermX3Application> pArrayApp = new ArrayList<CTermX3Application>();

	private CTermX3ApplicationList(CTermContext aCtx) throws Exception
	{
		load(aCtx.getTrace(), aCtx.getX3World());
	}

	/**
	 * Solution, folder and host match case-insensitively and the port exactly; the first matching
	 * entry wins, and null means none.
	 */
	public CTermX3Application getX3App(String aSol, String aFldr, String aHost, int aPort)
	{
		for (int i = 0; i < pArrayApp.size(); i++)
		{
			CTermX3Application wApp = pArrayApp.get(i);

			if (wApp.getX3SolutionId().equalsIgnoreCase(aSol))
			{
				if (wApp.getX3FolderId().equalsIgnoreCase(aFldr))
				{
					if (wApp.getHostName().equalsIgnoreCase(aHost))
					{
						if (wApp.getPortNum() == aPort)
							return wApp;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns null for an index outside 0..size()-1 (no line selected).
	 */
	public CTermX3Application getX3AppByIdx(int aIdx)
	{
		return (aIdx < 0 || aIdx >= pArrayApp.size()) ? null : pArrayApp.get(aIdx);
	}
	public int getX3AppIdx(CTermX3Application aX3App)
	{
		// Matching uses equals, so the first entry with the same application and service is found;
		// the loop stops there, and -1 means null input or no match.
		int wIdx = -1;

		if (aX3App != null)
		{
			for (int wI = 0; wI < pArrayApp.size() && wIdx == -1; wI++)
			{
				if (pArrayApp.get(wI).equals(aX3App))
					wIdx = wI;
			}
		}
		return wIdx;
	}

	// Call once
	private void load(ITermTrace aTrace, CX3World aX3World) throws Exception
	{
		CTermX3Application wApp;
		Enumeration<CX3Application> wEnum;
		Enumeration<CX3Service> wServices;

		// A null world aborts construction, so no list is published.
		if (aX3World == null)
			throw new CTermException("Cant' create solution/folder list. Null X3 world object");

		if (aTrace != null && aTrace.traceOn())
		{
			aTrace.traceBeginStep("Load X3World");
			aTrace.traceWrite("Nb X3 Application=" + aX3World.getNbX3Applications());
		}

		wEnum = aX3World.getEnumOfX3Applications();
		// Counts entries added so far and is used only in trace labels, so one application can
		// advance it several times.
		int wIdxLines = 0;

		while (wEnum.hasMoreElements())
		{
			CX3Application wX3App = wEnum.nextElement();
			if (aTrace != null && aTrace.traceOn())
			{
				aTrace.traceBeginStep(wIdxLines + " - App=" + wX3App.getId());
			}
			CX3Folder wFolder = wX3App.getX3Folder();
			CX3Server wServer = wX3App.getX3Server();

			// Get all service from server name
			wServices = aX3World.getAllX3ServicesOf(wServer.getHostName().toUpperCase());

			// for each service, search my folder in the service list
			// and if exist, get the solution and compare solution id...
			while (wServices.hasMoreElements())
			{
				CX3Service wService = wServices.nextElement();
				CX3Folder wTmpFolder = wService.findFolder(wFolder.getId());

				if (wTmpFolder != null)
				{
					CX3Application wTmpApp = wTmpFolder.getX3Application();
					// A folder with the same id on another service may belong to another solution,
					// so only matching solutions are kept. Example: if folder F appears on ports
					// 1801 and 1802 of the same host under the same solution, two entries are
					// added.
					if (wTmpApp != null && wTmpApp.getX3Solution().equals(wX3App.getX3Solution()))
					{

						if (aTrace != null && aTrace.traceOn())
						{
							aTrace.traceWrite(
									"Add Host[" + wServer.getHostName() + "] Port[" + wService.getPortNumInString() + "]");
						}
						wApp = new CTermX3Application(wX3App, wService);
						pArrayApp.add(wApp);
						wIdxLines++;
					}
				}
			}
			if (aTrace != null && aTrace.traceOn())
			{
				aTrace.traceEndStep();
			}
		}

		if (aTrace != null && aTrace.traceOn())
		{
			aTrace.traceEndStep();
		}
	}

	public int size()
	{
		return pArrayApp.size();
	}

}
