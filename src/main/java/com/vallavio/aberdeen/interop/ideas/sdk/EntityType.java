/*
 * Maps an IDEAS type object to the classes of the entities it describes, and creates such
 * entities. The session's class name for objectKey drives each decision. determineEntityClass and
 * determineDetailClass pick a class from it, in some cases by following a pointer attribute and
 * reading a string attribute of the object found. createEntity calls both, creates the entity and
 * an optional detail object, and links the entity back to this type. The type name is cached in
 * the inherited name field, and hasParentType walks the ParentEntity pointer chain.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;

import java.util.Map;

public class EntityType extends BaseObject
{
    
    /** returns the IDEAS class of the entities described by this type */
    public String determineEntityClass() throws IdeasException
    {
        String result;
        result = null;
        try
        {
        	// Fixed names cover five type classes. logType and parameterType read the name from a
        	// referenced object instead. Any other class name leaves the result null.
        	String className = ((IdeasKeyProvider) session).getClassName(objectKey);
            if (className.equals("activityType"))
            {
                result = "activity";
            }
            else if (className.equals("eventType"))
            {
                result = "event";
            }
            else if (className.equals("facilityType"))
            {
                result = "facility";
            }
            else if (className.equals("equipmentType"))
            {
                result = "equipmentItem";
            }
            else if (className.equals("logType"))
            {
                //
                // determined by the referenced log type
                //
                result = getPointerAttribute( "logType", NO_LOCK ).getStringAttribute( "EntityClassName" );
            }
            else if (className.equals("materialType"))
            {
                result = "material";
            }
            else if (className.equals("parameterType"))
            {
                //
                // detailed parameter
                //
                result = getPointerAttribute( "ParameterType", NO_LOCK ).getStringAttribute( "ShortName" );
            }
        }
        catch (Exception e)
        {
            // Any failure in the lookups is rethrown as IdeasException with the original as cause.
            throw new IdeasException("Unable to determine entity class", e);
        }
        return result;
    }
    
    public String determineDetailClass() throws IdeasException
    {
        String result;
        result = null;
        try
        {
        	String className = ((IdeasKeyProvider) session).getClassName(objectKey);
        	
        	// stays null for parameterType and for unrecognised classes, so the method then
        	// returns null and createEntity makes no detail object.
        	BaseObject obj = null;
        	
            if (className.equals("activityType"))
            {
                obj = getPointerAttribute("ActivityType", NO_LOCK);
            }
            else if (className.equals("eventType"))
            {
            	obj = getPointerAttribute("eventType", NO_LOCK);
            }
            else if (className.equals("facilityType"))
            {
            	obj = getPointerAttribute("facilityType", NO_LOCK);
            }
            else if (className.equals("equipmentType"))
            {
            	obj = getPointerAttribute("RefEquipmentType", NO_LOCK);
            }
            else if (className.equals("logType"))
            {
            	obj = getPointerAttribute("logType", NO_LOCK);
            }
            else if (className.equals("materialType"))
            {
            	obj = getPointerAttribute("materialType", NO_LOCK);
            }
            else if (className.equals("parameterType"))
            {
            	
            }
            if (obj != null) {
            	// The detail class is the ShortName of the referenced type object; for example,
            	// for equipmentType it is read from the object behind RefEquipmentType.
            	result = obj.getStringAttribute("ShortName");
            }
        }
        catch (Exception e)
        {
            throw new IdeasException("Unable to determine detail class", e);
        }
        return result;
    }
    
    /** instantiates a new entity of this type, together with its type detail
     *  object if the type has one
     */
    public BaseObject createEntity() throws IdeasException
    {
        BaseObject entity;
        entity = null;
        try
        {
        	// Both classes are resolved before anything is created, so a lookup failure aborts
        	// before any new object exists.
        	String entityClass = determineEntityClass();
        	String detailClass = determineDetailClass();
        	BaseObjectProvider session = (BaseObjectProvider)this.session;
            // Asks the provider for one new key of the entity class; only entities[0] is used.
            long[] entities = session.newObjects(entityClass, 1);
            BaseObject newEntity = BaseObject.newInstance(this.session, entities[0]);
            if (detailClass != null) {
            	long[] details = session.newObjects(detailClass, 1);
            	newEntity.setAttribute("EntityTypeDetail", (EntityTypeDetail)BaseObject.newInstance(this.session, details[0]));
            }
            
            String cls = ((IdeasKeyProvider)this.session).getClassName(objectKey);
            // Parameter entities point back to their type through ParameterType, and all other
            // entities through EntityType.
            if (cls.equals("parameterType"))
            	newEntity.setAttribute("ParameterType", this);
            else
                newEntity.setAttribute("EntityType", this);
            entity = newEntity;
        }
        catch (Exception e)
        {
            throw new IdeasException("Unable to create new entity", e);
        }
        return entity;
    }
    
    public String getName() {
    	// TypeName is read once and kept in name. If the read fails, the inherited name is
    	// returned without caching, so the read is tried again on the next call.
    	if (name == null) {
    		try {
				name = getStringAttribute("TypeName");
			} catch (IdeasException e) {
				return super.getName();
			}
    	}
    	return name;
    }
    
    public void setAttributes(Map attrs) throws IdeasException {
    	super.setAttributes(attrs);
    	// Keeps the cached name in step when TypeName is written, so getName does not return an
    	// old value.
    	String typeName = (String)attrs.get("TypeName");
    	if (typeName != null)
    		name = typeName;
    }
    
    /** returns true if the specified "type" is a parent of this entity */
    public boolean hasParentType(String type) throws IdeasException {
    	// The type argument becomes a key through getCookedKey. That key is compared with each
    	// ancestor's key, starting from this type's ParentEntity.
    	long findKey = ((IdeasKeyProvider) session).getCookedKey(type);

    	for (EntityType parent = (EntityType) getPointerAttribute("ParentEntity", NO_LOCK);
    		parent != null;
    		parent = (EntityType) parent.getPointerAttribute("ParentEntity", NO_LOCK))
    	{
    		// A parent that does not match is opened read-only before its own ParentEntity pointer
    		// is read. The walk ends with false when a pointer is null.
    		if (parent.getKey() == findKey)
    			return true;
    		else if (!parent.isOpen())
    			parent.open(false);
    	}
    	
    	return false;
    }
}
