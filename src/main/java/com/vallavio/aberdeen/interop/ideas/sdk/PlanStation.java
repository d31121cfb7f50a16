/*
 * A WellpathStation subtype that defines attribute flags as distinct powers of two, so several can
 * be OR-ed into one int; A_USER is zero and sets no bit.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

public class PlanStation extends WellpathStation
{
	public static final int A_USER    = 0;
	public static final int A_TIE     = 1<<0;
	public static final int A_KOP     = 1<<1;

  	public static final int A_EOB     = 1<<2;
	public static final int A_EOD     = 1<<3;
	public static final int A_EOIH    = 1<<4;
	public static final int A_EOAH    = 1<<5;

	public static final int A_EOLT    = 1<<6;
	public static final int A_EORT    = 1<<7;
	public static final int A_SOW     = 1<<8;
	public static final int A_TGT     = 1<<9;

	public static final int A_SVY     = 1<<10;

	public static final int A_MDI     = 1<<11;
	public static final int A_TVDI    = 1<<12;
	public static final int A_WLK     = 1<<13;


	/**
	 * Package-private link to this station's per-field state map.
	 */
	PlanStationMap m_map;
};
