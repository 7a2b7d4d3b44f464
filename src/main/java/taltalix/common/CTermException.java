/*
 * Checked exception carrying an optional CTermObject and the exceptions that caused it, kept in a
 * list of its own rather than as the standard cause. All constructors funnel into the
 * three-argument form, which stores the message in Exception and adds a non-null inner exception
 * to the list. getExceptionStack reports the stack of the last listed exception, or of this
 * exception when none was given.
 */
package taltalix.common;

import com.ixvodex.util.CXStringUtils;

import java.util.ArrayList;

public class CTermException extends Exception {
	
	private static final long serialVersionUID = 1641369973477909661L;

	/**
	 * Stays null until a non-null exception is added, so getExceptionList can return null.
	 */
	private ArrayList<Exception>	pExceptionList	= null;
	private CTermObject 			pTermObject		= null;

	public	CTermException() {
		// The null object and an empty, not null, message.
		this(null, "");
		}
	
	public	CTermException(String aMsg) {
		this(null, aMsg, null);
		}
	
	public	CTermException(String aMsg, Exception e) {
		this(null, aMsg, e);
		}
	
	public	CTermException(CTermObject aObject, String aMsg) {
		this(aObject, aMsg, null);
		}
	
	public	CTermException(CTermObject aObject, String aMsg, Exception e) {
		super(aMsg);
		pTermObject = aObject;
		addException(e);
		}

	@Override
	public	String	getMessage() {
		StringBuilder	wResult	= new StringBuilder();
		
		if	( pExceptionList != null ) {
			wResult.append(super.getMessage());
			}
		else {
			wResult.append(super.getMessage());
			}
		
		return wResult.toString();
		}
	
	public	String	getExceptionStack() {

		StringBuilder	wResult	= new StringBuilder();
		
		if	( pExceptionList != null ) {
			// The last element is the most recently added exception.
			wResult.append(CXStringUtils.getExceptionStack(pExceptionList.get(pExceptionList.size()-1)) );
			}
		else {
			wResult.append(CXStringUtils.getExceptionStack(this) );
			}
		
		return wResult.toString();
		} 
	
	public CTermObject getTermObject() {
		return pTermObject;
		}
	
	public	ArrayList<Exception>	getExceptionList() {
		return pExceptionList;
		}
	
	private void addException(Exception aExcep) {
		if	( aExcep != null ) {
			if  ( pExceptionList == null ) {
				pExceptionList = new ArrayList<>();
				}
			pExceptionList.add(aExcep);
			}
		}
	
	/**
	 * Prefixes the session id of the object, e.g. id "42" and message "Timeout" give "[Sess=42]
	 * Timeout"; a null object leaves the message unchanged.
	 */
	protected	static String buildMessage(CTermObject aObject, String aMsg) {
		if	( aObject == null) {
			return aMsg; 
			}
		
		return "[Sess=" + aObject.getSessionId() + "] " + aMsg;
		}
	
	}
