/*
 * Builds an object of a chosen class through libGDX reflection, picking the constructor by an
 * ordered list of parameter types. One shared instance is reused: getInstance sets the target
 * class and empties both parameter lists, addParameter appends a type and value in step, and
 * createInstance or constructorExists then looks up the constructor whose signature matches those
 * types in order. Because the state is shared, a second getInstance call before creation discards
 * the first setup.
 */
package com.solvetor.utils.reflection;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Constructor;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdx.GdxUtils;

public class ReflectedConstructor
{
	private static ReflectedConstructor inst;
	private Class<?> classToConstruct;
	
	/**
	 * Kept in step with values: entry i of each list forms constructor parameter i.
	 */
	private Array<Class> classes = new Array<Class>(true, 16, Class.class);
	private Array<Object> values = new Array<Object>(true, 16, Object.class);
	
	private ReflectedConstructor()
	{}
	
	static public ReflectedConstructor getInstance(Class<?> pClassToConstruct)
	{
		if (inst == null)
		{
			inst = new ReflectedConstructor();
		}
		
		inst.classToConstruct = pClassToConstruct;
		inst.classes.clear();
		inst.values.clear();
		
		return inst;
	}
	
	public Object createInstance()
	{
		// Only debug or desktop builds reject a class lacking ReflectedConstruction; elsewhere the
		// lookup goes ahead.
		if (GdxUtils.isDebugOrDesktop() && !ClassReflection.isAssignableFrom(ReflectedConstruction.class, classToConstruct))
		{
			throw new RuntimeException("Class '" + classToConstruct.getName() + "' does not implement ReflectedConstruction. This is recommended so that ProGuard doesn't destroy it.");
		}
		
		try
		{
			Constructor constructor = ClassReflection.getConstructor(classToConstruct, getParameterTypes());
			return constructor.newInstance(getParameterValues());
		}
		catch (Exception e)
		{
			// Any lookup or invocation failure is logged and reaches the caller as null.
			ErrorHandler.logError(e, true);
			return null;
		}
	}
	
	public boolean constructorExists()
	{
		try
		{
			// A missing matching constructor yields false rather than an exception.
			Constructor constructor = ClassReflection.getConstructor(classToConstruct, getParameterTypes());
			return (constructor != null);
		}
		catch (ReflectionException e)
		{
			return false; 
		}
	}
	
	public void addParameter(Class pClass, Object pValue)
	{
		if (pClass == null)
		{
			throw new IllegalArgumentException("Class passed to ReflectedConstructor is null");
		}
		// A primitive type accepts its boxed value, for example int.class with an Integer of 5.
		checkParameter(pClass, pValue);
		classes.add(pClass);
		values.add(pValue);
	}
	
	/**
	 * Accepts boxed values for primitive parameter types; otherwise the value must be null or an instance of the given class.
	 */
	private void checkParameter(Class pClass, Object pValue)
	{
		if (pClass == byte.class && pValue.getClass() == Byte.class)
		{
			return;
		}
		if (pClass == short.class && pValue.getClass() == Short.class)
		{
			return;
		}
		if (pClass == int.class && pValue.getClass() == Integer.class)
		{
			return;
		}
		if (pClass == long.class && pValue.getClass() == Long.class)
		{
			return;
		}
		if (pClass == float.class && pValue.getClass() == Float.class)
		{
			return;
		}
		if (pClass == double.class && pValue.getClass() == Double.class)
		{
			return;
		}
		if (pClass == boolean.class && pValue.getClass() == Boolean.class)
		{
			return;
		}
		if (pClass == char.class && pValue.getClass() == Character.class)
		{
			return;
		}
		if (pValue == null || ClassReflection.isInstance(pClass, pValue))
		{
			return;
		}
		
		throw new RuntimeException("Passed object is not a type of " + pClass.getName() + ". Object is " + pValue + " (" + pValue.getClass().getName() + ")");
	}
	
	private Class[] getParameterTypes()
	{
		// Trims the backing array to the element count, so two added parameters give an array of
		// length two rather than sixteen slots padded with nulls.
		classes.shrink();
		
		return classes.items;
	}
	
	private Object[] getParameterValues()
	{
		values.shrink();
		
		return values.items;
	}
}
