// Replacement for the Free Pascal runtime's procedural-variable base (org.freepascal.rtl is not
// served by any registry): a method bound by name through reflection.
package org.freepascal.rtl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class FpcBaseProcVarType
{
	public TMethod method = new TMethod();

	public FpcBaseProcVarType()
	{
	}

	/**
	 * Binds methodName of inst. When inst is a Class, the method is a static "class method" that
	 * takes that class as its first argument.
	 */
	public FpcBaseProcVarType(Object inst, String methodName, Class[] paramTypes)
	{
		Class<?> cls = (inst instanceof Class) ? (Class<?>)inst : inst.getClass();
		Class[] types = paramTypes;
		if (inst instanceof Class)
		{
			types = new Class[paramTypes.length + 1];
			types[0] = Class.class;
			System.arraycopy(paramTypes, 0, types, 1, paramTypes.length);
		}
		Method m = findMethod(cls, methodName, types);
		if (m == null && inst instanceof Class)
			m = findMethod(cls, methodName, paramTypes);
		if (m == null)
			throw new IllegalArgumentException("Method not found: " + methodName);
		m.setAccessible(true);
		method = new TMethod(m, inst);
	}

	public FpcBaseProcVarType(TMethod meth)
	{
		method = new TMethod(meth.code, meth.data);
	}

	private static Method findMethod(Class<?> cls, String name, Class[] types)
	{
		for (Class<?> c = cls; c != null; c = c.getSuperclass())
		{
			try
			{
				return c.getDeclaredMethod(name, types);
			}
			catch (NoSuchMethodException e)
			{
				// look in the superclass
			}
		}
		return null;
	}

	protected Object invokeObjectFunc(Object[] args)
	{
		Method m = (Method)method.code;
		Object target = method.data;
		Object[] callArgs = args;
		if (target instanceof Class && Modifier.isStatic(m.getModifiers()))
		{
			if (m.getParameterCount() == args.length + 1)
			{
				callArgs = new Object[args.length + 1];
				callArgs[0] = target;
				System.arraycopy(args, 0, callArgs, 1, args.length);
			}
			target = null;
		}
		try
		{
			return m.invoke(target, callArgs);
		}
		catch (InvocationTargetException e)
		{
			Throwable t = e.getTargetException();
			if (t instanceof RuntimeException)
				throw (RuntimeException)t;
			if (t instanceof Error)
				throw (Error)t;
			throw new RuntimeException(t);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	public void fpcDeepCopy(FpcBaseProcVarType dest)
	{
		dest.method = new TMethod(method.code, method.data);
	}
}
