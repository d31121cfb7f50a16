package com.vallavio.aberdeen.interop.units;

/**
 * One resolved conversion between two units, each tied to the repository it was requested from;
 * UnitManager.getConverter returns the CSS-backed implementation.
 */
public interface UnitConverter
{
  /**
   * Perform a unit conversion from the source unit to the target unit for the given unit value.
   */
  double convertValue(double value);

  /**
   * Get the source unit system identifier.
   */
  String getSourceName();

  /**
   * Get the target unit system identifier.
   */
  String getTargetName();

  /**
   * Retrieve the label used in the source system to denote this unit of measure. If
   * no alias exists for the source repository, the CSS unit name is substituted.
   */
  String getSourceLabel();

  /**
   * Retrieve the label used in the target system to denote this unit of measure. If
   * no alias exists for the target repository, the CSS unit name is substituted.
   */
  String getTargetLabel();

  /**
   * Retrieve the source repository name passed to the factory.
   */
  String getSourceRepositoryName();

  /**
   * Retrieve the target repository name passed to the factory.
   */
  String getTargetRepositoryName();
}
