// Stand-in for the maker's communication library: told of the errors of a connection.
package com.ixvodex.x3.comm.protocol;

/** Receives the errors of a connection; true when it handled the error. */
public interface IExceptionListner {
  boolean listenException(Throwable aThrowable);
}
