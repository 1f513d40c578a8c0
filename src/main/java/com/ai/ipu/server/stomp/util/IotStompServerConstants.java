/*
 * Holds shared constants: an auth-failure message key and the CR, LF, NUL and colon byte values
 * used in STOMP frame syntax.
 */
package com.ai.ipu.server.stomp.util;

public class IotStompServerConstants {

	public static final String STOMP_SERVER_AUTH_FAILED = "STOMP_SERVER_AUTH_FAILED";
	
	public final static byte       CR  = 13;
    public final static byte       LF  = 10;
    public final static byte       NUL = 0;
    public final static byte       COLON = ':';
	
}
