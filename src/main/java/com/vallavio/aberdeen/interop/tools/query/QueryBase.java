package com.vallavio.aberdeen.interop.tools.query;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all query model items. Using beans rules, domain info
 * (that's class attributes not stored as {@link java.util.Map} values)
 * will be bound as beans properties. Note that we use an internal
 * {@link java.util.Map} to store values to support arbitrary domain
 * wise extensions.
 */
public abstract class QueryBase implements Serializable
{
	/**
	 * The map is created on first setProperty. Change events fire only after a listener has been
	 * added.
	 */
	private static final long serialVersionUID = 3532522760825753975L;
	
	///////////////////////////////////////////////////////////////////////////
	// Property names

	/**
	 * The name property for session and transactions.
	 */
	public static final String PROPERTY_NAME = "name";

	///////////////////////////////////////////////////////////////////////////
	// Domain

	/**
	 * The internal property map.
	 */
	private Map<String, Object> properties;

	/**
	 * Access the internal property {@link Map}.
	 * 
	 * @return the property map, or <code>null</code> if none is set.
	 */
	public Map<String, Object> getProperties()
	{
		// Returns the live map, or null until the first setProperty or setProperties.
		return properties;
	}

	/**
	 * Set the internal property map.
	 * 
	 * @param properties
	 */
	public void setProperties(Map<String, Object> properties)
	{
		// Replacing the whole map fires no change events.
		this.properties = properties;
	}

	/**
	 * Returns a stored property value.
	 * 
	 * @param key
	 *            the property key (name)
	 * @return the value of the property.
	 * @see QueryBase
	 */
	public Object getProperty(String key)
	{
		if (properties == null)
			return null;
		else
			return properties.get(key);
	}

	/**
	 * Removes a property.
	 * 
	 * @param key
	 *            the property key.
	 */
	public void removeProperty(String key)
	{
		if (properties != null)
		{
			Object oldValue = properties.remove(key);
			// Removing an absent key, or one mapped to null, fires nothing.
			if (changeSupport != null && oldValue != null)
				changeSupport.firePropertyChange(key, oldValue, null);
		}
	}

	/**
	 * Set a property value.
	 * 
	 * @param key
	 *            the property key.
	 * @param value
	 *            the property value.
	 */
	public void setProperty(String key, Object value)
	{
		if (properties == null)
		{
			properties = new HashMap<String, Object>();
		}
		Object oldValue = properties.put(key, value);
		if (changeSupport != null)
		{
			// PropertyChangeSupport skips the event when the old and new values are equal and
			// non-null.
			changeSupport.firePropertyChange(key, oldValue, value);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Property change handling

	/**
	 * The explicit bound properties.
	 */
	protected PropertyChangeSupport changeSupport;

	/**
	 * Add a property change listener.
	 * 
	 * @param listener
	 *            the listener to add.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		if (changeSupport == null)
			changeSupport = new PropertyChangeSupport(this);
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a property change listener.
	 * 
	 * @param listener
	 *            the listener to remove.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		if (changeSupport != null)
		{
			changeSupport.removePropertyChangeListener(listener);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Implementation helpers

	/**
	 * {@inheritDoc}
	 * <em>If the property {@link QueryBase#PROPERTY_NAME} has been
	 * set</em> then the returned string value is the object's name.
	 */
	@Override
	public String toString()
	{
		// The name must be a String, otherwise the cast throws ClassCastException.
		String rc = (String) getProperty(PROPERTY_NAME);
		if (rc == null)
			rc = super.toString();
		return rc;
	}
}
