// Stand-in for the maker's communication library: the form of a value sent to X3.
package com.ixvodex.x3.comm.protocol;

/** SHOW: the value as the user edited it. */
public enum EFormatKind {
  SHOW
}
