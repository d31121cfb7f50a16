/*
 * Describes one Wellview object type. It keeps plural caption labels (other captions and flags
 * come from BaseDescription), field descriptions keyed by XML tag, an optional primary field, and
 * the Instance objects of this type keyed by id. Adding a duplicate field or instance, or removing
 * an absent instance, raises WellviewException. getObjects exposes the instances read-only.
 */
package com.vallavio.aberdeen.interop.wellview;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class WellviewObjectDescription extends BaseDescription {
    private WellviewFileData owner;
    private String caplp;
    private String capsp;
    private FieldDescription primaryField;
    /**
     * Keyed by the field's XML tag. A lookup of an unknown tag returns null, which the parser uses
     * to tell known fields from new ones.
     */
    private HashMap fields;
    /**
     * Keyed by Instance id, so two instances with the same id cannot both be held.
     */
    private HashMap objects;

    public WellviewObjectDescription() {
	owner=null;
	caplp=null;
	capsp=null;
	primaryField=null;
	fields=new HashMap();
	objects=new HashMap();
    }

    public WellviewObjectDescription(WellviewFileData owner) {
	this();
	setOwner(owner);
    }

    /**
     * Leaves owner null; the parser builds descriptions this way before they are registered in a
     * WellviewFileData.
     */
    public WellviewObjectDescription(String xmlTag) {
	super(xmlTag);
	owner=null;
	caplp=null;
	capsp=null;
	primaryField=null;
	fields=new HashMap();
	objects=new HashMap();
    }

    public WellviewObjectDescription(String xmlTag, WellviewFileData owner) {
	super(xmlTag);
	caplp=null;
	capsp=null;
	primaryField=null;
	fields=new HashMap();
	objects=new HashMap();
	setOwner(owner);
    }

    public String getLongCaptionLabelPlural() {
	return caplp;
    }

    public void setLongCaptionLabelPlural(String caplp) {
	this.caplp=caplp;
    }

    public String getShortCaptionLabelPlural() {
	return capsp;
    }

    public void setShortCaptionLabelPlural(String capsp) {
	this.capsp=capsp;
    }

    public WellviewFileData getOwner() {
	return owner;
    }

    public void setOwner(WellviewFileData owner) {
	this.owner=owner;
    }

    public FieldDescription getFieldDescription(String fieldName) {
	return (FieldDescription)fields.get(fieldName);
    }

    public void addFieldDescription(FieldDescription field) throws WellviewException {
	// Fields are matched by exact XML tag, so tags differing only in case are kept apart.
	if (fields.get(field.getXMLTag())!=null) {
	    throw new WellviewException("Object already has field \""
				  +field.getXMLTag()+"\" defined.");
	}
	else {
	    fields.put(field.getXMLTag(), field);
	}
	return;
    }

    public FieldDescription getPrimaryFieldDescription() {
	return primaryField;
    }

    public void setPrimaryFieldDescription(FieldDescription field) {
	primaryField=field;
	return;
    }

    /**
     * An unknown name sets the primary field to null.
     */
    public void setPrimaryFieldDescription(String fieldName) {
	setPrimaryFieldDescription(getFieldDescription(fieldName));
    }

    public Instance getInstance(String id) {
	return (Instance)objects.get(id);
    }

    public void addInstance(Instance wellview) throws WellviewException {
	if (objects.get(wellview.getId())!=null) {
	    throw new WellviewException("Instance already defined \""
				  +wellview.getId()+"\" defined.");
	}
	else {
	    objects.put(wellview.getId(), wellview);
	}
	return;
    }

    public void removeInstance(Instance wellview) throws WellviewException {
	// Only an instance whose id is present can be removed; otherwise WellviewException is thrown.
	if (objects.get(wellview.getId())==null) {
	    throw new WellviewException("Instance not defined \""
				  +wellview.getId()+"\" defined.");
	}
	else {
	    objects.remove(wellview.getId());
	}
	return;
    }

    public Collection getObjects() {
	// The view is backed by the map, so instances added later show through it, but it cannot be
	// changed through the view.
	return Collections.unmodifiableCollection(objects.values());
    }
}
