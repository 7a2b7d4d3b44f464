/*
 * Applies a successful X3 reply to the terminal's window manager. doReplyOk runs the base handling
 * first. It then reduces the pushed and popped windows to at most one close and one open per
 * window id, and walks the stacked windows' data with a traverser that remembers the current
 * window, screen, block and row. After that it moves the focus and updates the modified buttons,
 * and then checks the remaining reply and client flags. Each traverser keeps the first exception
 * thrown inside the walk, and the caller rethrows it with checkException once the walk returns.
 */
package taltalix.x3;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiButtonsGroup;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrc;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrcLine;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntityTyp;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiScreen;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStackedWindow;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStackedWindows;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CX3Reply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiClient;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import taltalix.win.fields.CTermWinGrid;
import taltalix.win.windows.CTermWinBlock;
import taltalix.win.windows.CTermWinBlockX3List;
import taltalix.win.windows.CTermWinBlockX3Tab;
import taltalix.win.windows.CTermWinDom;
import taltalix.win.windows.CTermWinScreen;
import taltalix.win.windows.CTermWindowX3;

public class CTermX3ReplySupervisor extends CTermX3ReplyIxvodex {
	/**
	 * Tallies how often one reply closes and opens the same window id. It keeps the window object
	 * from the list where the id was first seen, and doWindowPushPop later cuts both counts down
	 * to 0 or 1 before acting.
	 */
	private class CTermWinPushPosCpt {
		public CAdapiStackedWindow window = null;
		public int nbClose = 0;
		public int nbOpen = 0;

		public CTermWinPushPosCpt(CAdapiStackedWindow aWin) {
			window = aWin;
		}

		public void addClose() {
			nbClose += 1;
		}

		public void addOpen() {
			nbOpen += 1;
		}

		public String getId() {
			return window.getId();
		}

		public void removeClose() {
			nbClose -= 1;
		}

		public void removeOpen() {
			nbOpen -= 1;
		}
	}

	/**
	 * Hands each modified button group to the window on top of the window manager's stack, or only
	 * traces when there is none. It always returns false, so every group is visited.
	 */
	class CX3ReplyButtonsProcessor extends CTermX3ReplyTraverser {
		@Override
		public boolean process(Object aValue) throws Exception {
			CAdapiButtonsGroup wGroup = (CAdapiButtonsGroup) aValue;

			if (wGroup.isModified()) {
				CTermWindowX3 wCurWindow = getWindowMgr().x3WindowPeek();

				if (wCurWindow != null)
					wCurWindow.x3ReplyProcessButtons(wGroup);
				else if (traceOn())
					traceWrite("No current X3 window");
			}
			return false;
		}
	}

	/**
	 * Walks window, screen, block, row and field entities in traversal order. The current object
	 * at each level is kept between calls, so a field is applied to whatever block and row came
	 * before it.
	 */
	class CX3ReplyDataProcessor extends CTermX3ReplyTraverser {
		/**
		 * Changing one level ends the data of the old object at that level and at every level
		 * below it, innermost first, through the setCurrent* methods.
		 */
		private CTermWinBlock pCurBlock = null;
		private CTermWinGrid.CTermWinGridRow pCurRow = null;
		private CTermWinScreen pCurScreen = null;
		private CTermWindowX3 pCurWindow = null;

		public CX3ReplyDataProcessor() {
			super();
		}

		@Override
		public boolean process(Object aValue) throws Exception {
			assertNotNull(aValue);

			CAdapiEntity wEntity = (CAdapiEntity) aValue;
			CAdapiEntityTyp wType = wEntity.getEntityTyp();

			if (wType == CAdapiEntityTyp.WINDOW) {
				// setCurrentWindow ends the previous window's block, screen and window data before
				// the new window becomes current.
				setCurrentWindow(getWindowMgr().x3WindowPeek(wEntity, true));
				pCurWindow.x3ReplyProcessData((CAdapiStackedWindow) aValue);
			} else if ((wType == CAdapiEntityTyp.SCREEN)) {
				setCurrentScreen(pCurWindow.getScreen(wEntity));
				// A screen the window doesn't return is only traced, and pCurScreen stays null, so
				// the blocks under it are skipped by the check below.
				if (pCurScreen == null) {
					if (traceOn())
						traceWrite("Screen not processed - ID=" + wEntity.getId());
				} else
					pCurScreen.x3ReplyProcessData((CAdapiScreen) aValue);
			} else if ((wType == CAdapiEntityTyp.BLOC)) {
				if (pCurScreen != null) {
					setCurrentBlock(pCurScreen.getBlock(wEntity, true));
					pCurBlock.x3ReplyProcessData((CAdapiDataSrc) aValue);
				}
			} else if ((wType == CAdapiEntityTyp.ROW)) {
				// Rows only count in table blocks; the row returned here becomes the target of the
				// FIELD entities that follow it.
				if ((pCurBlock != null) && ((pCurBlock.isBlockTable())))
					pCurRow = ((CTermWinBlockX3Tab) pCurBlock).x3ReplyProcessRow((CAdapiDataSrcLine) aValue);
			} else if ((wType == CAdapiEntityTyp.FIELD)) {
				// In a table block a field goes to the current row, which is null if no row has
				// come since the block changed. List blocks take fields directly, and any other
				// kind of block ignores them.
				if (pCurBlock != null) {
					if (pCurBlock.isBlockTable()) {
						((CTermWinBlockX3Tab) pCurBlock).x3ReplyProcessField(pCurRow, (CAdapiVariable) aValue);
					} else if (pCurBlock.isBlockList()) {
						((CTermWinBlockX3List) pCurBlock).x3ReplyProcessField((CAdapiVariable) aValue);
					}
				}
			} else {
				errPost("unknow Adapi entity type");
			}
			return false;
		}

		/**
		 * The row belongs to the old block, so it is cleared with it.
		 */
		public void setCurrentBlock(CTermWinBlock aBlock) throws Exception {
			if (pCurBlock != null)
				pCurBlock.x3ReplyProcessDataEnd();
			pCurBlock = aBlock;
			pCurRow = null;
		}

		/**
		 * Ends the block before the screen, so inner data is always closed before its container.
		 */
		public void setCurrentScreen(CTermWinScreen aScreen) throws Exception {
			setCurrentBlock(null);
			if (pCurScreen != null)
				pCurScreen.x3ReplyProcessDataEnd();
			pCurScreen = aScreen;
		}

		/**
		 * Passing null ends the data at every level; doWindowData does this once the walk is over.
		 */
		public void setCurrentWindow(CTermWindowX3 aWin) throws Exception {
			setCurrentScreen(null);
			if (pCurWindow != null)
				pCurWindow.x3ReplyProcessDataEnd();
			pCurWindow = aWin;
		}
	}

	public CTermX3ReplySupervisor(CTermX3Manager aFather, CAdapiClient aCli, ITracer aTracer, int aOrderId) {
		// Wraps the client in a new CX3Reply for the given order id and hands it to the other
		// constructor.
		this(aFather, new CX3Reply(aTracer, aCli, aOrderId, 1));
	}

	public CTermX3ReplySupervisor(CTermX3Manager aFather, CX3Reply aReply) {
		super(aFather, aReply);
	}

	public void doAdapiErrorMess() throws Exception {
		if (traceOn())
			traceBeginStep("doAdapiErrorMess");

		// $$ A FAIRE !!!!!!!!!!!!!!!!

		if (traceOn())
			traceEndStep();
	}

	public void doButtonsModify() throws Exception {
		if (traceOn())
			traceBeginStep("doButtonsModify");

		CX3ReplyButtonsProcessor wProcessor = new CX3ReplyButtonsProcessor();

		getX3Reply().getModifiedButtons().traverseChilds(wProcessor);
		// traverseChilds hands the traverser a boolean callback, so any exception from process
		// only surfaces here.
		wProcessor.checkException();
		if (traceOn())
			traceEndStep();
	}

	public void doFileOpen() throws Exception {
		if (traceOn())
			traceBeginStep("doOpenFile");

		// $$ A FAIRE !!!!!!!!!!!!!!!!

		if (traceOn())
			traceEndStep();
	}

	public void doHelpOpen() throws Exception {
		if (traceOn())
			traceBeginStep("doOpenHelp");

		// $$ A FAIRE !!!!!!!!!!!!!!!!

		if (traceOn())
			traceEndStep();
	}

	public void doMenusModify() throws Exception {
		if (traceOn())
			traceBeginStep("doModifyMenus");

		// $$ A FAIRE !!!!!!!!!!!!!!!!

		if (traceOn())
			traceEndStep();
	}

	@Override
	public void doReplyOk() throws Exception {
		if (traceOn())
			traceBeginStep("doReplyOk - Supervisor");
		super.doReplyOk();

		CX3Reply wX3Reply = getX3Reply();
		IAdapiClient wAdapiCli = getX3Reply().getAdapiClient();

		// Window opens and closes run before the data walk, so doWindowData, which peeks the
		// window manager, sees the window stack as this reply leaves it.
		if ((wX3Reply.hasPopedWindow()) || (wX3Reply.hasPushedWindow()))
			doWindowPushPop();
		doWindowData();
		if (wX3Reply.hasTargetIst())
			doSetFocus();
		if (wX3Reply.hasModifiedButtons())
			doButtonsModify();
		if (wX3Reply.hasAskOpenSession())
			doSessionOpen();
		if (wX3Reply.hasAskOpenHelp())
			doHelpOpen();
		if (wX3Reply.hasReport())
			doReportJobs();
		if (wX3Reply.hasAskOpenFile())
			doFileOpen();
		if (wX3Reply.hasAskUiAction())
			doUiAction();

		// These last three checks read flags on the client, not on the reply.
		if (wAdapiCli.hasModifiedStatusBar())
			doStatusBarModify();
		if (wAdapiCli.hasModifiedMenus())
			doMenusModify();
		if (wAdapiCli.hasLogicalErrorMess()) {
			doAdapiErrorMess();
		}
		if (traceOn())
			traceEndStep();
	}

	public void doReportJobs() throws Exception {
		if (traceOn())
			traceBeginStep("doReportJobs");

		// $$ A FAIRE !!!!!!!!!!!!!!!!

		if (traceOn())
			traceEndStep();
	}

	public void doSessionOpen() throws Exception {
		if (traceOn())
			traceBeginStep("doOpenSession");

		// $$ A FAIRE !!!!!!!!!!!!!!!!

		if (traceOn())
			traceEndStep();
	}

	public void doSetFocus() throws Exception {
		if (traceOn())
			traceBeginStep("doSetFocus");

		CStructIst wStruct = getX3Reply().getTargetIst();
		assertNotNull(wStruct);
		traceWrite("Object Id=" + wStruct.getAlphanumCodage());
		// Focus goes through the window manager with both the target IST and the target entity of
		// the reply.
		getWindowMgr().x3ReplyProcessFocus(wStruct, getX3Reply().getTargetEntity());

		if (traceOn())
			traceEndStep();
	}

	public void doStatusBarModify() throws Exception {
		if (traceOn())
			traceBeginStep("doModifyStatusBar");

		// $$ A FAIRE !!!!!!!!!!!!!!!!

		if (traceOn())
			traceEndStep();
	}

	public void doUiAction() throws Exception {
		if (traceOn())
			traceBeginStep("doUiAction");

		// $$ A FAIRE !!!!!!!!!!!!!!!!

		if (traceOn())
			traceEndStep();
	}

	/**
	 * Adds one open or one close to the id's entry for each window in the list, and creates the
	 * entry the first time an id is seen. A null aListId starts a new map, and a null list adds
	 * nothing. For example, popped [A, A] followed by pushed [A] gives A two closes and one open.
	 */
	public HashMap<String, CTermWinPushPosCpt> doWindowCount(CAdapiStackedWindows aWinLst, boolean aOpen,
			HashMap<String, CTermWinPushPosCpt> aListId) {
		HashMap<String, CTermWinPushPosCpt> wResult = ((aListId == null) ? new HashMap<String, CTermWinPushPosCpt>()
				: aListId);

		if (aWinLst != null) {
			int wMax = aWinLst.size();

			for (int i = 0; i < wMax; i++) {
				CAdapiStackedWindow wWin = (CAdapiStackedWindow) aWinLst.get(i);
				String wId = wWin.getId();
				CTermWinPushPosCpt wCpt = wResult.get(wId);

				if (wCpt == null) {
					wCpt = new CTermWinPushPosCpt(wWin);
					wResult.put(wId, wCpt);
				}
				if (aOpen)
					wCpt.addOpen();
				else
					wCpt.addClose();
			}
		}
		return wResult;
	}

	public void doWindowData() throws Exception {
		if (traceOn())
			traceBeginStep("doWindowData");

		CAdapiStackedWindows wWinLst = getX3Reply().getStackedWindows();

		CX3ReplyDataProcessor wDataProcessor = new CX3ReplyDataProcessor();
		// If process threw, checkException rethrows before the final flush, so the last objects
		// are then not ended.
		wWinLst.traverseAll(wDataProcessor);
		wDataProcessor.checkException();
		// No later entity would end the last window, screen and block, so they are ended here.
		wDataProcessor.setCurrentWindow(null);

		if (traceOn())
			traceEndStep();
	}

	public void doWindowPop(CAdapiStackedWindow aWin) throws Exception {
		String wWinId = aWin.getId();

		if (traceOn())
			traceBeginStep("doWindowPop - Id=" + wWinId);

		getWindowMgr().x3ReplyProcessClose(aWin.getId());

		if (traceOn())
			traceEndStep();
	}

	public void doWindowPush(CAdapiStackedWindow aWin) throws Exception {
		String wTermWinId = aWin.getId();
		long wTimeStampMilliSec = aWin.getTimeStampMilliSec();
		String wX3Lang = getX3CliContext().getX3Language();

		if (traceOn())
			traceBeginStep("doWindowPush - Id=" + wTermWinId + " TimeStampMilliSec=" + wTimeStampMilliSec + " Lang="
					+ wX3Lang);

		CTermWinDom wDom = null;

		// The _CHOOSE and _SELBOX windows are built from a local DOM for the current language; any
		// other id is loaded through the manager by id and window timestamp.
		if (wTermWinId.equals("_CHOOSE") || wTermWinId.equals("_SELBOX")) {
			wDom = CTermWinDom.getTermWinLocalDom(getCtx(), wTermWinId, wX3Lang);
		} else {
			wDom = CTermWinDom.getWinX3Dom(getX3Manager().getTermWinDom(wTermWinId, wTimeStampMilliSec).getDom(),
					wTermWinId, wX3Lang);
		}
		getWindowMgr().x3ReplyProcessOpen(wDom);
		if (traceOn())
			traceEndStep();
	}

	public void doWindowPushPop() throws Exception {
		if (traceOn())
			traceBeginStep("doWindowPushPop");

		// Popped windows are counted first, so the window object kept for an id comes from the
		// popped list when it appears there.
		HashMap<String, CTermWinPushPosCpt> wListCpt = doWindowCount(getX3Reply().getPopedWindows(), false, null);

		doWindowCount(getX3Reply().getPushedWindows(), true, wListCpt);
		Iterator<Map.Entry<String, CTermWinPushPosCpt>> wIt = wListCpt.entrySet().iterator();
		while (wIt.hasNext()) {
			Map.Entry<String, CTermWinPushPosCpt> wEnt = wIt.next();
			CTermWinPushPosCpt wCpt = wEnt.getValue();

			if (traceOn())
				traceWrite("Before - Window[" + wCpt.getId() + "] - NbClose=" + wCpt.nbClose + " - NbOpen="
						+ wCpt.nbOpen);
			// More closes than opens gives a single close, and more opens than closes gives a
			// single open. For example, close 1 and open 2 becomes open 1, close 0, so there is
			// only a push.
			if (wCpt.nbClose > wCpt.nbOpen) {
				wCpt.nbOpen = 0;
				wCpt.nbClose = 1;
			} else if (wCpt.nbClose < wCpt.nbOpen) {
				wCpt.nbOpen = 1;
				wCpt.nbClose = 0;
			} else if (wCpt.nbClose != 0) {
				if (("_CHOOSE".equals(wCpt.getId())) || ("_SELBOX".equals(wCpt.getId()))) {
					if (getWindowMgr().windowGet(wCpt.getId(), false) != null) {
						if (traceOn())
							traceWrite("NbOpen=NbClose -> Window[" + wCpt.getId()
									+ "] exists -> Close existing and open a new one");
						wCpt.nbOpen = 1;
						wCpt.nbClose = 1;
					} else {
						if (traceOn())
							traceWrite("NbOpen=NbClose -> Window[" + wCpt.getId() + "] not exists -> Ignore open and close");
						wCpt.nbOpen = 0;
						wCpt.nbClose = 0;
					}
				} else {
					wCpt.nbOpen = 0;
					wCpt.nbClose = 0;
					if (traceOn())
						traceWrite("NbOpen=NbClose -> Ignore open and close");
				}
			}
			if (traceOn())
				traceWrite("After - Window[" + wCpt.getId() + "] - Close=" + (wCpt.nbClose != 0) + " - Open="
						+ (wCpt.nbOpen != 0));
			// The pop comes before the push, so with both set the existing window is closed before
			// its new one is opened.
			if (wCpt.nbClose != 0)
				doWindowPop(wCpt.window);
			if (wCpt.nbOpen != 0)
				doWindowPush(wCpt.window);
		}

		if (traceOn())
			traceEndStep();
	}

	public CX3Reply getX3Reply() {
		// Narrows the base class's reply to the X3 reply type that this supervisor is always built
		// with.
		return (CX3Reply) getIxvodexReply();
	}
}
