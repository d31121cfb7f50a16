/*
 * Describes how to label one kind of WITSML document part. It holds an identity source, a
 * descriptor source and an optional range-descriptor source, each a string paired with a TYPE_
 * code that says whether the string names an attribute, names a child element, or is used
 * literally, plus a top-level flag. DynamicParseTools builds these for its lookup tables and reads
 * them back through the getters.
 */
package com.vallavio.aberdeen.interop.witsml;

public class DocumentPartIdentityMetaData {
	
	/**
	 * TYPE_UNKNOWN is the default for every type field; DynamicParseTools has no case for it, so
	 * the matching value on the part is left untouched.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_ATTRIBUTE = 1;
	public static final int TYPE_ELEMENT = 2;
	public static final int TYPE_STRING = 3;
	
	String identityString = "";
	String descriptorString = "";
	/**
	 * Stays null with TYPE_UNKNOWN unless both range setters are called, which leaves the
	 * descriptor without a range suffix.
	 */
	String rangeDescriptorString = null;
	
	int identityType = TYPE_UNKNOWN;
	int descriptorType = TYPE_UNKNOWN;
	int rangeDescriptorType = TYPE_UNKNOWN;
	
	boolean isTopLevelObject = false;
	
	public DocumentPartIdentityMetaData(String identityString, int identityType, 
			String descriptorString, int descriptorType, boolean isTopLevelObject) {
		this.identityString = identityString;
		this.identityType = identityType;
		this.descriptorString = descriptorString;
		this.descriptorType = descriptorType;
		this.isTopLevelObject = isTopLevelObject;
	}
	
	/**
	 * Same as the five-argument constructor with isTopLevelObject set to false.
	 */
	public DocumentPartIdentityMetaData(String identityString, int identityType, 
			String descriptorString, int descriptorType) {
		this.identityString = identityString;
		this.identityType = identityType;
		this.descriptorString = descriptorString;
		this.descriptorType = descriptorType;
		this.isTopLevelObject = false;
	}
	
	public int getDescriptorType() {
		return descriptorType;
	}
	public void setDescriptorType(int descriptorType) {
		this.descriptorType = descriptorType;
	}
	public String getDescriptorString() {
		return descriptorString;
	}
	public void setDescriptorString(String descriptorString) {
		this.descriptorString = descriptorString;
	}
	public int getIdentityType() {
		return identityType;
	}
	public void setIdentityType(int identityType) {
		this.identityType = identityType;
	}
	public String getIdentityString() {
		return identityString;
	}
	public void setIdentityString(String identityString) {
		this.identityString = identityString;
	}
	public String getRangeDescriptorString() {
		return rangeDescriptorString;
	}
	public void setRangeDescriptorString(String rangeDescriptorString) {
		this.rangeDescriptorString = rangeDescriptorString;
	}
	public int getRangeDescriptorType() {
		return rangeDescriptorType;
	}
	public void setRangeDescriptorType(int rangeDescriptorType) {
		this.rangeDescriptorType = rangeDescriptorType;
	}
	public boolean isTopLevelObject() {
		return isTopLevelObject;
	}
	public void setTopLevelObject(boolean isTopLevelObject) {
		this.isTopLevelObject = isTopLevelObject;
	}
	
}
