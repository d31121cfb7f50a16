/*
 * Operator exposes an operator's calculation preferences and its place in the object tree. Each
 * preference getter reads the operator's own setting first and falls back to the system default
 * when that lookup fails or gives nothing usable. For origin references, tie mode and clearance
 * factor calculation, "nothing usable" means an UNKNOWN result; for booleans and doubles it means
 * a thrown exception or a null value, and then a hard-coded default applies. The determineChildren
 * override, resolveClass and open all work through the shared session, cast to whichever provider
 * interface each call needs.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.MenuProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WalkProvider;
import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class Operator extends LegalEntity
{
   /**
    * These names are the keys handed to the operator and system-default preference lookups below;
    * each public getter pairs one name with its own fallback.
    */
   public static final String PREF_COORD_ORIGIN  = "CoordOrigin";
   public static final String PREF_TVD_ORIGIN    = "TVDOrigin";
   public static final String PREF_MD_ORIGIN     = "MDOrigin";
   public static final String PREF_INCLUDE_CASINGS = "IncludeCasings";
   public static final String PREF_CONFIDENCE_LIMIT             = "ConfidenceLimit";
   public static final String PREF_CLOSING_FACTOR_CONFIDENCE_LIMIT = "ClosingFactorConfidenceLimit";
   public static final String PREF_EMULATE_EC_TRAK_ELLIPSES     = "EmulateECTrakEllipses";
   public static final String PREF_ELLIPSE_TIE_MODE              = "TieMode";
   public static final String PREF_SUBTRACT_CASINGS_FROM_CLEARANCE = "SubtractCasingsFromClearance";
   public static final String PREF_STOCHASTIC_TOOLFACE			 = "StochasticToolface";
   public static final String PREF_CLEARANCE_FACTOR_CALCULATION = "ClearanceFactorCalculation";
                                                   


	//==============================================================================================================
   private OriginReference getDepthPreference(String prefName)
   {
      // try operator settings
      OriginReference retValue = OriginReference.UNKNOWN;

      // Any exception from the operator lookup is swallowed and leaves UNKNOWN; getOriginReference
      // also gives UNKNOWN for a null or unmatched string, so all three cases reach the system
      // default below.
      try
      {
         retValue = OriginReference.getOriginReference(determineOperatorPreferenceValue(prefName));
      }
      catch (Exception ex)
      {
         // do nothing
      }

      // try system default
      if (retValue==OriginReference.UNKNOWN)
      {
         // Reached whenever the operator value did not name a known reference, including a literal
         // "Unknown"; the identity comparison holds because getOriginReference only returns the
         // shared constants. If this lookup also fails, UNKNOWN is returned.
         try
         {
            retValue = OriginReference.getOriginReference(determineOperatorDefaultPreferenceValue(prefName));
         }
         catch (Exception ex)
         {
            // do nothing
         }
      }

      return retValue;
   }
   
   

	//==============================================================================================================
	private boolean getBooleanPreferenceValue(String prefName, boolean defValue)
	{
		// Starts at the caller's default so that value survives when both lookups fail.
		boolean retValue = defValue;

		try
		{
			String boolPref = determineOperatorPreferenceValue(prefName);
			// A missing value is turned into an exception so control jumps to the system-default
			// branch.
			if (boolPref == null)
				throw new Exception();

			// Only the exact string "On" is true; any other value that is present, such as "on" or
			// "Off", gives false and does not fall back. Example: operator "Off" with default "On"
			// returns false.
			retValue = boolPref.equals("On");
		}
		catch (Exception ex)
		{
			try
			{
				String boolPref = determineOperatorDefaultPreferenceValue(prefName);
				if (boolPref == null)
					throw new Exception();

				retValue = boolPref.equals("On");
			}
			catch (Exception ex2)
			{
				// Both lookups threw or gave null, so the caller's default stands.
				retValue = defValue;
			}
		}

		return retValue;
	}

	
	
	
	//==============================================================================================================
	private double getDoublePreference(String prefName, double defValue)
	{
		double retValue = defValue;

		try
		{
			// Same two-step fallback as the boolean helper, using the lookups that return a
			// Double; null counts as missing.
			Double pref = determineOperatorDoublePreferenceValue(prefName);
			if (pref == null)
				throw new Exception();

			retValue = pref.doubleValue();
		}
		catch (Exception ex)
		{
			try
			{
				Double pref = determineOperatorDefaultDoublePreferenceValue(prefName);
				if (pref == null)
					throw new Exception();

				retValue = pref.doubleValue();
			}
			catch (Exception ex2)
			{
				// Neither value was found, so getConfidenceLimit, for example, ends up with 95.45.
				retValue = defValue;
			}
		}

		return retValue;
	}
	
	
	
	
	//==============================================================================================================
	public OriginReference getHorizontalDepthReference()
	{
		// Reads CoordOrigin; like the vertical and measured-depth getters, it returns UNKNOWN when
		// neither the operator nor the default names a reference.
		return getDepthPreference(PREF_COORD_ORIGIN);
	}

	
	
	
	//==============================================================================================================
	public OriginReference getVerticalDepthReference()
	{
		return getDepthPreference(PREF_TVD_ORIGIN);
	}
	
	
	
	
	//==============================================================================================================
	public OriginReference getDepthReference()
	{
		return getDepthPreference(PREF_MD_ORIGIN);
	}
	
	
	
	
	//==============================================================================================================
	public boolean includeCasings()
	{
		// Casings are included unless a value is found and that value is not exactly "On".
		return getBooleanPreferenceValue(PREF_INCLUDE_CASINGS, true);
	}
	
	
	
	
	//==============================================================================================================
	public double getConfidenceLimit()
	{
		// The preference is a percentage and is returned as a fraction: the default 95.45 gives
		// 0.9545, and a stored 99 gives 0.99.
		return getDoublePreference(PREF_CONFIDENCE_LIMIT, 95.45) / 100.0;
	}
	
	
	
	
	
	//==============================================================================================================
	public double getClosingFactorConfidenceLimit()
	{
		// Same percentage-to-fraction scaling, so 99.8 gives 0.998 when no value is found.
		return getDoublePreference(PREF_CLOSING_FACTOR_CONFIDENCE_LIMIT, 99.8) / 100.0;
	}
	
	
	

	//==============================================================================================================
	public boolean emulateECTrakEllipses()
	{
		// False unless a found value is exactly "On".
		return getBooleanPreferenceValue(PREF_EMULATE_EC_TRAK_ELLIPSES, false);
	}
	
	
	
	
	//==============================================================================================================
	// PUBLIC METHOD FOR RETURNING AN OPERATOR'S ELLIPSE TIE MODE...
	//
	// **NOTE** the operator "TieMode" preference is tried first, then the
	//          system default; if neither resolves, "Unknown" is returned.
	//
	//==============================================================================================================
	public TieMode getEllipseTieMode()
	{
		// try operator/system settings
		TieMode retValue = TieMode.UNKNOWN;

		try
		{
			// An exception here leaves UNKNOWN, so the default lookup is tried.
			retValue = TieMode.getTieMode(determineOperatorPreferenceValue(PREF_ELLIPSE_TIE_MODE));
		}
		catch (Exception ex)
		{
			// do nothing
		}

		// try system default
		if (retValue.equals(TieMode.UNKNOWN))
		{
			try
			{
				// Tried whenever the operator result equals UNKNOWN, whether from an exception or
				// from what getTieMode returned.
				retValue = TieMode.getTieMode(determineOperatorDefaultPreferenceValue(PREF_ELLIPSE_TIE_MODE));
			}
			catch (Exception ex)
			{
				// do nothing
			}
		}

		return retValue;
	}

	
	
	
	//==============================================================================================================
	// PUBLIC METHOD FOR RETRIEVING THE VALUE OF THE "SubtractCasingsFromClearance"
	// OPERATOR PREFERENCE, WHICH DETERMINES IF WELLPATH CASING OFFSETS SHOULD BE
	// SUBTRACTED FROM THE RADIAL CLEARANCE...
	//
	// **NOTE** if you cannot locate a "SubtractCasingsFromClearance" (operator/system)
	//          preference from IDEAS, the method will return false by default. 
	//==============================================================================================================
	public boolean subtractCasingsFromClearance()
	{
		return getBooleanPreferenceValue(PREF_SUBTRACT_CASINGS_FROM_CLEARANCE, false);
	}
	
	
	
	
	//==============================================================================================================
	// PUBLIC METHOD FOR RETRIEVING THE VALUE OF THE "StochasticToolface"
	// OPERATOR PREFERENCE, WHICH TELLS YOU IF YOU SHOULD USE STOCHASTIC TOOL 
	// FACE PRINCIPLES WHEN CALCULATING ERRORS...
	//
	// **NOTE** if you cannot locate a "StochasticToolface" (operator/system)
	//          preference from IDEAS, the method will return true by default. 
	//==============================================================================================================
	public boolean stochasticToolface()
	{
		return getBooleanPreferenceValue(PREF_STOCHASTIC_TOOLFACE, true);
	}
	
	
	
	
	//==============================================================================================================
	// PUBLIC METHOD FOR RETRIEVING THE VALUE OF THE "ClearanceFactorCalculation"
	// OPERATOR PREFERENCE...
	//
	// **NOTE** the operator preference is tried first, then the system default;
	//          if neither resolves, "Unknown" is returned.
	//
	//==============================================================================================================
	public ClearanceFactorCalculation getClearanceFactorCalculation()
	{
		// try operator/system settings
		ClearanceFactorCalculation retValue = ClearanceFactorCalculation.UNKNOWN;

		try
		{
			// Same two-step resolution as getEllipseTieMode: an exception or an UNKNOWN result
			// sends control to the system default.
			retValue = ClearanceFactorCalculation.getClearanceFactorCalculation(determineOperatorPreferenceValue(PREF_CLEARANCE_FACTOR_CALCULATION));
		}
		catch (Exception ex)
		{
			// do nothing
		}

		// try system default
		if (retValue.equals(ClearanceFactorCalculation.UNKNOWN))
		{
			try
			{
				retValue = ClearanceFactorCalculation.getClearanceFactorCalculation(determineOperatorDefaultPreferenceValue(PREF_CLEARANCE_FACTOR_CALCULATION));
			}
			catch (Exception ex)
			{
				// do nothing
			}
		}
		
		return retValue;
	}
	
	
	
	
   
	//==============================================================================================================
   //==============================================================================================================
   // OVERRIDES...
   //==============================================================================================================
   //==============================================================================================================




   //==============================================================================================================
   @Override
   protected SortedSet determineChildren(com.vallavio.aberdeen.interop.ideas.sdk.IdeasTreeModel model, TreeCellMetaData meta)
   {
      // Only the legal relationship list gets custom handling, where entries are filtered by class
      // before becoming children; every other child attribute goes to the superclass.
      if (meta.getChildAttr().equals("LegalRelationshipList"))
      {
         Map children  = null;   

         try
         {
            // Requests the menu entries of this operator's relationship list along with their
            // RefRelationshipRole attribute; a failure is printed and leaves children null.
            children = ((MenuProvider)session).makeMenuRequest(getKey(),
					meta.getChildAttr(),
                                                      new String[] {"RefRelationshipRole"});
         }

         catch (Exception ex)
         {
            ex.printStackTrace();
         }

         if (children==null)
         {
            // A failed request gives null rather than an empty set, so callers must handle null.
            return null;
         }

         Vector v = null;

         for (Iterator iter = children.entrySet().iterator(); iter.hasNext(); )
         {
            Map.Entry entry = (Map.Entry)iter.next();
            Long   key        = (Long)  entry.getKey();
            String value      = (String)entry.getValue();
            // Each entry's value packs fields separated by the U+0016 control character: class
            // name first, then display name; any further fields are ignored here.
            StringTokenizer s = new StringTokenizer(value,"\u0016");
            String className   = null;
            String displayName = null;

            if (s.hasMoreTokens())
            {
               className = s.nextToken();              // class name
            }

            if (s.hasMoreTokens())
            {
               displayName = s.nextToken();            // display name
            }

            // Entries missing either token are skipped.
            if ((className!=null) && (displayName!=null))
            {
               // Keeps only entries whose class the session reports as a kind of the requested
               // object class.
               if (((IdeasKeyProvider)session).classIsKindOf(className,meta.objectClass))
               {
                  // Created lazily, so v stays null when nothing matches.
                  if (v==null)
                  {
                     v = new Vector();
                  }

                  v.add(key);
               }
            }
         }

			// The natural-order, case-insensitive comparator keeps the children sorted; an empty
			// set is returned when no entry matched.
			TreeSet ts = new TreeSet(NaturalOrderComparator.naturalComparatorIgnoreCase);

         if (v != null)
         {
				// Turns the matching keys into child entries of ts without a lock.
				makeChildren(v, ts, NO_LOCK);
         }

			return ts;
      }

      return super.determineChildren(model,meta);
   }

   
   

	//==============================================================================================================
   public static String resolveClass(IdeasSession session, String className, String baseClass, long key) throws IdeasException
   {
      // Keeps className only if one of the object's legal relationships has the Operates role, and
      // otherwise reports "BaseObject". getAttributes fills the requested attributes into the map
      // it is given, which is why the map is read back afterwards.
      try
      {
         Map map = new HashMap();
         map.put("LegalRelationshipList",null);
         ((BaseObjectProvider)session).getAttributes(key,
						map,
						NO_LOCK);
         long[] relKeys = (long[])map.get("LegalRelationshipList");

         // An object with no relationships is reported as BaseObject.
         if ((relKeys!=null) && (relKeys.length!=0))
         {
            // Role keys are compared against this cooked key for the Operates role.
            long operatesKey = ((IdeasKeyProvider)session).getCookedKey("refRelRole_Operates");

            // for each relationship get Key to role players
            map.clear();
            // The map is cleared and reused so each getAttributes call fetches only the role of
            // one relationship.
            map.put("RefRelationshipRole",null);

            for (int r=0;r<relKeys.length;r++)
            {
               ((BaseObjectProvider)session).getAttributes(relKeys[r],
						map,
						NO_LOCK);
               long roleKey = ((Long)map.get("RefRelationshipRole")).longValue();

               // The first relationship with the Operates role decides the result.
               if (roleKey==operatesKey)
               {
                  return className;
               }
               else
               {
                  // BaseObject is returned only after the last relationship has been checked; for
                  // example, with three relationships and no Operates role, the return happens at
                  // r = 2.
                  if (r==(relKeys.length-1))
                  {
                     return "BaseObject";
                  }
               }
            }
         }
         else
         {
            return "BaseObject";
         }
      }

      catch (Exception ex)
      {
         // Any failure, including a relationship with no role attribute, is printed to standard
         // output, and the method falls back to className.
         ex.printStackTrace(System.out);
      }

      return className;
   }

   

	//==============================================================================================================
	@Override
   public boolean open(boolean write)
   {
      try
      {
         // The provider calls take key arrays, so the single key is wrapped.
         long[] key = new long[] {objectKey};

			int[] editStatus = ((BaseObjectProvider)session).getEditStatus(key);

         // An edit status of exactly 2 for this key counts as already open, and no walk is done.
         open = (editStatus != null) && (editStatus[0] == 2);

         if (!open)
         {
            // Otherwise the OperatorWalk walk is checked first and then run on the key, with mode
            // 2 for write and 0 for read; a non-null result means the object is open.
            Walks.checkWalk(session,"OperatorWalk");
            open = (((WalkProvider)session).walk(key,
								"OperatorWalk",
								write? 2 : 0) != null);
         }
      }

      catch (Exception ex) 
      {
         ex.printStackTrace();
         // Any failure leaves the object marked closed.
         open = false;
      }

		// The result is also stored in the open field, so later calls see the same state.
		return open;
   }
}
