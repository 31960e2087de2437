package com.rentevo.lib.security;

import com.rentevo.lib.profile.GvProfileData;

/**
 * The lib's hidden values. They stay hidden here: GvSecurity unmasks them at run time.
 */
public class GvSecureStatic {

	public static final char[] mnc = {};
	public static final char[] mdx = {};
	public static final char[] ddx = {};
	public static final char[] message = {};

	/**
	 * This is the same array object as GvProfileData.rManage, not a copy, so a change to either
	 * shows in both.
	 */
	public static final char[][] rManage = GvProfileData.rManage;

	public static final char[][] regData = { {}, {}, {}, {} };

	public static final char[][] loadstar = { {}, {}, {}, {}, {} };
	public static final char[][] data = { {}, {}, {}, {}, {} };
}
