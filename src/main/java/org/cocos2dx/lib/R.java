package org.cocos2dx.lib;

public final class R {
	public static final class string {
		public static final int done = 0x7f0c001c;
		public static final int go = 0x7f0c001d;
		public static final int next = 0x7f0c001e;
		public static final int search = 0x7f0c001f;
		public static final int send = 0x7f0c0021;
	}
}
