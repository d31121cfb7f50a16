package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

import java.util.Map;

/**
 * Form data travels both ways through a Map: the getter fills the caller's map and the setter
 * reads it back.
 */
public interface EditableProvider {
	/*
	 * Marshals the given data into the formdata argument.
	 */
	void getEditableAttributes(long key, Map formData, int options) throws IdeasException;
	/*
	 * Takes data as processed by the dialog code.
	 */
	void setEditableAttributes(long key, Map formData) throws IdeasException;
	/*
	 * Gets the editable type for the given objectKey.
	 */
	String getEditableType(long key) throws IdeasException;	
}
