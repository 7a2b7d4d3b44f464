/*
 * A block that keeps an ordered list of its FLD child fields and handles focus movement over them.
 * loadInitObject must run before the lookups: it runs the base loading, then collects the first
 * FLD child and each following brother into pFields. Indexes are zero-based for getFieldByIdx and
 * getFieldIdx and one-based for x3GetFieldIdx. Next and previous focus scan pFields forward or
 * backward from the current field and skip fields whose isX3FocusAllowed returns false.
 */
package taltalix.win.windows;

import java.util.ArrayList;

import org.w3c.dom.Element;

import taltalix.win.fields.CTermWinField;

public class CTermWinBlockList extends CTermWinBlock{

	//**************************************************************************************************** 	
	private ArrayList<CTermWinField> pFields = new ArrayList<CTermWinField>(5);
	
	//**************************************************************************************************** 
	public CTermWinBlockList(final CTermWindow aCreator,
			 				  final Element aElmt) throws Exception {
			
			super(aCreator,aElmt);
		
	}

	//**************************************************************************************************** 
	

	@Override
	   public boolean isBlockList()
	   {
	       return true;
	   }

	//**************************************************************************************************** 

	   
	   @Override
	   public void loadInitObject() throws Exception{
		   super.loadInitObject();
		   // The walk starts at the first FLD child and follows getNextBrother until null, casting
		   // each brother to CTermWinField, so every later sibling is added as a field.
		   CTermWinField wFld=(CTermWinField) getFirstChildByTag("FLD");
		   while (wFld!=null){
			   pFields.add(wFld);
			   wFld=(CTermWinField) wFld.getNextBrother();
		   }
	   }
	   
	   
	   //****************************************************************************************************

	   
	   public boolean hasField(){
		   // True once at least one field has been collected.
		   return (pFields.size()==0) ? false : true;
	   }
	   
	   public int getNbFields(){
		   return pFields.size();
	   }

	   
	   //****************************************************************************************************
	   //--- Access to the fields of the block

	   
	   public CTermWinField getFieldByIdx(final int     aIdx,
           									   final boolean   aFail) throws Exception{
				
           CTermWinField wResult=null;
           // Indexes outside 0 to size-1, such as -1 on an empty block, give null; with aFail an
           // error is also posted.
           if (aIdx>=0 && aIdx<pFields.size())
        	   wResult=pFields.get(aIdx);
           if ((wResult==null) && aFail)
					errPostMsg("Block Id="+ getXID() +	
			                    " - Field not found - Index="+ aIdx);
        return wResult;
		}

       //****************************************************************************************************

       public CTermWinField getFieldById(final String  aId,
                                          final boolean aFail) throws Exception{

           CTermWinField wResult=null;
           int wMax=pFields.size();
           // Ids are compared with getXD1 and equals, and the first match stops the loop, so among
           // duplicate ids only the earliest field is returned.
           for (int i=0;i<wMax && wResult==null;i++)
           {
        	   wResult=pFields.get(i);
        	   if (!wResult.getXD1().equals(aId)) 
        		   wResult=null;
           }
           if ((wResult==null)&&aFail)
				errPostMsg("Block Id="+ getXID() +
	                        " - Field not found - Id="+ aId);
           return wResult;
       }

	   
       //****************************************************************************************************

       public int getFieldIdx(final CTermWinField aField){

           if (aField==null) return -1;
           // lastIndexOf compares with equals; -1 means the field is not in this block.
           return pFields.lastIndexOf(aField);
           
       }

       //****************************************************************************************************

       public int x3GetFieldIdx(final CTermWinField aField){
           // Adds one for the X3 side: the field at index 0 gives 1, and a field not in the block
           // gives 0.
           return getFieldIdx(aField)+1;
       }

       //****************************************************************************************************

       public CTermWinField getFirstField(final boolean aFail) throws Exception{
           return getFieldByIdx(0, aFail);
       }

       //****************************************************************************************************

       public CTermWinField getLastField(final boolean aFail) throws Exception{
           // On an empty block this asks for index -1, which gives null, or an error when aFail is
           // set.
           return getFieldByIdx(pFields.size()-1, aFail);
       }

       //****************************************************************************************************

       
       @Override
       public CTermWinField getNextFocusField(final CTermWinField aCurrentField,
                                               final boolean        aDiszo){
           CTermWinField wResult=null;
           // A null current field starts the scan at index 0; a field not in this block gives -1,
           // and the method returns null.
           int wIdx =  (aCurrentField==null) ? 0 : getFieldIdx(aCurrentField);
           
           //****************************************************
           if (wIdx!=-1) {
               //****************************************************
               wIdx=(aCurrentField==null) ? 0 : wIdx+1;
               // The scan starts after the current field, so a current field at index 2 is
               // followed by checks of 3 up to the end.
               int wMax=pFields.size();
               
               // The scan stops at the first field where isX3FocusAllowed returns true, so later
               // fields are not called. There is no wrap to the start.
               for (int i=wIdx;i<wMax && wResult==null;i++)
               {
                   wResult = pFields.get(i);
                   if (! wResult.isX3FocusAllowed(aDiszo)) wResult=null;
               }
           }
           //****************************************************
           return wResult;
       }

       //****************************************************************************************************

       @Override
       public CTermWinField getPrevFocusField(final CTermWinField aCurrentField,
                                               final boolean        aDiszo){
    	   

           int wMax=pFields.size();
           CTermWinField wResult=null;
           // Mirrors getNextFocusField: a null current field starts at the last field (index 3 of
           // 4); otherwise the scan starts at the field before the current one and runs down to 0
           // without wrapping.
           int wIdx =  (aCurrentField==null) ? wMax-1 : getFieldIdx(aCurrentField);
           if (wIdx!=-1) {
               //****************************************************
               wIdx=(aCurrentField==null) ? wMax-1 : wIdx-1;
               for (int i=wIdx;i>=0 && wResult==null;i--)
               {
                   wResult = pFields.get(i);
                   if (! wResult.isX3FocusAllowed(aDiszo)) wResult=null;
               }
           }
           //****************************************************
           return wResult;

       }
	   
	   
	
}
