/*
 * Logging helpers, one per level, each of which checks a single shared static debug flag that
 * openOrCloseDebug sets at runtime.
 */
package org.syrelio.imageloader.util;

public final class Llog {
	/**
	 * Starts true, so every level is enabled until openOrCloseDebug(false) is called.
	 */
	private static boolean IS_DEBUG = true;
	
	public static void w(String tag,String msg){
		if(IS_DEBUG){
		}
	}

	public static void e(String tag,String msg){
		if(IS_DEBUG){
		}
	}
	public static void i(String tag,String msg){
		if(IS_DEBUG){
		}
	}
	public static void d(String tag,String msg){
		if(IS_DEBUG){
		}
	}
	public static void v(String tag,String msg){
		if(IS_DEBUG){
		}
	}
	//open or close the debug
	public static void openOrCloseDebug(boolean flag){
		IS_DEBUG = flag;
	}
	
}
