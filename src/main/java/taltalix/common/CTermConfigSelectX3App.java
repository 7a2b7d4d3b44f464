/*
 * Captures the four session settings that name a target X3 application, turning empty strings into
 * null and non-positive ports into 0, so isValid can require all four and toStringDescr can still
 * describe a partial selection.
 */
package taltalix.common;

public class CTermConfigSelectX3App {

	private String pSolution = null;
	private String pFolder = null;
	private String pHostname = null;
	private int pPort = 0;

	//---------------------------------------------------------------------------------------------
	public CTermConfigSelectX3App(CTermConfig aTermConfig) {
		// The value comes through CTermConfig.getParam, so an all-space setting trims to empty and
		// ends up null here.
		pSolution = aTermConfig.getSessionSelectSolution();
		if (pSolution == null || pSolution.length() == 0)
			pSolution = null;

		pFolder = aTermConfig.getSessionSelectFolder();
		if (pFolder == null || pFolder.length() == 0)
			pFolder = null;

		pHostname = aTermConfig.getSessionSelectHost();
		if (pHostname == null || pHostname.length() == 0)
			pHostname = null;

		pPort = aTermConfig.getSessionSelectPort();
		// A missing, zero or negative port becomes 0, which isValid rejects.
		if (pPort <= 0)
			pPort = 0;
	}

	//---------------------------------------------------------------------------------------------
	public boolean isValid() {
		return pSolution != null && pFolder != null && pHostname != null && pPort > 0;
	}

	//---------------------------------------------------------------------------------------------
	public String toStringDescr() {
		// Null parts print as empty text, e.g. solution S, no folder, host h and port 0 give X3
		// application [S//h/0].
		return new StringBuilder().append("X3 application ")
				.append('[')
				.append(pSolution == null ? "" : pSolution)
				.append('/')
				.append(pFolder == null ? "" : pFolder)
				.append('/')
				.append(pHostname == null ? "" : pHostname)
				.append('/')
				.append(pPort)
				.append(']')
				.toString();
	}

	public String getSolution() {
		return pSolution;
	}

	public String getFolder() {
		return pFolder;
	}

	public String getHostname() {
		return pHostname;
	}

	public int getPort() {
		return pPort;
	}
}
