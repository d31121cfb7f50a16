/*
 * Hands out one shared manager that resolves unit names through CSS and builds converters between
 * them. getManager creates the instance on first use and replaces it when its CSSManager reports
 * itself inactive. The constructor uses the internal CSS manager when the system property ending
 * in useInternal is true; otherwise it tries a session manager and falls back to the internal one.
 * getConverter queries both units, finds a recipe from one to the other and wraps all three in a
 * CSSUnitConverter, whose labels come from the units' aliases. getAlternateUnitName looks up a
 * unit's alias for a named source.
 */
package com.vallavio.aberdeen.interop.units;

import com.vallavio.aberdeen.interop.units.css.CSSAlias;
import com.vallavio.aberdeen.interop.units.css.CSSException;
import com.vallavio.aberdeen.interop.units.css.CSSManager;
import com.vallavio.aberdeen.interop.units.css.CSSUnit;
import com.vallavio.aberdeen.interop.units.css.CSSUnitRecipe;

public final class UnitManager
{
  public static final String SOURCE_DEX = "DEX";
  public static final String SOURCE_EPSG = "EPSG";
  public static final String SOURCE_FRENCH = "FRENCH";
  public static final String SOURCE_GEOFRAME = "GeoFrame";
  public static final String SOURCE_GEOLOG = "Geolog";
  public static final String SOURCE_IDEAS = "Ideas";
  public static final String SOURCE_OPENWORKS = "OpenWorks";
  public static final String SOURCE_POSC = "POSC";
  public static final String SOURCE_ULA = "ULA";
  public static final String SOURCE_WAM = "WAM";
  public static final String SOURCE_WITSML = "WITSML";

  /**
   * Holds ten of the source constants, in this order; SOURCE_GEOFRAME is not among them.
   */
  public static final String[] SOURCE_NAMES = new String[] {
      SOURCE_DEX, SOURCE_EPSG, SOURCE_FRENCH, SOURCE_GEOLOG,
      SOURCE_IDEAS, SOURCE_OPENWORKS, SOURCE_POSC, SOURCE_ULA,
      SOURCE_WAM, SOURCE_WITSML };

  /**
   * Synchronized on the class, so concurrent first calls build only one instance. If the
   * constructor throws, the CSSException reaches the caller and singleton stays null, so the next
   * call tries again.
   */
  public static synchronized UnitManager getManager()
      throws CSSException
  {
    if (singleton != null && !singleton.manager.isActive())
    {
      singleton = null;
    }

    if (singleton == null)
    {
      singleton = new UnitManager();
    }
    return singleton;
  }

  private UnitManager()
      throws CSSException
  {
    if (Boolean.getBoolean("com.vallavio.aberdeen.interop.units.UnitManager.useInternal"))
    {
      manager = CSSManager.getInternalManager();
    }
    else
    {
      try
      {
        // Any exception here, not only CSSException, leads to the internal manager instead.
        manager = CSSManager.getSessionManager();
      }
      catch (Exception _ignore)
      {
        manager = CSSManager.getInternalManager();
      }
    }
  }

  /**
   * Synchronized on this instance, as getAlternateUnitName is, so only one thread at a time
   * queries the shared CSSManager. Each of the three CSS steps turns its CSSException into a
   * NoConvertibleUnitsException that names the failing unit and repository. For example, an
   * unknown unit "xyz" in "Geolog" reports Unit=xyz Source=Geolog.
   */
  public final synchronized UnitConverter getConverter(String fromAlias, String fromRepos, String toAlias, String toRepos)
      throws NoConvertibleUnitsException
  {
    CSSUnit fromUnit = null;
    CSSUnit toUnit = null;

    try
    {
      fromUnit = manager.queryUnit(fromAlias, fromRepos);
    }
    catch (CSSException e)
    {
      throw new NoConvertibleUnitsException("CSS knows nothing about Unit=" + fromAlias + " Source=" + fromRepos, e);
    }
    
    try
    {
      toUnit = manager.queryUnit(toAlias, toRepos);
    }
    catch (CSSException e)
    {
      throw new NoConvertibleUnitsException("CSS knows nothing about Unit=" + toAlias + " Source=" + toRepos, e);
    }

    CSSUnitRecipe recipe;
    try
    {
      // The recipe runs from fromUnit to toUnit, so convertValue maps source values into target
      // values.
      recipe = manager.findUnitRecipe(fromUnit,toUnit);
    }
    catch (CSSException e)
    {
      throw new NoConvertibleUnitsException("CSS cannot create a unit recipe for Unit=" + fromAlias + " Source=" + fromRepos +
                                            " TO Unit=" + toAlias + " Source=" + toRepos, e);
    }

    // The repository names are kept so the converter can pick alias labels for each side.
    return new CSSUnitConverter(recipe,fromUnit,fromRepos,toUnit,toRepos);
  }

  /**
   * Returns the alternate unit name found for the passed unit name. If the
   * alternate source is not found <CODE>null</CODE> is returned.
   * 
   * @param unitName
   *          the unit name to look up.
   * 
   * @param source
   *          if null, the original unit name is returned.
   * 
   * @return the unit name for the source passed.
   */
  public final synchronized String getAlternateUnitName(String unitName, String source)
  {
    CSSUnit unit = null;

    try
    {
      // The unit is looked up with no repository given, and a CSS failure gives null.
      unit = manager.queryUnit(unitName, null);
    }
    catch (CSSException e)
    {
      return null;
    }

    if (source == null)
    {
      return unit.getName();
    }

    // WITSML aliases are searched under the POSC source name, so a WITSML request that finds no
    // alias returns the unit name below.
    if (source.equals(SOURCE_WITSML))
    {
      source = SOURCE_POSC;
    }

    try
    {
      CSSAlias alias;
      for (int i = 0, n = unit.getAliasCount(); i < n; i++)
      {
        alias = unit.getAlias(i);
        // Source names are matched ignoring case here, and the first matching alias wins.
        if (alias.getSource().equalsIgnoreCase(source))
        {
          return alias.getName();
        }
      }
    }
    catch (Exception _ignore)
    {
      // A failure while reading aliases gives null rather than passing the exception on.
      return null;
    }

    // if we get here, we didn't find a unit, if POSC was requested, just return the original name
    if (source.equals(SOURCE_POSC))
    {
      return unit.getName();
    }
    return null;
  }

  private CSSManager manager = null;

  private static UnitManager singleton = null;

  /**
   * This is an inner (non-static) class, so each converter also keeps a reference to the
   * UnitManager that built it. Conversion and the source and target names go to the recipe. The
   * labels search the unit's aliases for one whose source exactly matches the repository name
   * given to getConverter.
   */
  public class CSSUnitConverter implements UnitConverter
  {
    protected CSSUnitConverter(CSSUnitRecipe recipe, CSSUnit srcUnit,
        String source, CSSUnit tgtUnit, String target)
    {
      this.recipe = recipe;
      this.srcUnit = srcUnit;
      this.tgtUnit = tgtUnit;
      this.source = source;
      this.target = target;
    }

    public double convertValue(double value)
    {
      return recipe.convert(value);
    }

    public String getSourceName()
    {
      return recipe.getSource();
    }

    public String getTargetName()
    {
      return recipe.getTarget();
    }

    public String getSourceLabel()
    {
      CSSAlias srcAlias;
      // A null or empty repository skips the alias search. That case, no match, and an alias read
      // error all fall back to the CSS unit name.
      if (source != null && source.length() > 0)
      {
        try
        {
          for (int i = 0, n = srcUnit.getAliasCount(); i < n; i++)
          {
            srcAlias = srcUnit.getAlias(i);
            String fromRepos = srcAlias.getSource();
            // Unlike getAlternateUnitName, this match is exact and case-sensitive.
            if (fromRepos != null && fromRepos.equals(source))
            {
              return srcAlias.getName();
            }
          }
        }
        catch (Exception _ignore)
        {
        }
      }
      return srcUnit.getName();
    }

    public String getTargetLabel()
    {
      CSSAlias tgtAlias;
      // Same rules as getSourceLabel, applied to the target unit and repository.
      if (target != null && target.length() > 0)
      {
        try
        {
          for (int i = 0, n = tgtUnit.getAliasCount(); i < n; i++)
          {
            tgtAlias = tgtUnit.getAlias(i);
            String targetRepos = tgtAlias.getSource();
            if (targetRepos != null && targetRepos.equals(target))
            {
              return tgtAlias.getName();
            }
          }
        }
        catch (Exception _ignore)
        {
        }
      }
      return tgtUnit.getName();
    }

    public String getSourceRepositoryName()
    {
      return source;
    }

    public String getTargetRepositoryName()
    {
      return target;
    }

    private CSSUnitRecipe recipe;
    private CSSUnit srcUnit;
    private CSSUnit tgtUnit;
    private String source;
    private String target;
  }
}
