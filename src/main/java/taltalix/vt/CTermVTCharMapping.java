/*
 * Loads one character-to-character table per style name from a JSON file supplied by CTermFiles,
 * and serves each table by style. Every style object is read entry by entry, both sides of each
 * pair pass through toChar, and rejected pairs are logged and skipped. When the file is missing or
 * empty, pData stays null and getMapping returns null for every style.
 */
package taltalix.vt;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.json.JSONException;
import com.ixvodex.util.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import taltalix.common.CTermFiles;

public class CTermVTCharMapping {
	/**
	 * Mapping :
	 * HashMap<style, HashMap<character to convert, Utf8 character after
	 * conversion>
	 */
	private HashMap<String, HashMap<Character, Character>> pData;

	/**
	 * Constructor.<br>
	 * 
	 * @param aTracer
	 * @param aLogger
	 * @param aFiles
	 * @throws Exception
	 */
	public CTermVTCharMapping(ITracer aTracer, IFormatedLog aLogger, CTermFiles aFiles) throws Exception {
		super();

		boolean traceOn = aTracer.isTraceBufferOn();
		if (traceOn)
			aTracer.trace("Begin - Load characters mapping");
		try {
			CXFileUtf8 f = aFiles.getFileVTCharMapping();
			if (f.exists()) {
				String s = f.readAll();
				if (s == null || s.trim().isEmpty()) {
					if (traceOn)
						aTracer.trace("VT_MAPPINGS file is empty");
				}
				else {
					// pData is created before parsing, so JSON that fails to parse leaves an
					// empty, non-null map, and the trace then reports mapping as enabled.
					pData = new HashMap<>();
					Iterator<Map.Entry<String, Object>> itsStyles = new JSONObject(s).entries();
					while (itsStyles.hasNext()) {
						Map.Entry<String, Object> style = itsStyles.next();

						// For each styles declared
						HashMap<Character, Character> styleMap = new HashMap<>();
						// A style whose value is not a JSON object throws a ClassCastException,
						// which is caught below as a read error; styles already stored are kept.
						Iterator<Map.Entry<String, Object>> itMapping = ((JSONObject) style.getValue()).entries();
						while (itMapping.hasNext()) {
							// For each mapping of the style
							Map.Entry<String, Object> mapping = itMapping.next();
							Character c = toChar(mapping.getKey(), aLogger);
							Character v = toChar(mapping.getValue().toString(), aLogger);

							if (c != null && v != null)
								styleMap.put(c, v);
						}
						// Styles with no valid pair are not stored, so getMapping returns null for
						// them, as it does for unknown styles.
						if (!styleMap.isEmpty())
							pData.put(style.getKey(), styleMap);

					}
				}

			}
			else {
				if (traceOn)
					aTracer.trace("No VT_MAPPINGS file found");
			}
		}
		catch (JSONException e) {
			aLogger.logErr(this, "VT_MAPPINGS file - BAD JSON DATA", e);
		}
		catch (Exception e) {
			aLogger.logErr(this, "VT_MAPPINGS file - ERROR OPENING/READING FILE", e);
		}
		finally {
			if (traceOn) {
				aTracer.trace(pData == null ? "CHARACTER MAPPING IS DISABLED" : "CHARACTER MAPPING IS ENABLED");
				aTracer.trace("End - Load characters mapping");
			}
		}
	}

	/**
	 * Convert string to Character.<br>
	 * 
	 * String may be a single character or an escaped hexa code.
	 * 
	 * @param x
	 * @return
	 */
	private Character toChar(String x, IFormatedLog aLogger) {
		Character res = null;
		try {
			String s = x == null ? "" : x.trim();

			// Accepts exactly one character, or a four-character string starting with ".x" whose
			// bytes from hexaBufferToBytes must decode as UTF-8 to a single char.
			if ((s.length() == 1) || (s.length() == 4)) {
				if (s.length() == 1 || s.indexOf(".x") == 0) {
					if (s.length() == 4) {
						byte[] wStream = CBytesFacilities.hexaBufferToBytes(s);
						s = new String(wStream, "UTF-8");
						if (s.length() != 1)
							throw new Exception("Bad string format - Single character expected [" + s + "]");
					}
					res = new Character(s.charAt(0));
				}
				else
					throw new Exception("Bad string format - Single character or hexa code expected");
			}
			else
				throw new Exception("Bad string format - Single character or hexa code expected");
		}
		catch (Exception e) {
			// Any failure is logged with the raw string and yields null rather than aborting the
			// load.
			aLogger.logErr(this, "VT_MAPPINGS ERROR - String[" + x + "]", e);
		}

		return res;
	}

	/**
	 * Get the styles' mapping.<br>
	 * 
	 * 
	 * @param style
	 */
	public HashMap<Character, Character> getMapping(String style) {
		return pData == null || style == null ? null : pData.get(style);
	}
}
