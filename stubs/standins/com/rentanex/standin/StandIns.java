package com.rentanex.standin;

/**
 * Stand-ins' shared facts: the box that the box stand-in plays and the cloud server stand-in
 * knows, a second box only the server knows, and the user the server stand-in starts with. Everything runs on this machine.
 */
public class StandIns {
	public static final String HOST = "127.0.0.1";
	/** the box answers UDP and its LAN HTTP on this port number (UDP and TCP) */
	public static final int BOX_PORT = 5918;
	public static final String BOX_ID = "A0B1C2D3E4F5";
	public static final String BOX_PASSWORD = "123456";
	public static final String BOX_NAME = "Home";
	/** the box's leak self-test settings (LEAKCHECK, LEAKCHECKDATE) as both stand-ins start them */
	public static final String LEAK_CHECK = "true";
	public static final String LEAK_CHECK_DATE = "1,8,30";
	/** a second box that the cloud server stand-in knows, for a user to add by hand (no box stand-in plays it) */
	public static final String BOX2_ID = "A0B1C2D3E500";
	public static final String BOX2_PASSWORD = "246810";
	/** the id the server gives that user, the first it makes */
	public static final String USER_ID = "10001";
	public static final String USER_PHONE = "13800000000";
	public static final String USER_PASSWORD = "abc123";
}
