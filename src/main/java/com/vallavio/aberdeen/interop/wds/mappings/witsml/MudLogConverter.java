/*
 * Adds no behaviour of its own; both the conversion check and the conversion itself pass straight
 * to ObjectConverter's implementations.
 */
package com.vallavio.aberdeen.interop.wds.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;

import java.util.Collection;

public class MudLogConverter extends ObjectConverter{
	public boolean canConvertObject(Object source, Object target) {
		return super.canConvertObject(source, target);
	}

	public Collection convertObject(Object source, Object target) throws MappingEngineException {
		return super.convertObject(source, target);
	}

}
