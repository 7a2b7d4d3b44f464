package taltalix.utils;

import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CXStringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class CMiscUtils {

    /**
     * Charge les propriétés Datas/KEYS
     *
     * @param aData une "query string" SANS le ? de la forme
     * key1=donnee1&key2=data2... pour les propriétés
     *
     * @return les properties
     */
    public static Properties propLoadFromQueryString(String aData) {
        // '&' separates records and '=' separates each key from its value.
        return propLoadFromStr(aData, '&', '=', true);
    }

    /**
     * Renvoi une propriétées (Datas clé)
     *
     * @param aData Une string sérialisée avec au moins deux séparateurs : un
     * pour séparer les enregistrements et un autre pour séparer les données des
     * clés xxxx|kxxxx,dxxx|kxxxx,dxxx...
     * @param aSepKey le "délimiteur général" entre les enregistrements, souvent
     * une  virgule
     * @param aSepData le séparateur entre la clé et les données
     * @param aFullTrim utilise un trim "complet" sur les deux parties
     * de la propriété (ici trim signifie tous les caractères <= 32 donc
     * actuellement en ASCII)
     * @return Une propriété avec pour nom de propriété la clé
     */
    public static Properties propLoadFromStr(String aData, char aSepKey, char aSepData, boolean aFullTrim) {
        // Null or empty input yields an empty Properties, never null.
        Properties wProp = new Properties();
        if (aData == null || aData.length() == 0) {
            return wProp;
        }//pas de data value
        //Transforme les caractères en string
        String wSepKey = Character.toString(aSepKey);
        String wSepData = Character.toString(aSepData);
        //Traite les différentes clés
        StringTokenizer wDataTok = new StringTokenizer(aData, wSepKey);
        String wData, wKey;
        // StringTokenizer skips empty tokens, so consecutive record separators add no records.
        while (wDataTok.hasMoreTokens()) {
            // Each record is fully trimmed whatever aFullTrim is.
            wData = CXStringUtils.strFullTrim(wDataTok.nextToken());
            //Recopie clé et données
            wKey = CXStringUtils.strLeft(wData, wSepData);
            // Records with an empty key are skipped. A repeated key keeps the value of its last
            // record, because put replaces the earlier one.
            wData = CXStringUtils.strRight(wData, wSepData);
            if (aFullTrim) {
                wData = CXStringUtils.strFullTrim(wData);
                wKey = CXStringUtils.strFullTrim(wKey);
            }
            //Need key for properties
            if (wKey.length() != 0) {
                //Store the new value
                wProp.put(wKey, wData);
            }//Datas {KEY}optionelle
        }//Traite les données
        return wProp;
    }

    /**
     * Checks that an HTTP URL can be built for the host and that a connection
     * object can be opened for it; no request is sent.
     *
     * @param aHost
     * @param aPort
     * @param aLine
     * @return true if the URL is valid and a connection could be opened
     */
    public static boolean httpUrlCheck(String aHost, int aPort, String aLine) {
        try {
            // openConnection only creates the connection object and sends nothing. The check
            // therefore covers building the URL and getting a handler. Any exception, including a
            // malformed URL, yields false.
            URL xUrl = new URL("http", aHost, aPort, aLine);
            xUrl.openConnection();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Renvoie un entier sous sa forme hexa
     *
     * @param aInt
     * @return
     */
    public static String intToHexa(int aInt) {
        // Only the low 16 bits are written, high byte first, and higher bits are dropped. Example:
        // 0x12345 is written as the hexadecimal of byte 0x23 followed by byte 0x45.
        return CBytesFacilities.byte2Hexa((byte) ((aInt >>> 8) & 0xFF))
                + CBytesFacilities.byte2Hexa((byte) (aInt & 0xFF));
    }

    /**
     * Renvoie un char sous sa forme hexa
     *
     * @param aChar
     * @return
     */
    public static String charToHexa(char aChar) {
        // A char is 16 bits, so nothing is lost. Example: 0x00E9 gives the hexadecimal of 0x00
        // followed by 0xE9.
        return intToHexa((int)aChar);
    }

    /**
     * Charge des propriétés à partir d'un fichier Properties au format XML.
     * Similaire à Properties.load
     *
     * @param aStream
     * @return les propriétés chargées
     * @throws java.io.IOException une I/O exception va empêcher la lecture du
     * fichier
     * @throws
     * java.util.InvalidPropertiesFormatException si le stream est mal
     * formaté
     */
    public static Properties propLoadFromXml(InputStream aStream) throws IOException, InvalidPropertiesFormatException {
        return propLoadFromXml(new Properties(), aStream);
    }

    /**
     * Charge des propriétés à partir d'un fichier Properties au format XML.
     * Similaire à Properties.load
     *
     * @param aProperties
     * @param aStream
     * @return les propriétés chargées
     * @throws java.io.IOException une I/O exception va empêcher la lecture du
     * fichier
     * @throws
     * java.util.InvalidPropertiesFormatException si le stream est mal
     * formaté
     */
    public static Properties propLoadFromXml(Properties aProperties, InputStream aStream)
            throws IOException, InvalidPropertiesFormatException {
        // Nothing is read when either argument is null. aProperties is returned as passed, which
        // may be null.
        if (aProperties == null || aStream == null) {
            return aProperties;
        }
        aProperties.loadFromXML(aStream);
        //Controle des valuers
        Iterator<Map.Entry<Object, Object>> xIt = aProperties.entrySet().iterator();
        // Every entry is decoded, including entries aProperties held before the call, so loading
        // twice into the same object decodes earlier values again. Putting back an existing key
        // only replaces its value, so the iteration is not disturbed.
        while (xIt.hasNext()) {
            Map.Entry<Object, Object> wEntry = xIt.next();
            // Every value in aProperties must be a String for this cast.
            aProperties.put(wEntry.getKey(), decodeSpecChars((String) wEntry.getValue()));
        }
        return aProperties;
    }

    /**
     * Decodes a string containing escaped data like properties and xml.
     *
     * @param aStr
     * @return
     */
    public static String decodeSpecChars(String aStr) {
        // Decoding rules: two backslashes give one; a backslash followed by r, t or n gives CR,
        // TAB or LF; a backslash before any other char is kept with that char; a trailing lone
        // backslash is kept. Example: the chars a \ \ n \ t decode to a, backslash, n, TAB. Null
        // input returns an empty string, not null.
        StringBuilder wNewVal = new StringBuilder((aStr == null) ? 0 : aStr.length());
        if (aStr == null || aStr.length() == 0) {
            return wNewVal.toString();
        }
        int wNbSlash = 0;
        char wChar;
        //On recopie en testant les caractères spéciaux
        for (int i = 0, wLen = aStr.length(); i < wLen; i++) {
            wChar = aStr.charAt(i);
            if (wChar == '\\') {
                // A pair is resolved as soon as the second backslash is read, so the char after a
                // pair is never treated as an escape.
                if (++wNbSlash == 2) {
                    wNewVal.append('\\'); //Pas de possibilité de caractère après deux backs slashes
                    wNbSlash = 0;
                }
            } else if (wNbSlash != 0) {
                if (wChar == 'r') {
                    wNewVal.append('\r');
                } else if (wChar == 't') {
                    wNewVal.append('\t');
                } else if (wChar == 'n') {
                    wNewVal.append('\n');
                } else {
                    wNewVal.append('\\').append(wChar); //Correction de l'erreur
                }
                wNbSlash = 0;
            } else {
                wNewVal.append(wChar); //cas générique
            }
        }
        if (wNbSlash == 1) {
            wNewVal.append('\\'); //Dernier \ seul à corriger
        }
        return wNewVal.toString();

    }

    /**
     * Renvoi une ligne de log après avoir remplacé les ";" par
     * des espaces
     *
     * @param line
     * @return
     */
    public static String str2LogMsg(String line) {
        // ';' is the separator str2Log puts between entries, so it is replaced inside a message.
        return (line == null) ? "" : line.replace(';', ' ');
    }

    /**
     * Renvoi le log d'une ligne après suppression des chars <stlEndln>
     *
     * @param line
     * @param sb SB optionnel à renseigner auquel une nouvelle ligne est ajoutée,
     * peut être vide
     * @return
     */
    public static String str2Log(String line, StringBuilder sb) {
        if (line != null) {
            // CR and LF each become one space, so CRLF becomes two spaces.
            line = line.replaceAll("\r|\n", " ");
        }
        if (sb != null) {
            //Recherche si ya vraiment eu une ligne avant pour ajout end line
            int l = sb.length();
            // A ';' is added only after existing content that does not already end with one, so an
            // empty buffer gets no leading separator.
            if ((l != 0) && (sb.charAt(l - 1) != ';')) {
                sb.append(';'); //Add le ;
            }
            // StringBuilder appends a null line as the text null.
            sb.append(line);
            return sb.toString();
        } else {
            return line; //Funny behavior
        }
    }

    /**
     * Construit la chaine de log pour la CAction liée à une line et à une méthode,
     * préformatée pour insertion directe dans les logs (auto CR/LF)
     * @param method
     * @param line pour purge de CRLF, peut être null
     * @return log à insérer, une CAction peut le concaténer
     */
    public static String logActLine(String method, String line) {
        // The fresh empty builder means no ';' is prefixed. The result is the line with CR and LF
        // replaced, or the text null for a null line.
        StringBuilder sb = new StringBuilder();
        //La méthode n'est pas ajoutée : inutile si l'appel vient toujours d'une CAction
        return str2Log(line, sb);
    }
}
