// Stand-in for the maker's description cache client: the context of a cache request.
package com.ixvodex.x3web.cache;

/** Passed along with description requests; it carries nothing in this stand-in. */
public class CCacheContext {
}
