package taltalix.server;

/** Exception that generate a reconnection at the client level */
public class CTermSrvExcepRecnx extends Exception {
    
    //-----------------------------------------------------------------
    // CONSTANTS
    //-----------------------------------------------------------------
    private static final long serialVersionUID = -6426553531060673002L;
	
	/**
	 * Thrown to make the client reconnect; the message is kept as the exception text.
	 */
	public CTermSrvExcepRecnx(String aMsg) {
		super( aMsg );

	}
}
