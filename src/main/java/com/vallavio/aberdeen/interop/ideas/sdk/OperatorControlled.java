/*
 * Objects that can find their owning operator implement this interface. The nested helper holds
 * the shared steps: the object must be open, the session supplies the operator's key, and that
 * operator is loaded without a lock and wrapped as an Operator.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.OperatorProvider;

public interface OperatorControlled
{
	Operator determineOperator() throws IdeasException;

	class DetermineOperatorProc
	{
		static Operator determineOperator(BaseObject object) throws IdeasException
		{
			if (!object.isOpen())
			{
				throw new IdeasException("The IdeasPseudoObject must be open before you call determineOperator() !!");
			}

			long k = ((OperatorProvider)object.session).determineOperator(object.objectKey);
			// A key of zero means no operator was found, and null is returned.
			if (k==0)
			{
				// no operator found
				return null;
			}

			((BaseObjectProvider)object.session).loadObjects(
					new long[] { k },
					BaseObject.NO_LOCK);

			return (Operator)BaseObject.newInstance(object.session, k);
		}
	}
}
