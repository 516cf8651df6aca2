/*
 * Each scale mode carries the integer the native library reports for it, fetched once while the
 * enum class initializes, and getValue returns that integer.
 */
package com.renvaren.tgv.lib.config;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * CUI scale modes; each constant takes its value from the native library.
 */
public enum TGVConfigCuiScaleMode implements TGVEnum
{
	/**
	 * These native calls run during class initialization, so the native library must be loaded
	 * first or an UnsatisfiedLinkError is thrown.
	 */
	DEFAULT( nativeEnumDefault() ),

	SHOW_ALL( nativeEnumShowAll() ),

	NO_BORDER( nativeEnumNoBorder() ),

	EXACT_FIT( nativeEnumExactFit() ),

	NO_SCALE( nativeEnumNoScale() );

	private TGVConfigCuiScaleMode( final int ord )
	{
		value = ord;
	}

	@Override
	public final int getValue()
	{
		// This is the native value, which need not match ordinal().
		return value;
	}

	private static native int nativeEnumDefault();
	private static native int nativeEnumExactFit();
	private static native int nativeEnumNoBorder();
	private static native int nativeEnumNoScale();
	private static native int nativeEnumShowAll();

	private final int value;
}
