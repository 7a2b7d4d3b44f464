/*
 * Base behaviour for window blocks. A block draws only when visible, passes modified X3 data to
 * the generic GUI update, and stores the focus structure when the server puts focus on it. Focus
 * navigation returns null here, and CTermWinBlockList overrides it to walk its fields. The
 * constructor lowers the PLI value by one for list blocks.
 */
package taltalix.win.windows;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrc;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.protocol.CStructIst;

import org.w3c.dom.Element;

import taltalix.screens.CTermScrnMatrix;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinField;

public abstract class CTermWinBlock extends CTermWinObject{
	
	//****************************************************************************************************

	public CTermWinBlock(final CTermWindow aCreator,
						 final Element     aElmt) throws Exception{
	
		// isBlockList is dispatched to the subclass even while this constructor runs, so a
		// CTermWinBlockList has its PLI lowered here, for example from 5 to 4.
		super(aCreator, aElmt);
		   
		// if block is a list, shift its column index
		if (isBlockList())
		    setPLI(getPLI()-1);
		}

	//****************************************************************************************************

		@Override
	   public boolean isBlock()
	   {
	       return true;
	   }
	   
	   //****************************************************************************************************

	   public CTermWinField getNextFocusField(final CTermWinField aCurrentField,
	                                           final boolean        aDiszo)
	   {
	       // By default a block has no field to focus; a subclass that holds fields returns one.
	       return null;
	   }
	   
	   //****************************************************************************************************

	   public CTermWinField getPrevFocusField(final CTermWinField aCurrentField,
	                                           final boolean        aDiszo)
	   {
	       return null;
	   }
	   
	   //****************************************************************************************************

	   @Override
	   public void draw(CTermScrnMatrix                 aScreen) 
			   			throws Exception
	   {
	       if (isVisible()){
	            if (traceOn()) traceWrite("Redraw - Block ID="+ getXID() +" is Visible");
	            super.draw(aScreen);
	        }else{
	            //draw the next sibling instead
	            if (traceOn()) traceWrite("No redraw - Block ID="+ getXID() +" is hidden");
	            // A hidden block passes drawing to its next sibling, so a run of hidden blocks is
	            // skipped until a visible one draws; the last one draws nothing.
	            if (getNextSibling() != null) getNextSibling().draw(aScreen);
	        }
	   }
	   
	   //****************************************************************************************************

	   public void x3ReplyProcessData(final CAdapiDataSrc  aDataSrc) throws Exception 
	   {
	       // Only data sources with modifications reach x3ReplyDoGuiMod. The data is traced only
	       // when a server value changed and tracing is on.
	       if (aDataSrc.hasModifications()) {
	            if (aDataSrc.hasServerValueModification() && traceOn()) 
	            	traceWrite("Data="+ aDataSrc.toStringDescr());
	            super.x3ReplyDoGuiMod(aDataSrc);
	        }
	   }

	   /**
	    * Hook called once data processing ends; it does nothing in the base block.
	    */
	   public void x3ReplyProcessDataEnd() throws Exception {}
	   
	   
	   //****************************************************************************************************

		   public CTermWinObject x3ReplyProcessFocus(final CStructIst aIst,
		           									   final CAdapiEntity aAdapiEnt) throws Exception {
			   // The focus structure is stored before this block is returned as the focused
			   // object.
			   super.x3SetStructIst(aIst);
			   //-----------------------------------------
			   if (traceOn()) traceWrite("Focus on - Block="+ getXID());
			   return this;
		   }

	   
}
