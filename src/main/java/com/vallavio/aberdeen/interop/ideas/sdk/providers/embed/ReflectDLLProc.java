package com.vallavio.aberdeen.interop.ideas.sdk.providers.embed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Runs a method or constructor through reflection. The outcome goes to methodResult, not
 * DLLProc.result.
 */
public class ReflectDLLProc extends DLLProc {
	public Object object=null;
	public String methodName=null;
	public Class[] methodSig=null;
	public Object[] methodArgs=null;
	public Object methodResult=null;
	public ReflectDLLProc(Object object, String methodName,
		Class[] methodSig, Object[] methodArgs, boolean block) {
		super(block);
			setObject(object);
			setMethodName(methodName);
			setMethodSig(methodSig);
			setMethodArgs(methodArgs);
		}
		/**
		 * Uses the implicit DLLProc() constructor, so block is true.
		 */
		public ReflectDLLProc(Object object, String methodName, Class[] methodSig, Object[] methodArgs) {
			setObject(object);
			setMethodName(methodName);
			setMethodSig(methodSig);
			setMethodArgs(methodArgs);
		}	
		public void call() throws Exception {
			Class c;
			Constructor construct; 
			Method method = null;
			Object[] args = null;
			// A Class object selects that class's constructors or methods. For a static method,
			// invoke ignores the receiver.
			if (object instanceof java.lang.Class)
				c = (java.lang.Class) object;
			else
				c = object.getClass();

			// a null method name means the constructor is invoked
			if ( methodName == null ) {
				// Only constructors declared on c itself match. methodSig must equal the parameter
				// types exactly.
				construct = c.getDeclaredConstructor(methodSig);
				args = methodArgs;
				methodResult = construct.newInstance(args);
			} else {
				// Matches only methods declared on c, not inherited ones. An exception thrown by
				// the target arrives wrapped in InvocationTargetException.
				method = c.getDeclaredMethod(methodName,methodSig); 
				methodResult = method.invoke(object,methodArgs);
			}
		}
		
		/**
		 * Returns the methodArgs.
		 * @return Object[]
		 */
		public Object[] getMethodArgs() {
			return methodArgs;
		}

		/**
		 * Sets the methodArgs.
		 * @param methodArgs The methodArgs to set
		 */
		public void setMethodArgs(Object[] methodArgs) {
			this.methodArgs = methodArgs;
		}

		/**
		 * Returns the methodName.
		 * @return String
		 */
		public String getMethodName() {
			return methodName;
		}

		/**
		 * Sets the methodName.
		 * @param methodName The methodName to set
		 */
		public void setMethodName(String methodName) {
			this.methodName = methodName;
		}

		/**
		 * Returns the methodSig.
		 * @return Class[]
		 */
		public Class[] getMethodSig() {
			return methodSig;
		}

		/**
		 * Sets the methodSig.
		 * @param methodSig The methodSig to set
		 */
		public void setMethodSig(Class[] methodSig) {
			this.methodSig = methodSig;
		}

		/**
		 * Returns the object.
		 * @return Object
		 */
		public Object getObject() {
			return object;
		}

		/**
		 * Sets the object.
		 * @param object The object to set
		 */
		public void setObject(Object object) {
			this.object = object;
		}

		/**
		 * Returns the methodResult.
		 * @return Object
		 */
		public Object getMethodResult() {
			return methodResult;
		}

	}
