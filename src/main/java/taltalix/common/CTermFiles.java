package taltalix.common;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.x3web.bus.EWebAppId;

import java.io.File;

/**
 * Classe de gestion des fichiers du server term, plus particulièrement
 * de la gestion de leur localisation.
 * 
 */
public class CTermFiles {
  
  //Répertoire local des fichiers
  private static final String DIR_LOCAL_FILES = "files";
  
  //Chemins des dossiers utilisés 
  private static final String SUBDIR_INSTAL_TOOLS = "INSTAL_TOOLS";    //Local=files
  /**
   * INSTAL_TOOLS and INSTAL_DATA are read only by newLocalFiles, as children of the local root
   * directory.
   */
  private static final String SUBDIR_INSTAL_DATA = "INSTAL_DATA";      //Local=files
  private static final String SUBDIR_TOOLS = "TOOLS";
  /**
   * The application directory name under TOOLS comes from EWebAppId.TERMSERVER, so changing it
   * there moves every VT, WINDOWS and MISC lookup.
   */
  private static final String SUBDIR_FILES = EWebAppId.TERMSERVER.getTOOLSSubDirName();
  private static final String SUBDIR_FILES_WIN = "WINDOWS";
  private static final String SUBDIR_FILES_VT = "VT";
  private static final String SUBDIR_FILES_MISC = "MISC";
  /**
   * Starts with a separator and holds two levels, SERVERSLOGS then TALTALIX, placed under the
   * data directory rather than under TOOLS.
   */
  private static final String SUBDIR_LOG =File.separator+"SERVERSLOGS"+File.separator+"TALTALIX";
  
  //Répertoires parent du point appli 
  CXFileDir pInstalToolsDir   = null;
  CXFileDir pInstallDataDir   = null;

  //Répertoires du point appli
  CXFileDir pToolsDir         = null;
  CXFileDir pDirX3Term        = null;
  
  //Log du point appli 
  private CXFileDir pLogDir   = null;

  //Ressources du point appli (VT) 
  private CXFileDir pVTDir    = null;
  /**
   * The custom directories may be null, as newLocalFiles passes them; lookups then go straight to
   * the default directories.
   */
  private CXFileDir pVTCustomDir = null;
  
  //Ressources du point appli (WIN) 
  private CXFileDir pWINDir    = null;
  private CXFileDir pWINCustomDir = null;

  /*
   * Constructeur : vérifie l'existence de l'arborescence attendue
   */
  public CTermFiles(CXFileDir aInstalToolsDir, CXFileDir aInstallDataDir,
                    CXFileDir aVTCustomDir, CXFileDir aWINCustomDir  ) throws Exception {

    String wPath = null;
    pInstalToolsDir   = aInstalToolsDir;
    pInstallDataDir   = aInstallDataDir;
    pVTCustomDir      = aVTCustomDir;
    pWINCustomDir     = aWINCustomDir;

    // The checks run in a fixed order: tools root, data root, TOOLS, application directory, log,
    // VT, WINDOWS. The first missing directory stops the chain, and its absolute path is kept for
    // the error.
    if (pInstalToolsDir.exists()) {
      //-----------------------------------------------------------------------
      //Répertoire parent contenant TOOLS et WEBAPP
      if (pInstallDataDir.exists()) {
        //-----------------------------------------------------------------------
        //Répertoire TOOLS
        pToolsDir = new CXFileDir(pInstalToolsDir, SUBDIR_TOOLS);
        if (pToolsDir.exists()) {
          //-----------------------------------------------------------------------
          //Répertoire de l'apptomcat
          pDirX3Term = new CXFileDir(pToolsDir, SUBDIR_FILES);
          if (pDirX3Term.exists()) {

            //-----------------------------------------------------------------------
            //Répertoire LOG
            pLogDir = new CXFileDir(pInstallDataDir, SUBDIR_LOG);
            if (pLogDir.exists()) {

              //-----------------------------------------------------------------------
              //Répertoire des fichiers VT
              pVTDir = new CXFileDir(pDirX3Term, SUBDIR_FILES_VT);
              if (pVTDir.exists()) {

                //-----------------------------------------------------------------------
                //Répertoire des fichiers Window
                pWINDir = new CXFileDir(pDirX3Term, SUBDIR_FILES_WIN);
                if (!pWINDir.exists()) {
                  wPath = pWINDir.getAbsolutePath();
                }
              } else {
                wPath = pVTDir.getAbsolutePath();
              }
            } else {
              wPath = pLogDir.getAbsolutePath();
            }
          } else {
            wPath = pDirX3Term.getAbsolutePath();
          }
        } else {
          wPath = pToolsDir.getAbsolutePath();
        }
      } else {
        wPath = pInstallDataDir.getAbsolutePath();
      }
    } else {
      wPath = pInstalToolsDir.getAbsolutePath();
    }
    // errPostMsgStatic always throws CTermException, so a built instance had every checked
    // directory present at construction. The custom directories and MISC are never checked.
    if (wPath != null) {
      //Afficher l'erreur et lever une exception
      CTermObject.errPostMsgStatic("Directory not found [" + wPath + "]");
    }
  }
  
  /**
   * Récupération du répertoire TOOLS de l'installation (hors fichiers x3web)
   * @return Répertoire d'installation des TOOLS
   */
  public CXFileDir getX3WebToolsDir() {
    return pInstalToolsDir;
  }
  
  /**
   * Récupération du répertoire DATA de l'installation
   * @return Répertoire d'installation des DATA
   */
  public CXFileDir getX3WebDataDir() {
    return pInstallDataDir;
  }
  
  /**
   * Récupération du répertoire de l'application (hors fichiers x3web)
   * @return Répertoire de l'application dans les TOOLS
   */
  public CXFileDir getX3TermDir() {
    return pDirX3Term;
  }
  
  /**
   * Récupération du répertoire MISC de l'installation, scope FILES dans l'appli.
   * @return Répertoire MISC de l'application
   */
  public CXFileDir getMiscConfigDir() {
    // A new object is built on each call. MISC is not part of the constructor's checks, so it may
    // be absent.
    return new CXFileDir(getX3TermDir(), SUBDIR_FILES_MISC);
  }

  /**
   * Récupération du répertoire LOG
   * @return
   */
  public CXFileDir getLogDir() {
    return pLogDir;
  }  
  
  /**
   * Récupération du fichier aPath local s'il existe ou à défaut
   * du répertoire d'origine.
   * @param aPath
   * @return
   */
  private CXFileUtf8 getFileVTDirFile(String aPath) {
    //Tenter le répertoire custom
    if (pVTCustomDir != null) {
      // The custom file is used only if it exists. Otherwise the default path is returned even
      // when that file is missing too, so callers must test existence themselves.
      CXFileUtf8 wFile = new CXFileUtf8(pVTCustomDir, aPath);
      if (wFile.exists()) {
        return wFile;
      }
    }
    //Répertoire par défaut comme secours
    return new CXFileUtf8(pVTDir, aPath);
  }

  /**
   * Fichier de la liste des terminaux VT
   * @return
   */
  public CXFileUtf8 getFileVTTermList() {
    return getFileVTDirFile("VT_LIST.txt");
  }

  /**
   * Fichier des correspondances de caractères VT
   * @return
   */
  public CXFileUtf8 getFileVTCharMapping() {
    return getFileVTDirFile("VT_MAPPINGS.json");
  }

  /**
   * Fichier de la liste des terminaux VT ajouté pour la personnalisation
   * @return
   */
  public CXFileUtf8 getFileVTTermListCustom() {
    return getFileVTDirFile("VT_LIST_CUSTOM.txt");
  }

  /**
   * Fichier événement VT
   * @param aVT Code du VT (ex: TRG9, X11,...)
   * @return
   */
  public CXFileUtf8 getFileVTEvents(String aVT) {
    // aVT is used as given, so "TRG9" gives TRG9.evt with no case change.
    return getFileVTDirFile(aVT+".evt");
  }

  /**
   * Fichier config VT
   * @param aVT Code du VT (ex: TRG9, X11,...)
   * @return
   */
  public CXFileUtf8 getFileVTConfig(String aVT) {
    return getFileVTDirFile(aVT+".cfg");
  }

  /*
   * Fichier du referentiel des langues 
   */
  public CXFileUtf8 getFileLangs() {
    return new CXFileUtf8(getMiscConfigDir(), "LANGS.xml");
  }

  /*
   * Fichier du referentiel des preferences 
   */
  public CXFileUtf8 getFileInternatSettings() {
    return new CXFileUtf8(getMiscConfigDir(), "INTLSETTINGS.xml");
  }
  
  /**
   * Fichier d'une fenêtre
   * @param aWindowCode Code de la fenêtre
   * @return
   */
  public CXFileUtf8 getFileWindow(String aWindowCode) {
      
    // The code is upper-cased for both directories: "abc" looks up ABC.xml. A null code throws
    // NullPointerException.
    String wPath = aWindowCode.toUpperCase()+".xml";  //Tentative custom personalise 
    if (pWINCustomDir != null) {
      CXFileUtf8 wFile = new CXFileUtf8(pWINCustomDir, wPath);
      if (wFile.exists()) {
        return wFile;
      }
    }

    //Répertoire par défaut comme secours
    return new CXFileUtf8(pWINDir, wPath);
  }

  /**
   * @return fullpath du fichier de trace
   */
  public String getFileTrace() {
    final String wPath = "TERM_LOG.txt";
    CXFileUtf8 wFile = new CXFileUtf8(getLogDir(), wPath);
    // Only the path is built. TERM_LOG.txt need not exist yet.
    return wFile.getAbsolutePath();
  }
  

  
  /**
   * Création de la structure des fichiers avec une arborescence par défaut en local.
   * @return
   */
  public static CTermFiles newLocalFiles() throws Exception {
    // The root is <working directory>/files. For example, a process started in /srv/app reads
    // /srv/app/files.
    String wPath = System.getProperty("user.dir") + File.separator + DIR_LOCAL_FILES;
    return newLocalFiles(wPath);
  }

  /**
   * Création de la structure des fichiers à partir du répertoire racine de l'arborescence.
   * @param aRootDirPath
   * @return
   * @throws Exception
   */
  public static CTermFiles newLocalFiles(String aRootDirPath) throws Exception {
    
    CTermFiles wResult = null;
    String wPath = null;
    
    //Vérifier la présence du répertoire files
    CXFileDir wRootDir = new CXFileDir(aRootDirPath);
    // Only the root is tested here. INSTAL_TOOLS, INSTAL_DATA and their subdirectories are checked
    // by the constructor, which throws on the first missing one.
    if (wRootDir.exists()) {
      
      //Chemin du dossier parent
      CXFileDir wToolsPath = new CXFileDir(aRootDirPath, SUBDIR_INSTAL_TOOLS);  //Répertoire des TOOLS + WEBAPPS
      //Chemin du dossier parent
      CXFileDir wDataPath = new CXFileDir(aRootDirPath, SUBDIR_INSTAL_DATA);    //Répertoire des DATAS
      
      //Retourner la structure de fichiers
      wResult =new CTermFiles(wToolsPath, wDataPath, null, null);
      
    } else {
      wPath = aRootDirPath;
    }
    
    if (wPath != null) {
      //Afficher l'erreur et lever une exception
      CTermObject.errPostMsgStatic("Directory not found [" + wPath + "]");
    }
    // Reached only with a built instance, because the error branch always throws, so null is never
    // returned.
    return wResult;
  }

  /**
   * Récupération de la structure de fichiers de la webapp.
   * @param aConfig
   * @return
   * @throws Exception
   */
	public static CTermFiles newWebAppFiles(CTermConfig aConfig) throws Exception {
    // The custom VT and WINDOWS directories come from the configuration's custom data area, under
    // the same subdirectory names as the defaults.
    return new CTermFiles(aConfig.getInstallToolDir(),
                          aConfig.getInstallDataDir(),
                          aConfig.getInstallDataCustom(SUBDIR_FILES_VT),
                          aConfig.getInstallDataCustom(SUBDIR_FILES_WIN));
  }
}
