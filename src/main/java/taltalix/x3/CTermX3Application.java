/*
 * Pairs an X3 application with one service and exposes connection details from both. Host, folder,
 * solution and runtime come from the application, while port and OS credentials come from the
 * service. equals compares both parts, and getAddress formats host, port and folder.
 */
package taltalix.x3;

import com.ixvodex.x3web.world.CX3Application;
import com.ixvodex.x3web.world.CX3Folder;
import com.ixvodex.x3web.world.CX3Runtime;
import com.ixvodex.x3web.world.CX3Server;
import com.ixvodex.x3web.world.CX3Service;

public class CTermX3Application
{
	private CX3Application pX3Application = null;
	private CX3Service pX3Service = null;

	public CTermX3Application(CX3Application aX3Appli, CX3Service aService) throws Exception
	{
		pX3Service = aService;
		pX3Application = aX3Appli;
	}

	/**
	 * Two entries are equal only when both the application and the service are equal; null or
	 * other types give false.
	 */
	public boolean equals(Object obj) throws ClassCastException
	{
		if (obj == null)
			return false;

		if (!(obj instanceof CTermX3Application))
			return false;

		CTermX3Application wObj = (CTermX3Application) obj;

		if (pX3Application.equals(wObj.getX3Application()))
			return pX3Service.equals(wObj.getX3Service());

		return false;
	}

	public int getPortNum()
	{
		return pX3Service.getPortNum();
	}
	public String getPortNumStr()
	{
		return String.valueOf(pX3Service.getPortNum());
	}
	public String getHostName()
	{
		return getX3Server().getHostName();
	}
	public String getAppServerHostName()
	{
		// Yields null when the application has no main runtime instead of failing.
		CX3Runtime wRuntime = pX3Application.getX3MainRuntime();
		return wRuntime == null ? null : wRuntime.getHost();
	}

	public String getOsPassword()
	{
		return getX3Service().getOsPassword();
	}
	public String getOsUserId()
	{
		return getX3Service().getOsUserId();
	}

	public String getX3FolderId()
	{
		return getX3Folder().getId();
	}
	public String getX3SolutionId()
	{
		return pX3Application.getX3Solution().getId();
	}
	public String getAdapiApplicationId()
	{
		return pX3Application.getAdapiApplication().getId();
	}

	/**
	 * Example: host "srv", port 1801 and folder "F" give "srv/1801/F".
	 */
	public String getAddress()
	{
		StringBuilder wSB = new StringBuilder();
		wSB.append(getX3Server().getHostName());
		wSB.append('/');
		wSB.append(getX3Service().getPortNum());
		wSB.append('/');
		wSB.append(getX3Folder().getId());
		return wSB.toString();
	}

	private CX3Folder getX3Folder()
	{
		return pX3Application.getX3Folder();
	}
	private CX3Server getX3Server()
	{
		return pX3Application.getX3Server();
	}
	private CX3Service getX3Service()
	{
		return pX3Service;
	}
	private CX3Application getX3Application()
	{
		return pX3Application;
	}
}
