package com.vallavio.aberdeen.interop.witsml.mappings.las;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.las.LasParser;
import com.vallavio.aberdeen.interop.las.selector.LasTreeModel;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;

import java.util.Collection;
import java.util.Vector;

/**
 * Base for LAS converters: records the source block and whether the target WITSML version is 1.3,
 * and creates no instances itself.
 */
public abstract class LasConverter extends ObjectConverter
{
	protected LasParser.Block block;
	protected boolean is131 = false;

	
	/**
	 * Accepts either a LasObjectInstance wrapping a block or a bare block; anything else throws.
	 */
	@Override
	public Collection convertObject(Object source, Object data)	throws MappingEngineException
	{

		// We're expecting a LasObjectInstance
		if(source == null || !(source instanceof LasTreeModel.LasObjectInstance))
		{
			// Instead, we're expecting the block directly
			if(source == null || !(source instanceof LasParser.Block) )
				throw new MappingEngineException("Invalid source specified, expecting a LasParser.Block");
			
			else
			{
				this.block = (LasParser.Block) source;
				
				
				RepositoryVersion version = ((LasToWitsmlEngine)getMappingEngine()).getWITSMLVersion();
				// For major 1, minors 1 and 2 clear is131 and minor 3 sets it; any other minor
				// throws. A major other than 1 leaves is131 unchanged.
				switch(version.getMajor())
				{
					case 1:
						switch(version.getMinor())
						{
						case 1:
						case 2:
							this.is131 = false;
							break;
						case 3:
							this.is131 = true;
							break;
						default:
							throw new MappingEngineException("Unknown version of WITSML requested: " + version.toString());
						}
						break;
				}
				
				// Return an empty vector so the connection can go on, but don't actually create instances
				return new Vector(1);
			}
		}
		else
		{			
			// We are expecting a known type of a LasParser.Block
			Object object = ((LasTreeModel.LasObjectInstance) source).getObject();
			if (object == null || !(object instanceof LasParser.Block) )
				throw new MappingEngineException("Invalid source specified, expecting a LasParser.Block");
			else
			{
				this.block = (LasParser.Block) object;
				
				// Same version handling as for a bare block.
				RepositoryVersion version = ((LasToWitsmlEngine)getMappingEngine()).getWITSMLVersion();
				switch(version.getMajor())
				{
					case 1:
						switch(version.getMinor())
						{
						case 1:
						case 2:
							this.is131 = false;
							break;
						case 3:
							this.is131 = true;
							break;
						default:
							throw new MappingEngineException("Unknown version of WITSML requested: " + version.toString());
						}
						break;
				}
				
				// Return an empty vector so the connection can go on, but don't actually create instances
				return new Vector(1);
				
			}
		}
	}

	
}
