/*
 * Records a one-character state for each plan station field: 'U', 'F', 'S' or 'N', set and tested
 * by the index constants below. The state string can be passed to the constructor and read back
 * through toString.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

public class PlanStationMap
{
	// indices into the map
	public static final int MD             = 0;
	public static final int INC            = 1;
	public static final int DIR            = 2;
	public static final int TVD            = 3;
	public static final int CRD1           = 4;
	public static final int CRD2           = 5;
	public static final int HOR        	   = 6;
	public static final int RAD        	   = 7;

  	public static final int TF             = 8;
	public static final int DL             = 9;
	public static final int POLAR_DIST     = 10;
	public static final int POLAR_ANGLE    = 11;

	public static final int GRIDN          = 12;
	public static final int GRIDE          = 13;
	public static final int LAT            = 14;
	public static final int LON            = 15;

	/**
	 * The default marks all 16 fields, indices 0 to 15, as 'N'.
	 */
	private char[] m_map = "NNNNNNNNNNNNNNNN".toCharArray();

	public PlanStationMap()
	{
	}

	public PlanStationMap(String m)
	{
		// The string is taken as-is; with one shorter than 16 characters, using a higher index
		// throws ArrayIndexOutOfBoundsException.
		m_map = m.toCharArray();
	}

   public void setUser  (int c){ m_map[c] = 'U'; }
   public void setFixed (int c){ m_map[c] = 'F'; }
   public void setSystem(int c){ m_map[c] = 'S'; }
   public void setNull  (int c){ m_map[c] = 'N'; }

	char get(int c){ return m_map[c]; }

   public boolean isUser  (int c){ return m_map[c] == 'U'; }
   public boolean isFixed (int c){ return m_map[c] == 'F'; }
   public boolean isSystem(int c){ return m_map[c] == 'S'; }
   public boolean isNull  (int c){ return m_map[c] == 'N'; }

	@Override
	public String toString()
	{
		// Gives the same character form the constructor accepts, so new
		// PlanStationMap(m.toString()) reproduces m.
		return new String(m_map);
	}
};
