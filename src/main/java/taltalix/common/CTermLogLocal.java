package taltalix.common;

import com.ixvodex.util.CFormatedLog;

/**
 * Surcharge du trace log en local permettant un stockage des logs 
 * dans un répertoire spécifique.
 */
public class CTermLogLocal extends CFormatedLog {
  public CTermLogLocal(CTermFiles aFiles) {
    // Log files go to the log directory whose existence CTermFiles checked.
    super("LOCAL", aFiles.getLogDir().getAbsolutePath());
  }
}
