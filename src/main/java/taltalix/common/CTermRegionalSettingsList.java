/*
 * Loads regional settings per language from the international settings XML file once, at
 * construction, and looks them up by language. Each "xlang" child of the root element becomes a
 * settings object stored under its upper-cased language. An invalid or failing entry is traced and
 * skipped, and file or parse failures are traced instead of thrown. getContext falls back to a
 * newly built default object for unknown languages, so callers get a settings object rather than
 * null.
 */
package taltalix.common;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileUtf8;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * List of regional settings by language, loaded from the international settings file.
 */
public class CTermRegionalSettingsList {

	/**
	 * Keys are upper-cased languages, so lookups ignore case; starts empty, and stays empty if the
	 * file is missing.
	 */
	private HashMap<String, CTermRegionalSettings>	pLangCtxList	= new HashMap<>();
	private ITracer									pTracer			= null;

	/**
	 * Constructor
	 */
	public CTermRegionalSettingsList(final ITracer aTrace, final CTermFiles aFiles) {
		pTracer = aTrace;
		this.load(aTrace, aFiles);
	}

	/**
	 * Load the regional settings of each "xlang" element of the international settings file.
	 */
	private void load(final ITracer aTrace, final CTermFiles aFiles) {
		CTermRegionalSettings wIntSet;
		Element wElmt;
		CXDomUtils wDom;
		Element wElmts;
		aTrace.trace("Begin - Load international settings");
		String wMsg = null;
		final CXFileUtf8 wFile = aFiles.getFileInternatSettings();
		aTrace.trace("File[" + wFile.getAbsolutePath() + "]");
		try {
			if (wFile.exists()) { // Fichier de configuration
				pLangCtxList = new HashMap<>();
				wDom = new CXDomUtils(wFile);
				wElmts = wDom.getRootElmt();
				if (wElmts == null)
				{
					throw new Exception("Xml DOM is empty.");
				}

				// Walks the "xlang" elements sibling by sibling; elements with other tags are
				// skipped.
				wElmt = CXDomUtils.getFirstChildElmtByTag(wElmts, "xlang");
				while (wElmt != null) {
					// Catching per element lets one bad entry fail without stopping the rest of
					// the loop.
					try {
						wIntSet = new CTermRegionalSettings(wElmt);
						if (!wIntSet.isValid())
						{
							throw new Exception("Not valid - " + wIntSet.toStringDescr());
						}
						// A second entry for the same language replaces the first, so the last one
						// in the file wins.
						pLangCtxList.put(wIntSet.getLang().toUpperCase(), wIntSet);
					} catch (final Exception f) {
						aTrace.trace("Error loading lang[" + wElmt.getAttribute("id") + "] - [" + f.getMessage() + "]");
					}
					wElmt = CXDomUtils.getFirstSiblingElmtByTag(wElmt, "xlang");
				}

				aTrace.trace("Nb langs loaded [" + pLangCtxList.size() + "]");
			} else {
				wMsg = "File not found";
			}
		} catch (final Exception e) {
			wMsg = e.getMessage();
			aTrace.trace(this, e);
		}
		// wMsg is set only for a missing file or an exception outside the per-entry catch.
		if (wMsg != null) {
			aTrace.trace("Loading failed - File[" + wFile.getAbsolutePath() + " ] - Error[" + wMsg + "]");
		}
		aTrace.trace("End - Load international settings");
	}

	/**
	 * @return the regional settings, the default context if regional settings not found.
	 */
	public CTermRegionalSettings getContext(final String aLang) {
		// aLang must not be null; upper-casing matches the keys stored by load, so "fr" and "FR"
		// find the same entry.
		final String wLang = aLang.toUpperCase();
		CTermRegionalSettings wRes = pLangCtxList.get(wLang);
		if (wRes == null)
		{
			// The default is built on every miss and never stored, so each miss builds a new
			// object and traces again.
			wRes = new CTermRegionalSettings(wLang);
			pTracer.trace("Regional settings not found for lang[" + aLang + "] - Get default settings");
		}
		return wRes;
	}

	/**
	 * @return the string descriptor for debug.
	 */
	public String toStringDescr() {
		final StringBuilder wTmp = new StringBuilder();
		// Entries come out in HashMap order, not file order.
		final Iterator<Map.Entry<String, CTermRegionalSettings>> wIt = pLangCtxList.entrySet().iterator();
		CTermRegionalSettings wRegionalSetting;
		while (wIt.hasNext()) {
			final Map.Entry<String, CTermRegionalSettings> wEntry = wIt.next();
			wRegionalSetting = wEntry.getValue();
			wTmp.append(wRegionalSetting.toStringDescr()).append("\n");
		}
		return wTmp.toString();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return toStringDescr();
	}

}
