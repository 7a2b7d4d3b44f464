package taltalix.vt;

import com.ixvodex.util.CBytesFacilities;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import taltalix.common.CTermContext;
import taltalix.common.CTermException;
import taltalix.common.CTermObject;
import taltalix.events.CTermEventWin;

/**
 * Video-terminal settings for one session: the key/value properties loaded for aVTerm and the
 * dictionary of screen sequences. Most values are read from pVTConfig on every call, and a few are
 * cached on first use.
 */
public class CTermVTConfig extends CTermObject {

	// -------------------------------------------------------------------------------
	// Display attributs numerical configuration keys
	// -------------------------------------------------------------------------------
	private static final String ATTR_SCREEN_TITLE = "attr.scrn.title";
	private static final String ATTR_BUTTON = "attr.btn.std";
	private static final String ATTR_BUTTON_DISABLE = "attr.btn.disable";
	private static final String ATTR_DEFBUTTON = "attr.btn.highlight";
	private static final String ATTR_GRID_TITLE = "attr.grid.title";
	private static final String ATTR_GRID_SELECT = "attr.grid.select";
	private static final String ATTR_GRID_NUMLINE = "attr.grid.numline";
	private static final String ATTR_MODAL_TXT = "attr.modal.text";
	private static final String ATTR_MODAL_TITLE = "attr.modal.title";
	private static final String ATTR_FIELD_NOTEDIT = "attr.field.notedit";
	private static final String ATTR_FIELD_EDIT_FOCUS = "attr.field.edit.focus";
	private static final String ATTR_FIELD_EDIT_NOTFOCUS = "attr.field.edit.notfocus";
	private static final String ATTR_FIELD_EDIT_SELECTED = "attr.field.edit.selected";
	private static final String MISC_FIELD_SELECTION = "misc.fld.selection";
	private static final String ATTR_FIELD_DISZO_FOCUS = "attr.field.diszo.focus";
	private static final String ATTR_FIELD_DISZO_NOTFOCUS = "attr.field.diszo.notfocus";
	private static final String ATTR_MISC_WAIT = "attr.misc.wait";

	/**
	 * Socket check - Check the socket data stream availability reply.<br>
	 * Socket check may be <TT>null</TT>.<br>
	 */
	private static final String MISC_SOCKET_CHECK = "misc.socket.check";

	/**
	 * Charset methode de lecture socket & écriture de la stream
	 * Par défaut on utilisera le Charset de l'écran
	 */
	private static final String MISC_CHARSET_READWRITE = "misc.charset.readwrite";
	
	/**
	 * Charset methode pour lecture de la stream uniquement
	 * On n'utilisera ce Charset que si le charset de lecture / écriture n'est pas UTF-8
	 */
	private static final String MISC_CHARSET_READ = "misc.charset.read";
	
	// -- gestion de la selection d'un bouton
	private static final String MISC_BTN_FOCUS = "misc.btn.focus"; // Accept button cursor
	private static final String MISC_BTN_DEFKEY = "misc.btn.defkey"; // Default button key
	private static final String MISC_BTN_DISABLE_SHOWTXT = "misc.btn.disable.showtext";
	private static final String MISC_SEQ_TIMEOUT = "misc.seq.timeout";
	private static final String MISC_CHOOSE_PGUP = "misc.choose.pgup";
	private static final String MISC_CHOOSE_PGDOWN = "misc.choose.pgdown";

	// Tabulated tab form
	private static final String ATTR_TABFORM_TITLE = "attr.tabform.title";
	private static final String ATTR_TABFORM_VALUE = "attr.tabform.value";

	// Ancienne clé du charset, utilisée si misc.charset.readwrite est absent
	private static final String MISC_DEPR_DISP_CHARSET = "misc.disp.charset";

	// Le mot "yes" dans un fichier de configuration
	// indique que la clé est positionnée à "on".
	private static final String VAL_CFG_YES = "yes";

	// -------------------------------------------------------------------------------
	// COnfiguration terminal VT
	// -------------------------------------------------------------------------------

	private Properties pVTConfig = null;
	private CTermVTSeqDictionary pVTSeqDictionary = null;
	private String pVideoTerminal = null;
	private byte[] pCheckSocketSeq = null;

	/**
	 * These fields stay null until their getter first runs, then hold the cached value.
	 */
	private Integer pReadSeqTimeout = null;
	private Integer pEnterDefaultFKey = null;

	private Charset pCharsetReadWrite = null;
	private Charset pCharsetRead = null;
	private boolean pIsUtf8 = false;

	// -------------------------------------------------------------------------------

	/**
	 * Constructeur configuration du terminal vidéo
	 * 
	 * @param aCtx
	 * @param aVTerm
	 * @throws Exception
	 */
	public CTermVTConfig(CTermContext aCtx, String aVTerm) throws Exception {
		super(aCtx);

		if (traceOn())
			traceWrite("ActualVideoTerminal=" + pVideoTerminal + " - RequestedVideoTerminal[" + aVTerm + "]");
		pVideoTerminal = aVTerm;

		CTermVTLoadConfig wLoader = new CTermVTLoadConfig(this, aVTerm);
		wLoader.getTerminalVideo();

		// ---------- Chargement configuration
		if (traceOn())
			traceBeginStep("Load VT configuration - " + aVTerm);
		// Every getter reads pVTConfig, so it must be set before the trace below and before the
		// sequence dictionary, which receives this, is built.
		pVTConfig = wLoader.getProperties();
		if (traceOn()) {
			traceWrite(vtConfigToString());
			traceEndStep();
		}

		// ---------- Chargement dictionnaire des MFT (séquences d'écran)
		pVTSeqDictionary = new CTermVTSeqDictionary(this, aVTerm, (new CTermVTLoadEvents(this, aVTerm)).getProperties());
	}

	/**
	 * Retourne le type de terminal vidéo utilisé par la session
	 * 
	 * @return
	 */
	public String getVideoTerminal() {
		return pVideoTerminal;
	}

	/**
	 * Retourne le dictionnaire des MFT (séquences écran)
	 * 
	 * @return
	 */
	public CTermVTSeqDictionary getVTSeqDictionary() {
		return pVTSeqDictionary;
	}

	/**
	 * Texte formaté d'un message d'erreur de configuration terminal vidéo
	 * 
	 * @param aMsg
	 * @throws Exception
	 */
	public void vtCfgPostMsg(String aMsg, String aKey) throws Exception {
		super.errPostMsg("Configuration terminal " + pVideoTerminal + " - Key=" + aKey + " [" + aMsg + "]");
	}

	/**
	 * Récupère la valeur d'une clé de configuration depuis le fichier de
	 * configuration
	 * 
	 * @param aKey
	 * @param aDefValue
	 *            retourné en cas d'absence de la clé ou de la valeur
	 * @return valeur
	 */
	public String getCfgValueNoFail(String aKey, String aDefValue) {
		// A key present with an empty value returns "" rather than aDefValue.
		String wRes = pVTConfig.getProperty(aKey);
		return (wRes == null) ? aDefValue : wRes;
	}

	/**
	 * Récupère la valeur d'une clé de configuration dans le fichier de
	 * configuration
	 * 
	 * @param aKey
	 * @return Retourne la valeur de la clé
	 * @throws Exception
	 *             si clé absente
	 * 
	 */
	public String getCfgValue(String aKey) throws Exception {
		// A missing key is reported through vtCfgPostMsg with the key name.
		String wValue = pVTConfig.getProperty(aKey);
		if (wValue == null)
			vtCfgPostMsg("Key not found", aKey);
		return wValue;
	}

	/**
	 * Récupère la valeur d'une clé de configuration dans le fichier de
	 * configuration
	 * 
	 * @param aKey
	 * @return Retourne la valeur de la clé
	 */
	public boolean geCfgBoolean(String aKey) {
		// Only "yes" in any letter case counts as true. A missing key, "true" or "1" all give
		// false.
		return getCfgValueNoFail(aKey, "").equalsIgnoreCase(VAL_CFG_YES);
	}

	/**
	 * Récupère la valeur numérique d'une clé de configuration dans le fichier de
	 * configuration, aucune erreur n'est retournée<br>
	 * La valeur par défaut est retournée si la clé est absente
	 * 
	 * @param aKey
	 * @param aDefValue
	 *            valeur par défaut retournée
	 * @return Retourne la valeur numérique de la clé
	 */
	public int getCfgIntNoFail(String aKey, int aDefValue) {
		try {
			// A missing key makes parseInt see null and fail. So absence, non-numeric text and
			// surrounding blanks all yield aDefValue.
			return Integer.parseInt(pVTConfig.getProperty(aKey));
		}
		catch (Exception e) {
			return aDefValue;
		}
	}

	/**
	 * Récupère la valeur numérique d'une clé de configuration dans le fichier de
	 * configuration
	 * 
	 * @param aKey
	 * @return Retourne la valeur numérique de la clé
	 * @throws Exception
	 *             si valeur absente ou n'est pas un nombre
	 */
	public int getCfgInt(String aKey) throws Exception {
		int wValue = 0;

		try {
			// An error raised by getCfgValue is passed on unchanged. Only a parse failure is
			// reported as a bad integer.
			wValue = Integer.parseInt(getCfgValue(aKey));
		}
		catch (CTermException e) {
			throw e;
		}
		catch (Exception e) {
			vtCfgPostMsg("Bad integer value", aKey);
		}
		return wValue;
	}

	/**
	 * Récupère la valeur numérique d'une clé de configuration dans le fichier de
	 * configuration, aucune erreur n'est retournée<br>
	 * La valeur par défaut est retournée si la clé est absente
	 * 
	 * @param aKey
	 * @param aDefValue
	 *            valeur par défaut retournée
	 * @return Retourne la valeur numérique de la clé
	 */
	public short getCfgShortNoFail(String aKey, short aDefValue) {
		try {
			// Returns aDefValue for a missing key, non-numeric text or a value outside
			// -32768..32767.
			return Short.parseShort(pVTConfig.getProperty(aKey));
		}
		catch (Exception e) {
			return aDefValue;
		}
	}

	/**
	 * Récupère la valeur short d'une clé de configuration dans le fichier de
	 * configuration
	 * 
	 * @param aKey
	 * @return Retourne la valeur short de la clé
	 * @throws Exception
	 *             si la valeur absente ou n'est pas un nombre
	 */
	public short getCfgShort(String aKey) throws Exception {
		short wValue = 0;

		try {
			// Values outside -32768..32767 fail to parse and are reported as a bad integer, like
			// non-numeric text.
			wValue = Short.parseShort(getCfgValue(aKey));
		}
		catch (CTermException e) {
			throw e;
		}
		catch (Exception e) {
			vtCfgPostMsg("Bad integer value", aKey);
		}
		return wValue;
	}

	// -------------------------------------------------------------------------------
	// ---------------------- Accessors pour les fonctions diverses du fichier de
	// configuration
	// -------------------------------------------------------------------------------

	/**
	 * Retourne l'attribut de l'écran sous le titre centré
	 * 
	 * @return Attribut du titre
	 * @throws Exception
	 *             si attribut absent
	 */
	public short getDispAttrScreenTitle() throws Exception {
		return getCfgShort(ATTR_SCREEN_TITLE);
	}

	/**
	 * Récupère l'attribut d'un liseré d'une grille ouverte
	 * 
	 * @return
	 */
	public short getDispAttrGridTitle() {
		return getCfgShortNoFail(ATTR_GRID_TITLE, (short) 16);
	}

	/**
	 * Récupère l'attribut d'une ligne sélectionnée d'une grille ouverte
	 * 
	 * @return
	 */
	public short getDispAttrGridSelect() {
		return getCfgShortNoFail(ATTR_GRID_SELECT, (short) 16);
	}

	/**
	 * Cf ATTR_GRID_NUMLINE
	 * 
	 * @return
	 */
	public short getDispAttrGridNumLine() {
		return getCfgShortNoFail(ATTR_GRID_NUMLINE, (short) 0);
	}

	/**
	 * Retourne l'attribut d'un bouton grisé sur l'écran
	 * 
	 * @return Attribut du bouton
	 * @throws Exception
	 *             si attribut absent
	 */
	public short getDispAttrButtonDisable() throws Exception {
		return getCfgShort(ATTR_BUTTON_DISABLE);
	}

	/**
	 * Retourne l'attribut d'un bouton
	 * 
	 * @return Attribut du bouton
	 * @throws Exception
	 *             si attribut absent
	 */
	public short getDispAttrButton() throws Exception {
		return getCfgShort(ATTR_BUTTON);
	}

	/**
	 * Retourne l'attribut d'un bouton par défaut
	 * 
	 * @return Attribut du bouton
	 * @throws Exception
	 *             si attribut absent
	 */
	public short getDispAttrDefButton() throws Exception {
		return getCfgShort(ATTR_DEFBUTTON);
	}

	/**
	 * Attribut du corps de texte d'une alerte modale
	 * 
	 * @return Attribut
	 * @throws Exception
	 *             si attribut absent
	 */
	public short getDispAttrModalText() throws Exception {
		return getCfgShort(ATTR_MODAL_TXT);
	}

	/**
	 * Attribut du titre de texte d'une alerte modale
	 * 
	 * @return Attribut
	 * @throws Exception
	 *             si attribut absent
	 */
	public short getDispAttrModalTitle() throws Exception {
		return getCfgShort(ATTR_MODAL_TITLE);
	}

	/**
	 * Attribut champ d'édition qui reçoit le focus
	 * 
	 * @return Attribut
	 * @throws Exception
	 *             si attribut absent
	 */
	public short getDispAttrFieldEditFocus() throws Exception {
		return getCfgShort(ATTR_FIELD_EDIT_FOCUS);
	}

	/**
	 * Indique si les champs éditables peuvent être sélectionnables
	 * 
	 * @return
	 */
	public boolean getMiscFieldSelection() {
		return geCfgBoolean(MISC_FIELD_SELECTION);
	}

	/**
	 * Attribut d'un champ d'édition qui prend la sélection<br>
	 * les champs peuvent être non modifiables
	 * 
	 * @return
	 * @throws Exception
	 */
	public short getDispAttrFieldEditSelected() throws Exception {
		return getCfgShort(ATTR_FIELD_EDIT_SELECTED);
	}

	/**
	 * Attribut d'un champ d'édition qui ne reçoit pas le focus
	 * 
	 * @return
	 * @throws Exception
	 */
	public short getDispAttrFieldEditNotFocus() throws Exception {
		return getCfgShort(ATTR_FIELD_EDIT_NOTFOCUS);
	}

	/**
	 * Attribut de champ d'édition qui n'a pas le droit à être modifié
	 * 
	 * @return
	 * @throws Exception
	 */
	public short getDispAttrFieldNotEdit() throws Exception {
		return getCfgShort(ATTR_FIELD_NOTEDIT);
	}

	/**
	 * Attribut champ d'affichage qui reçoit le focus
	 * 
	 * @return Attribut
	 * @throws Exception
	 *             si attribut absent
	 */
	public short getDispAttrFieldDiszoFocus() throws Exception {
		return getCfgShort(ATTR_FIELD_DISZO_FOCUS);
	}

	/**
	 * Attribut champ d'affichage qui ne reçoit pas le focus
	 * 
	 * @return Attribut
	 * @throws Exception
	 *             si attribut absent
	 */
	public short getDispAttrFieldDiszoNotFocus() throws Exception {
		return getCfgShort(ATTR_FIELD_DISZO_NOTFOCUS);
	}

	/**
	 * Attribut lors de X3Pool Wait
	 * 
	 * @return
	 */
	public short getDispAttrWaitX3Reply() {
		try {
			// Unlike the other required attribute getters, a missing or invalid key gives 0 here
			// instead of an error.
			return getCfgShort(ATTR_MISC_WAIT);
		}
		catch (Exception e) {
			return 0;
		}
	}

	public short getDispAttrTabFormTitle() {
		return getCfgShortNoFail(ATTR_TABFORM_TITLE, (short) 4);
	}

	public short getDispAttrTabFormValue() {
		return getCfgShortNoFail(ATTR_TABFORM_VALUE, (short) 0);
	}

	// -------------------------------------------------------------------------------
	// getters des variables 'groupe attributs des boutons' de la configuration
	// -------------------------------------------------------------------------------

	/**
	 * Indique si le bouton peut recevoir le focus
	 * 
	 * @return
	 */
	public boolean getGrpBtnAcceptFocus() {
		return geCfgBoolean(MISC_BTN_FOCUS);
	}

	/**
	 * Retourne la valeur de la touche de fonction à simuler lors d'un enter
	 * écran<br>
	 * La touche par défaut à simuler lorsque l'utilisateur valide un formulaire avec
	 * "enter".<br>
	 * 
	 * @return La touche par défaut à simuler avec la touche enter (1 à 12) - ou -1
	 */
	public int getGrpBtnDefKey() {
		// Computed once and cached. Values outside 1..12, a missing key or non-numeric text all
		// become -1. For example, "13" gives -1 and "5" gives 5.
		if (pEnterDefaultFKey == null) {
			int wEnterDefaultFKey = getCfgIntNoFail(MISC_BTN_DEFKEY, -1);
			if (wEnterDefaultFKey < CTermEventWin.KEY_FMIM || wEnterDefaultFKey > CTermEventWin.KEY_FMAX)
				wEnterDefaultFKey = -1;
			pEnterDefaultFKey = new Integer(wEnterDefaultFKey);
		}
		return pEnterDefaultFKey;
	}

	/**
	 * Indique si le texte des boutons désactivés doit être affiché.<br>
	 * 
	 * @return
	 */
	public boolean getMiscBtnDisableShowTxt() {
		return geCfgBoolean(MISC_BTN_DISABLE_SHOWTXT);
	}

	// -------------------------------------------------------------------------------

	/**
	 * Retourne la séquence à tester pour vérifier la disponibilité de la stream de
	 * données reçues.
	 * 
	 * @return séquence à tester, nulle si non définie
	 */
	public byte[] getMiscCheckSocket() {
		// Only a successful parse is cached. A missing key is looked up again, and a bad hex value
		// traced again, on every call.
		if (pCheckSocketSeq == null) {
			String wParam = pVTConfig.getProperty(MISC_SOCKET_CHECK);
			if (wParam != null && wParam.length() != 0) {
				try {
					pCheckSocketSeq = CBytesFacilities.hexaBufferToBytes(wParam);
				}
				// Rien à faire si format hexa invalide.
				catch (Exception e) {
					traceWrite("Bad hexadecimal value - Key=" + MISC_SOCKET_CHECK);
				}
			}
		}
		return pCheckSocketSeq;
	}

	/**
	 * Charset methode de lecture socket & écriture de la stream.
	 * Par défaut on utilisera le Charset de l'écran
	 * @return
	 */
	public Charset getMiscCharSetWrite() {
		// Both charset getters run initCharset until their field is set. An unknown charset name
		// makes Charset.forName throw out of the getter.
		if(pCharsetReadWrite == null)
			initCharset();
		return pCharsetReadWrite;
	}
	
	/**
	 * Charset methode pour lecture de la stream uniquement.
	 * Le Charset de MISC_CHARSET_READ n'est utilisé que si le charset de lecture / écriture n'est pas UTF-8
	 * @return
	 */
	public Charset getMiscCharSetRead() {
		if(pCharsetRead == null)
			initCharset();
		return pCharsetRead;
	}
	
	/**
	 * Initialisation des Charset
	 */
	private void initCharset() {
		// Méthode de lecture
		pCharsetRead = null;
		// Name precedence is misc.charset.readwrite, then misc.disp.charset, then ISO-8859-1. A
		// blank readwrite value counts as absent.
		String wCharsetName = getCfgValueNoFail(MISC_CHARSET_READWRITE, null);
		if(wCharsetName != null)
			wCharsetName = wCharsetName.trim();

		// Le charset de MISC_CHARSET_READWRITE est prioritaire
		// Si charset absent on utilise la config du MFT
		if (wCharsetName == null || wCharsetName.isEmpty()) {
			// null ou ""
			wCharsetName = getCfgValueNoFail(MISC_DEPR_DISP_CHARSET, "ISO-8859-1");
		}
		// Upper-cased so the UTF-8 test below ignores case. The test is on the name, so an alias
		// such as "UTF8" selects UTF-8 but leaves pIsUtf8 false.
		wCharsetName = wCharsetName.toUpperCase();

		// Le charset de lecture / écriture
		pCharsetReadWrite = Charset.forName(wCharsetName);
		
		// Le charset UTF-8 a une propriété différente des autres charset
		pIsUtf8 = wCharsetName.equals("UTF-8");
		// With UTF-8 the read-only key is ignored. Otherwise misc.charset.read overrides the read
		// charset only when it is not blank.
		if(pIsUtf8) {
			// UTF-8 => Le charset de lecture est identique au charset de lecture / écriture
			pCharsetRead = pCharsetReadWrite;
		}
		else {
			// Autre charset => Charset de lecture différent si présent dans la configuration
			wCharsetName = getCfgValueNoFail(MISC_CHARSET_READ, null);
			if(wCharsetName == null || wCharsetName.trim().isEmpty())
				pCharsetRead = pCharsetReadWrite;
			else
				pCharsetRead = Charset.forName(wCharsetName.trim());
		}
	}

	/**
	 * Indique que le charset est UTF-8
	 * @return
	 */
	public boolean isUtf8() {
		// False until one of the charset getters has run initCharset.
		return pIsUtf8;
	}
	
	// -------------------------------------------------------------------------------
	public int getChoosePgUpId() {
		// Read on every call. Returns -1 when the key is missing or not an integer.
		return getCfgIntNoFail(MISC_CHOOSE_PGUP, -1);
	}

	// -------------------------------------------------------------------------------
	public int getChoosePgDownId() {
		return getCfgIntNoFail(MISC_CHOOSE_PGDOWN, -1);
	}

	// -------------------------------------------------------------------------------

	/**
	 * Délai d'attente lors de la lecture d'une séquence
	 * 
	 * @return
	 */
	public int getMiscSeqTimeout() {
		// Cached on first call. Defaults to 1000 when the key is missing or not an integer.
		if (pReadSeqTimeout == null) {
			pReadSeqTimeout = new Integer(getCfgIntNoFail(MISC_SEQ_TIMEOUT, 1000));
		}
		return pReadSeqTimeout;
	}

	/**
	 * Affichage table de clés-valeurs du fichier de configuration
	 * 
	 * @return
	 */
	public String vtConfigToString() {
		StringBuilder wResult = new StringBuilder();
		// Properties iterate in no set order, so the lines do not follow the file's order.
		Iterator<Map.Entry<Object, Object>> wIt = pVTConfig.entrySet().iterator();
		Map.Entry<Object, Object> wEnt;

		while (wIt.hasNext()) {
			wEnt = wIt.next();
			wResult.append(wEnt.getKey()).append("=").append(wEnt.getValue()).append("\r\n");
		}
		return wResult.toString();
	}
}
