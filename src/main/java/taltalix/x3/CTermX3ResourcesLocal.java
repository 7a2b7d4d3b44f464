/*
 * Locates and checks the local cache directories of one X3 solution and folder, then parses
 * window, profile and style XML files from them. The constructor builds the GEN root under the web
 * data directory, then its ALL and STY children. setLang then sets the FENT, PROF and FENS
 * directories for one language. Each missing directory raises an error at once. Every getter
 * upper-cases the id, appends .xml and parses that file in the matching directory.
 */
package taltalix.x3;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;

import java.io.File;

import taltalix.common.CTermObject;

/**
 * Local description of available X3 resources on file system.
 */
public class CTermX3ResourcesLocal extends CTermObject {
	private CXFileDir pCacheDirGen = null;
	private CXFileDir pCacheDirAll = null;
	private CXFileDir pCacheDirLang = null;

	private CXFileDir pDirFENS = null;
	private CXFileDir pDirFENT = null;
	private CXFileDir pDirPROF = null;
	private CXFileDir pDirSTYLE = null;
	private String pSolution = null;
	private String pFolder = null;
	private String pLang = null;

	public CTermX3ResourcesLocal(CTermObject aFather, CTermX3Application aX3App, String alang) throws Exception {
		super(aFather);

		assertNotNull(aX3App);
		pSolution = aX3App.getX3SolutionId();
		pFolder = aX3App.getX3FolderId();
		// Upper-cased as a whole, so solution "sol" and folder "dem" give
		// SOURCE/SOL/X3_PUB/DEM/GEN under the web data directory.
		String wDirSubPath = "SOURCE" + File.separator + pSolution + File.separator + "X3_PUB" + File.separator + pFolder
				+ File.separator + "GEN";

		pCacheDirGen = new CXFileDir(getCtx().getFiles().getX3WebDataDir(), wDirSubPath.toUpperCase());
		if (!pCacheDirGen.exists())
			errPostMsg("X3 root GEN cache directory not found [" + pCacheDirGen.getAbsolutePath() + "]");
		pCacheDirAll = new CXFileDir(pCacheDirGen, "ALL");
		if (!pCacheDirAll.exists())
			errPostMsg("X3 root ALL cache directory not found [" + pCacheDirAll.getAbsolutePath() + "]");
		pDirSTYLE = new CXFileDir(pCacheDirAll, "STY");
		if (!pDirSTYLE.exists())
			errPostMsg("X3 STYLES cache directory not found [" + pDirSTYLE.getAbsolutePath() + "]");

		// Must come after pCacheDirGen is set, because the language directories sit under it.
		setLang(alang);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "Solution", pSolution);
		CStringFacilities.addInStringDescr(aSB, "Folder", pFolder);
		CStringFacilities.addInStringDescr(aSB, "Lang", pLang);
		aSB.append('\n');
		CStringFacilities.addInStringDescr(aSB, "DirStyles", pDirSTYLE.getAbsolutePath());
		aSB.append('\n');
		CStringFacilities.addInStringDescr(aSB, "DirFENS", pDirFENS.getAbsolutePath());
		aSB.append('\n');
		CStringFacilities.addInStringDescr(aSB, "DirFENT", pDirFENT.getAbsolutePath());
		aSB.append('\n');
		CStringFacilities.addInStringDescr(aSB, "DirPROF", pDirPROF.getAbsolutePath());
		return aSB;
	}

	/**
	 * Can be called again to switch language. pLang and each directory are overwritten in order,
	 * so a missing directory fails after the earlier fields have already changed. Language "fra"
	 * gives GEN/FRA, then FRA/FENT, FRA/PROF and FRA/FENS.
	 */
	public void setLang(String alang) throws Exception {
		pLang = alang;
		pCacheDirLang = new CXFileDir(pCacheDirGen, pLang.toUpperCase());
		if (!pCacheDirLang.exists())
			errPostMsg("X3 root LANG cache directory not found [" + pCacheDirLang.getAbsolutePath() + "]");
		pDirFENT = new CXFileDir(pCacheDirLang, "FENT");
		if (!pDirFENT.exists())
			errPostMsg("X3 FENT cache directory not found [" + pDirFENT.getAbsolutePath() + "]");
		pDirPROF = new CXFileDir(pCacheDirLang, "PROF");
		if (!pDirPROF.exists())
			errPostMsg("X3 user profile cache directory not found [" + pDirPROF.getAbsolutePath() + "]");
		pDirFENS = new CXFileDir(pCacheDirLang, "FENS");
		if (!pDirFENS.exists())
			errPostMsg("X3 FENS cache directory not found [" + pDirFENS.getAbsolutePath() + "]");
	}

	/**
	 * Window id "gesaor" reads FENT/GESAOR.xml; any load failure is passed on with the window id
	 * in the message.
	 */
	public CXDomUtils getFENT(String aWindowId) throws Exception {
		CXDomUtils wFENT = null;

		if (traceOn())
			traceBeginStep("Read FENT DOM - Id=" + aWindowId);
		CXFileUtf8 wFile = new CXFileUtf8(pDirFENT, aWindowId.toUpperCase().concat(".xml"));
		if (traceOn())
			traceWrite("From local file [" + wFile.getAbsolutePath() + "]");
		try {
			wFENT = new CXDomUtils(wFile);
		} catch (Exception e) {
			errPostMsg(e, "Can't load FENT window description - Id=" + aWindowId);
		}
		if (traceOn())
			traceEndStep();
		return wFENT;
	}

	/**
	 * Same pattern as getFENT, but in the language's FENS directory.
	 */
	public CXDomUtils getFENS(String aWindowId) throws Exception {
		CXDomUtils wFENS = null;

		if (traceOn())
			traceBeginStep("Read FENS DOM - Id=" + aWindowId);
		CXFileUtf8 wFile = new CXFileUtf8(pDirFENS, aWindowId.toUpperCase().concat(".xml"));
		if (traceOn())
			traceWrite("From local file [" + wFile.getAbsolutePath() + "]");
		try {
			wFENS = new CXDomUtils(wFile);
		} catch (Exception e) {
			errPostMsg(e, "Can't load FENS window description - Id=" + aWindowId);
		}
		if (traceOn())
			traceEndStep();
		return wFENS;
	}

	/**
	 * Profiles come from the language's PROF directory, and a failure message carries the profile
	 * id.
	 */
	public CXDomUtils getPROF(String aProfId) throws Exception {
		CXDomUtils wPROF = null;

		if (traceOn())
			traceBeginStep("Read PROF DOM - Id=" + aProfId);
		CXFileUtf8 wFile = new CXFileUtf8(pDirPROF, aProfId.toUpperCase().concat(".xml"));
		if (traceOn())
			traceWrite("From local file [" + wFile.getAbsolutePath() + "]");
		try {
			wPROF = new CXDomUtils(wFile);
		} catch (Exception e) {
			errPostMsg(e, "Can't load PROFILE description - Id=" + aProfId);
		}
		if (traceOn())
			traceEndStep();
		return wPROF;
	}

	/**
	 * Styles come from ALL/STY, which doesn't depend on the language, so setLang leaves this
	 * directory as it is.
	 */
	public CXDomUtils getSTYLE(String aTyleFileName) throws Exception {
		CXDomUtils wStyle = null;

		if (traceOn())
			traceBeginStep("Read STYLE DOM - Id=" + aTyleFileName);
		CXFileUtf8 wFile = new CXFileUtf8(pDirSTYLE, aTyleFileName.toUpperCase().concat(".xml"));
		if (traceOn())
			traceWrite("From local file [" + wFile.getAbsolutePath() + "]");
		try {
			wStyle = new CXDomUtils(wFile);
		} catch (Exception e) {
			errPostMsg(e, "Can't load STYLE description - Id=" + aTyleFileName);
		}
		if (traceOn())
			traceEndStep();
		return wStyle;
	}
}
