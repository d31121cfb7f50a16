/*
 * A fixed set of depth origin references, each a shared instance named by its display string.
 * getOriginReference maps a string to its instance by exact, case-sensitive name and returns
 * UNKNOWN when nothing matches, including for null.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

public class OriginReference
{
   public static final OriginReference UNKNOWN 		= new OriginReference("Unknown");
   public static final OriginReference FIELD 		= new OriginReference("Field");
   public static final OriginReference INSTALLATION 	= new OriginReference("Installation");
   public static final OriginReference RIG_DATUM 	= new OriginReference("Rig Datum");
   public static final OriginReference SLOT 			= new OriginReference("Slot");

   private String name;

   private OriginReference(String name)
   {
		this.name = name;
   }

   /**
    * The array order is the search order used by getOriginReference.
    */
   public static final OriginReference[] refs = new OriginReference[] {
			UNKNOWN,
			FIELD,
			INSTALLATION,
			RIG_DATUM,
			SLOT };

	@Override
	public String toString()
	{
		return name;
	}

   public static final OriginReference getOriginReference(String ref)
   {
      for (int i=0; i<refs.length; ++i)
      {
         if (refs[i].toString().equals(ref))
         {
            return refs[i];
         }
      }

      return UNKNOWN;
   }
}
