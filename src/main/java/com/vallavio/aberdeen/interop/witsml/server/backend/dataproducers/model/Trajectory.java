package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Date;
import java.util.Set;

/**
 * Model for Trajectory object type, part of the WITSML API.
 * 
 */
@SuppressWarnings("serial")
public class Trajectory extends WITSMLObject
{
    /**
     * Identify well which contains this object.
     */
    private String uidWell;

    /**
     * Identify wellbore which contains this object.
     */
    private String uidWellbore;
    
    /**
     * The id of the Trajectory
     */
    private String uid;

    /**
     * A human recognizable context for the well identifier.
     * 
     * <p>Its setter rejects {@code null}.</p>
     */
    private String nameWell;

    /**
     * A human recognizable context for the wellbore identifier.
     * 
     * <p>Its setter rejects {@code null}.</p>
     */
    private String nameWellbore;

    /**
     * A human recognizable context for the trajectory name.
     * 
     * <p>Its setter rejects {@code null}.</p>
     */
    private String name;

    /**
     * Flag indicating whether the object is growing and hence is still active.
     * 
     * <p>It has the default value {@code false}</p>
     */
    private boolean objectGrowing;

    /**
     * Reference to the parent trajectory of this one.
     * 
     * <p>It can be {@code null} if no parent references exists on this object.</p>
     */
    private RefWellboreTrajectory parentTrajectory;

    /**
     * The start date and time of the trajectory.
     */
    private Date dTimTrajStart;

    /**
     * The end date and time of the trajectory.
     */
    private Date dTimTrajEnd;

    /**
     * Units of measure of the minimum measured depth
     */
    private WITSMLModel.MeasuredDepthUom mdMnUom;
    
    /**
     * Datum (origin) of measured depth reference from which the minimum measured depth is measured
     */
    private String mdMnDatum;
    
    /**
     * The minimum measured depth along the well path
     * 
     * <p>Defaults to {@code NaN}.</p>
     */
    private double mdMn = Double.NaN;

    /**
     * Units of measure of the maximum measured depth
     */
    private WITSMLModel.MeasuredDepthUom mdMxUom;
    
    /**
     * Datum (origin) of measured depth reference from which the maximum measured depth is measured
     */
    private String mdMxDatum;
    
    /**
     * The maximum measured depth along the well path
     * 
     * <p>Defaults to {@code NaN}.</p>
     */
    private double mdMx = Double.NaN;

    /**
     * Name of the primary company providing MWD service for this trajectory
     */
    private String serviceCompany;

    /**
     * Declination applied when calculating the trajectory
     */
    private WITSMLModel.PlaneAngleUom magDeclUsedUom;
    /**
     * No reading until setMagDeclUsed is called: the value is NaN, and magDeclUsedUom is null
     * until then.
     */
    private double magDeclUsed = Double.NaN;

    /**
     * Grid correction applied when calculating the trajectory
     */
    private WITSMLModel.PlaneAngleUom gridCorUsedUom;
    /**
     * NaN until setGridCorUsed is called. The unit is kept in gridCorUsedUom.
     */
    private double gridCorUsed = Double.NaN;

    /**
     * Azimuth value to be used to make calculation for VSE.
     */
    private WITSMLModel.PlaneAngleUom aziVertSectUom;
    /**
     * NaN until setAziVertSect is called. The unit is kept in aziVertSectUom.
     */
    private double aziVertSect = Double.NaN;

    /**
     * Relative north-south displacement to be used to make calculation for VSE.
     */
    private WITSMLModel.LengthUom dispNsVertSectOrigUom;
    /**
     * NaN until setDispNsVertSectOrig is called. The unit is kept in dispNsVertSectOrigUom.
     */
    private double dispNsVertSectOrig = Double.NaN;

    /**
     * Relative east-west displacement to be used to make calculation for VSE.
     */
    private WITSMLModel.LengthUom dispEwVertSectOrigUom;
    /**
     * NaN until setDispEwVertSectOrig is called. The unit is kept in dispEwVertSectOrigUom.
     */
    private double dispEwVertSectOrig = Double.NaN;

    /**
     * Flag indicating whether the trajectory is the definitive trajectory
     */
    private boolean definitive;

    /**
     * Flag indicating whether the trajectory is a wireline memory trajectory.
     */
    private boolean memory;

    /**
     * Flag indicating whether the trajectory is allowed to have a final record.
     */
    private boolean finalTraj;

    /**
     * Azimuth reference used for azimuth measured at the tool 
     * with or without globalization applied. 
     * 
     * <p>Its setter rejects {@code null}.</p>
     */
    private WITSMLModel.AziRef aziRef;

    /**
     * A data corresponding to wellbore TrajectoryStation instances
     */
    private Set<TrajectoryStation> trajectoryStationSet;

    /**
     * The common data for any trajectory object
     * 
     * <p>It can be {@code null}.</p>
     */
    private CommonData commonData;

    /**
     * The custom data for any trajectory object
     * 
     * <p>It can be {@code null}.</p>
     */
    private CustomData customData;

    /**
     * Returns the uidWell attribute.
     *
     * @return the uidWell attribute
     */
    public final String getUidWell()
    {
    	return uidWell;
    }

    /**
     * Sets the uidWell attribute.
     *
     * @param uidWell The new uidWell
     */
    public final void setUidWell(String uidWell)
    {
    	// Stored as given with no check. Only this string links the trajectory to its well.
    	this.uidWell = uidWell;
    }

    /**
     * Returns the uidWellbore attribute.
     *
     * @return the uidWellbore attribute
     */
    public final String getUidWellbore()
    {
    	return uidWellbore;
    }

    /**
     * Sets the uidWellbore attribute.
     *
     * @param uidWellbore The new uidWellbore
     */
    public final void setUidWellbore(String uidWellbore)
    {
    	// Stored as given with no check, and without any check that it belongs to uidWell.
    	this.uidWellbore = uidWellbore;
    }

    /**
     * Returns the uid attribute.
     *
     * @return the uid attribute
     */
    @Override
    public final String getUid()
    {
    	return uid;
    }

    /**
     * Sets the uid attribute.
     *
     * @param uid The new uid
     */
    @Override
    public final void setUid(String uid)
    {
    	this.uid = uid;
    }

    /**
     * Returns the nameWell attribute.
     *
     * @return the nameWell attribute
     */
    public final String getNameWell()
    {
    	return nameWell;
    }

    /**
     * Sets the nameWell attribute.
     *
     * @param nameWell The new nameWell
     */
    public final void setNameWell(String nameWell)
    {
    	// Only the setter rejects null. A newly built Trajectory still returns null from
    	// getNameWell until this is called.
    	if(nameWell == null)
    	{
    	    throw new NullPointerException("nameWell cannot be null");
    	}
    	this.nameWell = nameWell;
    }

    /**
     * Returns the nameWellbore attribute.
     *
     * @return the nameWellbore attribute
     */
    public final String getNameWellbore()
    {
    	return nameWellbore;
    }

    /**
     * Sets the nameWellbore attribute.
     *
     * @param nameWellbore The new nameWellbore
     */
    public final void setNameWellbore(String nameWellbore)
    {
    	// Rejects null, but the field starts out null, so getNameWellbore can still return null.
    	if(nameWellbore == null)
    	{
    	    throw new NullPointerException("nameWellbore cannot be null");
    	}
    	this.nameWellbore = nameWellbore;
    }

    /**
     * Returns the name attribute.
     *
     * @return the name attribute
     */
    public final String getName()
    {
    	return name;
    }

    /**
     * Sets the name attribute.
     *
     * @param name The new name
     */
    public final void setName(String name)
    {
    	// Rejects null, but the field starts out null, so getName can still return null.
    	if(name == null)
    	{
    	    throw new NullPointerException("name cannot be null");
    	}
    	this.name = name;
    }

    /**
     * Returns the objectGrowing attribute.
     *
     * @return the objectGrowing attribute
     */
    public final boolean getObjectGrowing()
    {
    	// False until set. A boolean cannot tell "not given" apart from false.
    	return objectGrowing;
    }

    /**
     * Sets the objectGrowing attribute.
     *
     * @param objectGrowing The new objectGrowing
     */
    public final void setObjectGrowing(boolean objectGrowing)
    {
    	this.objectGrowing = objectGrowing;
    }

    /**
     * Returns the reference to the RefWellboreTrajectory object.
     *
     * @return the reference to the RefWellboreTrajectory object
     */
    public final RefWellboreTrajectory getRefWellboreTrajectory()
    {
    	// Returns the parentTrajectory field under the RefWellboreTrajectory name. It is null when
    	// no parent has been set.
    	return parentTrajectory;
    }
    
    /**
     * Sets the parent trajectory attribute.
     *
     * @param parentTrajectory The new trajectory the trajectory is derived from
     */
    public final void setRefWellboreTrajectory(RefWellboreTrajectory parentTrajectory)
    {
    	// Null is accepted and clears the parent reference.
    	this.parentTrajectory = parentTrajectory;
    }

    /**
     * Returns the dTimTrajStart attribute.
     *
     * @return the dTimTrajStart attribute
     */
    public final Date getDTimTrajStart()
    {
    	// Returns the stored Date itself, not a copy. Since Date is mutable, changing it changes
    	// this trajectory's start time.
    	return dTimTrajStart;
    }

    /**
     * Sets the dTimTrajStart attribute.
     * 
     * @param dTimTrajStart The new dTimTrajStart
     */
    public final void setDTimTrajStart(Date dTimTrajStart)
    {
    	// Keeps the caller's Date reference. Null is accepted, and nothing checks that the start
    	// falls before dTimTrajEnd.
    	this.dTimTrajStart = dTimTrajStart;
    }

    /**
     * Returns the dTimTrajEnd attribute.
     *
     * @return the dTimTrajEnd attribute
     */
    public final Date getDTimTrajEnd()
    {
    	// Returns the stored Date itself. Changes made by the caller show up in this object.
    	return dTimTrajEnd;
    }

    /**
     * Sets the dTimTrajEnd attribute.
     * 
     * @param dTimTrajEnd The new dTimTrajEnd
     */
    public final void setDTimTrajEnd(Date dTimTrajEnd)
    {
    	// Keeps the caller's reference. Null is accepted, and nothing checks the end against the
    	// start.
    	this.dTimTrajEnd = dTimTrajEnd;
    }

    /**
     * Returns the mdMnUom attribute.
     *
     * @return the mdMnUom attribute
     */
    public final WITSMLModel.MeasuredDepthUom getMdMnUom()
    {
    	return mdMnUom;
    }

    /**
     * Sets the mdMnUom attribute.
     *
     */
    protected final void setMdMnUom(WITSMLModel.MeasuredDepthUom mdMnUom)
    {
    	// This protected setter accepts null and leaves mdMn unchanged, so a subclass can set the
    	// unit by itself.
    	this.mdMnUom = mdMnUom;
    }

    /**
     * Returns the mdMnDatum attribute.
     *
     * @return the mdMnDatum attribute
     */
    public final String getMdMnDatum()
    {
	return mdMnDatum;
    }

    /**
     * Sets the mdMnDatum attribute.
     *
     * @param mdMnDatum The new mdMnDatum
     */
    public final void setMdMnDatum(String mdMnDatum)
    {
	// The datum is set separately from mdMn and its unit. Null is accepted and nothing ties the
	// two together.
	this.mdMnDatum = mdMnDatum;
    }

    /**
     * Returns the mdMn attribute.
     *
     * @return the mdMn attribute
     */
    public final double getMdMn()
    {
    	// NaN until setMdMn is called. Test it with Double.isNaN.
    	return mdMn;
    }

    /**
     * Sets the mdMn attribute.
     *
     * @param mdMn The new mdMn
     */
    public final void setMdMn(double mdMn, WITSMLModel.MeasuredDepthUom mdMnUom)
    {
        // Checked before either field is written, so a null unit leaves the depth and its unit
        // unchanged.
        if(mdMnUom == null)
        {
            throw new NullPointerException("mdMnUom cannot be null");
        }
    	// Depth and unit are written together, so a depth never keeps the unit from an earlier
    	// call. NaN is accepted as the depth.
    	this.mdMn = mdMn;
    	this.mdMnUom = mdMnUom;
    }

    /**
     * Returns the mdMxUom attribute.
     *
     * @return the mdMxUom attribute
     */
    public final WITSMLModel.MeasuredDepthUom getMdMxUom()
    {
    	return mdMxUom;
    }

    /**
     * Sets the mdMxUom attribute.
     *
     */
    protected final void setMdMxUom(WITSMLModel.MeasuredDepthUom mdMxUom)
    {
    	// Accepts null and leaves mdMx unchanged.
    	this.mdMxUom = mdMxUom;
    }

    /**
     * Returns the mdMxDatum attribute.
     *
     * @return the mdMxDatum attribute
     */
    public final String getMdMxDatum()
    {
    	return mdMxDatum;
    }

    /**
     * Sets the mdMxDatum attribute.
     *
     * @param mdMxDatum The new mdMxDatum
     */
    public final void setMdMxDatum(String mdMxDatum)
    {
    	// Set separately from mdMx. Null is accepted.
    	this.mdMxDatum = mdMxDatum;
    }

    /**
     * Returns the mdMx attribute.
     *
     * @return the mdMx attribute
     */
    public final double getMdMx()
    {
    	// NaN until setMdMx is called.
    	return mdMx;
    }

    /**
     * Sets the mdMx attribute.
     *
     * @param mdMx The new mdMx
     */
    public final void setMdMx(double mdMx, WITSMLModel.MeasuredDepthUom mdMxUom)
    {
        // Checked before any assignment. Nothing here compares mdMx with mdMn, in value or in
        // unit.
        if(mdMxUom == null)
        {
            throw new NullPointerException("mdMxUom cannot be null");
        }
    	this.mdMx = mdMx;
    	this.mdMxUom = mdMxUom;
    }

    /**
     * Returns the serviceCompany attribute.
     *
     * @return the serviceCompany attribute
     */
    public final String getServiceCompany()
    {
	return serviceCompany;
    }

    /**
     * Sets the serviceCompany attribute.
     *
     * @param serviceCompany The new serviceCompany
     */
    public final void setServiceCompany(String serviceCompany)
    {
	// Free text stored as given. Null is accepted.
	this.serviceCompany = serviceCompany;
    }

    /**
     * Returns the magDeclUsedUom attribute.
     *
     * @return the magDeclUsedUom attribute
     */
    public final WITSMLModel.PlaneAngleUom getMagDeclUsedUom()
    {
    	return magDeclUsedUom;
    }

    /**
     * Sets the magDeclUsedUom attribute.
     *
     */
    protected final void setMagDeclUsedUom(WITSMLModel.PlaneAngleUom magDeclUsedUom)
    {
    	// Accepts null and leaves magDeclUsed unchanged.
    	this.magDeclUsedUom = magDeclUsedUom;
    }

    /**
     * Returns the magDeclUsed attribute.
     *
     * @return the magDeclUsed attribute
     */
    public final double getMagDeclUsed()
    {
    	return magDeclUsed;
    }

    /**
     * Sets the magDeclUsed attribute.
     *
     * @param magDeclUsed The new magDeclUsed
     */
    public final void setMagDeclUsed(double magDeclUsed, WITSMLModel.PlaneAngleUom magDeclUsedUom)
    {
        // Checked before any assignment, so a failed call changes neither field.
        if(magDeclUsedUom == null)
        {
            throw new NullPointerException("magDeclUsedUom cannot be null");
        }
    	this.magDeclUsed = magDeclUsed;
    	this.magDeclUsedUom = magDeclUsedUom;
    }

    /**
     * Returns the gridCorUsedUom attribute.
     *
     * @return the gridCorUsedUom attribute
     */
    public final WITSMLModel.PlaneAngleUom getGridCorUsedUom()
    {
    	return gridCorUsedUom;
    }

    /**
     * Sets the gridCorUsedUom attribute.
     *
     */
    protected final void setGridCorUsedUom(WITSMLModel.PlaneAngleUom gridCorUsedUom)
    {
    	// Accepts null and leaves gridCorUsed unchanged.
    	this.gridCorUsedUom = gridCorUsedUom;
    }

    /**
     * Returns the gridCorUsed attribute.
     *
     * @return the gridCorUsed attribute
     */
    public final double getGridCorUsed()
    {
    	return gridCorUsed;
    }

    /**
     * Sets the gridCorUsed attribute.
     *
     * @param gridCorUsed The new gridCorUsed
     */
    public final void setGridCorUsed(double gridCorUsed, WITSMLModel.PlaneAngleUom gridCorUsedUom)
    {
        // Checked before any assignment, so a failed call changes neither field.
        if(gridCorUsedUom == null)
        {
            throw new NullPointerException("gridCorUsedUom cannot be null");
        }
    	this.gridCorUsed = gridCorUsed;
    	this.gridCorUsedUom = gridCorUsedUom;
    }
    
    /**
     * Returns the aziVertSectUom attribute.
     *
     * @return the aziVertSectUom attribute
     */
    public final WITSMLModel.PlaneAngleUom getAziVertSectUom()
    {
    	return aziVertSectUom;
    }

    /**
     * Sets the aziVertSectUom attribute.
     *
     */
    protected final void setAziVertSectUom(WITSMLModel.PlaneAngleUom aziVertSectUom)
    {
    	// Accepts null and leaves aziVertSect unchanged.
    	this.aziVertSectUom = aziVertSectUom;
    }

    /**
     * Returns the aziVertSect attribute.
     *
     * @return the aziVertSect attribute
     */
    public final double getAziVertSect()
    {
    	return aziVertSect;
    }

    /**
     * Sets the aziVertSect attribute.
     *
     * @param aziVertSect The new aziVertSect
     */
    public final void setAziVertSect(double aziVertSect, WITSMLModel.PlaneAngleUom aziVertSectUom)
    {
        // Checked before any assignment. The angle value itself is stored unchecked, with no range
        // limit.
        if(aziVertSectUom == null)
        {
            throw new NullPointerException("aziVertSectUom cannot be null");
        }
    	this.aziVertSect = aziVertSect;
    	this.aziVertSectUom = aziVertSectUom;
    }

    /**
     * Returns the dispNsVertSectOrigUom attribute.
     *
     * @return the dispNsVertSectOrigUom attribute
     */
    public final WITSMLModel.LengthUom getDispNsVertSectOrigUom()
    {
    	return dispNsVertSectOrigUom;
    }

    /**
     * Sets the dispNsVertSectOrigUom attribute.
     *
     */
    protected final void setDispNsVertSectOrigUom(WITSMLModel.LengthUom dispNsVertSectOrigUom)
    {
    	// Accepts null and leaves dispNsVertSectOrig unchanged.
    	this.dispNsVertSectOrigUom = dispNsVertSectOrigUom;
    }

    /**
     * Returns the dispNsVertSectOrig attribute.
     *
     * @return the dispNsVertSectOrig attribute
     */
    public final double getDispNsVertSectOrig()
    {
    	return dispNsVertSectOrig;
    }

    /**
     * Sets the dispNsVertSectOrig attribute.
     *
     * @param dispNsVertSectOrig The new dispNsVertSectOrig
     */
    public final void setDispNsVertSectOrig(double dispNsVertSectOrig, WITSMLModel.LengthUom dispNsVertSectOrigUom)
    {
        // Checked before any assignment, so a failed call changes neither field.
        if(dispNsVertSectOrigUom == null)
        {
            throw new NullPointerException("dispNsVertSectOrigUom cannot be null");
        }
    	this.dispNsVertSectOrig = dispNsVertSectOrig;
    	this.dispNsVertSectOrigUom = dispNsVertSectOrigUom;
    }

    /**
     * Returns the dispEwVertSectOrigUom attribute.
     *
     * @return the dispEwVertSectOrigUom attribute
     */
    public final WITSMLModel.LengthUom getDispEwVertSectOrigUom()
    {
    	return dispEwVertSectOrigUom;
    }

    /**
     * Sets the dispEwVertSectOrigUom attribute.
     *
     */
    protected final void setDispEwVertSectOrigUom(WITSMLModel.LengthUom dispEwVertSectOrigUom)
    {
    	// Accepts null and leaves dispEwVertSectOrig unchanged.
    	this.dispEwVertSectOrigUom = dispEwVertSectOrigUom;
    }

    /**
     * Returns the dispEwVertSectOrig attribute.
     *
     * @return the dispEwVertSectOrig attribute
     */
    public final double getDispEwVertSectOrig()
    {
    	return dispEwVertSectOrig;
    }

    /**
     * Sets the dispEwVertSectOrig attribute.
     *
     * @param dispEwVertSectOrig The new dispEwVertSectOrig
     */
    public final void setDispEwVertSectOrig(double dispEwVertSectOrig, WITSMLModel.LengthUom dispEwVertSectOrigUom)
    {
        // Checked before any assignment, so a failed call changes neither field.
        if(dispEwVertSectOrigUom == null)
        {
            throw new NullPointerException("dispEwVertSectOrigUom cannot be null");
        }
    	this.dispEwVertSectOrig = dispEwVertSectOrig;
    	this.dispEwVertSectOrigUom = dispEwVertSectOrigUom;
    }

    /**
     * Returns the definitive attribute.
     *
     * @return the definitive attribute
     */
    public final boolean getDefinitive()
    {
    	return definitive;
    }

    /**
     * Sets the definitive attribute.
     *
     * @param definitive The new definitive
     */
    public final void setDefinitive(boolean definitive)
    {
    	// Not checked against memory or finalTraj. Each flag is set on its own.
    	this.definitive = definitive;
    }

    /**
     * Returns the memory attribute.
     *
     * @return the memory attribute
     */
    public final boolean getMemory()
    {
    	return memory;
    }

    /**
     * Sets the memory attribute.
     *
     * @param memory The new memory
     */
    public final void setMemory(boolean memory)
    {
    	this.memory = memory;
    }

    /**
     * Returns the finalTraj attribute.
     *
     * @return the finalTraj attribute
     */
    public final boolean getFinalTraj()
    {
    	return finalTraj;
    }

    /**
     * Sets the finalTraj attribute.
     *
     * @param finalTraj The new finalTraj
     */
    public final void setFinalTraj(boolean finalTraj)
    {
    	this.finalTraj = finalTraj;
    }

    /**
     * Returns the aziRef attribute.
     *
     * @return the aziRef attribute
     */
    public final WITSMLModel.AziRef getAziRef()
    {
    	// Null until setAziRef is called, even though the setter rejects null.
    	return aziRef;
    }

    /**
     * Sets the aziRef attribute.
     *
     * @param aziRef The new aziRef
     */
    public final void setAziRef(WITSMLModel.AziRef aziRef)
    {
    	if(aziRef == null)
    	{
    	    throw new NullPointerException("aziRef cannot be null");
    	}
    	this.aziRef = aziRef;
    }

    /**
     * Returns the trajectoryStationSet attribute.
     *
     * @return the trajectoryStationSet attribute
     */
    public final Set<TrajectoryStation> getTrajectoryStationSet()
    {
	// Returns the stored set itself. The caller's edits change this trajectory's stations. It is
	// null until set.
	return trajectoryStationSet;
    }

    /**
     * Sets the trajectoryStationSet attribute.
     *
     * @param trajectoryStationSet The new trajectoryStationSet
     */
    public final void setTrajectoryStationSet(Set<TrajectoryStation> trajectoryStationSet)
    {
	// Keeps the caller's set without copying it. Null is accepted, and entries are not checked
	// against this trajectory's uid.
	this.trajectoryStationSet = trajectoryStationSet;
    }

    /**
     * Returns the common Data attribute of the Trajectory.
     *
     * @return the common Data of Trajectory
     */
    public final CommonData getCommonData()
    {
    	return commonData;
    }

    /**
     * Sets the common Data of Trajectory.
     *
     * @param commonData The new common Data
     */
    public final void setCommonData(CommonData commonData)
    {
    	// Null is accepted and means no common data.
    	this.commonData = commonData;
    }

    /**
     * Returns the custom Data attribute of the Trajectory.
     *
     * @return the CustomData of Trajectory
     */
    public final CustomData getCustomData()
    {
    	return customData;
    }

    /**
     * Sets the Custom Data attribute of the Trajectory.
     *
     * @param customData the custom data
     */
    public final void setCustomData(CustomData customData)
    {
    	// Null is accepted and means no custom data.
    	this.customData = customData;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final String getWITSMLType()
    {
	    // Fixed element name. Code that matches on it depends on this exact spelling.
	    return "trajectory";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getWITSMLContainerType()
    {
	// Type name with "s" appended, kept verbatim rather than spelled as an English plural.
	return "trajectorys";
    }
}
