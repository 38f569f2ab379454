/*
 * Compares two objects by walking the no-argument getters of a declared type with reflection,
 * recursing into each returned value under a dotted path name, up to a maximum depth. Values are
 * never compared for equality directly: failures come from one-sided nulls, objects that are not
 * instances of the declared type, or registered specialized comparators. Paths can be excluded
 * with addIgnoredName, and comparators for particular classes can be added with
 * addSpecializedComparator before comparing.
 */
package com.sellenia.modelservice.testing;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecursiveDescentComparator implements ObjectComparator {


	/**
	 * The declared type that the top-level objects are checked against and whose getters are
	 * walked first.
	 */
	private final Class<?> rootType;
	private Map<Class<?>,ObjectComparator> specializedComparators = new HashMap<>();
	
	private final int maxDepth;
	/**
	 * Used for primitive return types and Class, which also covers the getClass method picked up
	 * from every object's getters.
	 */
	private ObjectComparator primitiveComparator = new ObjectComparator() {
		
		@Override
		public void compare(Object left, Object right) throws ComparisonException {
			// Primitives are always equal
		}

		@Override
		public void compare(String name, Object left, Object right) throws ComparisonException {
		}
	};
	
	/**
	 * Exact path strings to skip; the root path is "" and children append "." plus the getter
	 * name, e.g. ".getMaps.getName".
	 */
	private Set<String> ignoredNames = new HashSet<>();

	public RecursiveDescentComparator(Class<?> rootType, int maxDepth) {
		this.rootType = rootType;
		this.maxDepth = maxDepth;
	}

	@Override
	public void compare(Object left, Object right) throws ComparisonException {
		compare("", left, right);
	}

	@Override
	public void compare(String name, Object left, Object right) throws ComparisonException {
		compareRecursively(name, left, right, rootType, 0);
	}

	// name includes path, progressively extended as we traverse lower in recursion
	private void compareRecursively(String name, Object left, Object right, Class<?> type, int depth) throws ComparisonException {
		
		if (ignoredNames.contains(name)) {
			return;
		}
		System.out.println("name: " + name);
		
		// TODO: handle collections
		if (depth > maxDepth) {
			// The root is at depth 0, so maxDepth 2 compares grandchildren and stops at depth 3;
			// such paths are still printed.
			return;
		}
		if (left == null && right == null) {
			return;
		}
		if (left == null) {
			throw new ComparisonException(name, "left object is null");
		}
		if (right == null) {
			throw new ComparisonException(name, "right object is null");
		}
		
		// A specialized comparator is chosen by exact class match on the declared type, not the
		// runtime type, and replaces both the instance checks and the recursion.
		ObjectComparator specialComp = getSpecializedComparator(type);
		if (specialComp != null) {
			specialComp.compare(name, left, right);
			return;
		}
		
		// Checks use the getter's declared return type, so children are always walked through that
		// type's getters.
		if (!type.isInstance(left)) {
			throw new ComparisonException(name, "left does not implement " + type.getName());
		}
		if (!type.isInstance(right)) {
			throw new ComparisonException(name, "right does not implement " + type.getName());
		}
		
		try {
			List<MemberInfo> containedTypes = getAllContainedMethodsForType(type);
			for (MemberInfo info : containedTypes) {
				try {
					Object leftSubObject = info.getter.invoke(left);
					Object rightSubObject = info.getter.invoke(right);
					String subObjectName = name + "." + info.name;
					compareRecursively(subObjectName, leftSubObject, rightSubObject, info.type, depth + 1);
				} catch (InvocationTargetException e) {
					// A getter that throws UnsupportedOperationException is skipped; any other
					// failure inside a getter is rethrown wrapped in RuntimeException.
					if (e.getCause() instanceof UnsupportedOperationException) {
						continue;
					}
					throw new RuntimeException(e);
				}
			}
		} catch (IllegalArgumentException e1) {
			throw new RuntimeException(e1);
		} catch (IllegalAccessException e1) {
			throw new RuntimeException(e1);
		}
	}

	protected List<MemberInfo> getAllContainedMethodsForType(Class<?> parentType) {
		List<MemberInfo> containedMethods = new ArrayList<MemberInfo>();
		for (Method m : parentType.getMethods()) {
			if (isGetterMethod(m)) {
				Class<?> returnType = m.getReturnType();
				MemberInfo memberInfo = new MemberInfo(returnType, m, m.getName());
				containedMethods.add(memberInfo);
			}
		}
		return containedMethods;
	}

	private boolean isGetterMethod(Method m) {
		String methodName = m.getName();
		// Index 3 is the character right after the prefix for both "get" and "all", so getX and
		// allScanningDevices qualify, while get and getter do not.
		boolean hasGetterName = (methodName.startsWith("get") || methodName.startsWith("all")) && methodName.length() > 3
				&& Character.isUpperCase(methodName.charAt(3));
		boolean takesNoArgs = m.getParameterTypes().length == 0;
		return hasGetterName && takesNoArgs;
	}
	
	static class MemberInfo {

		public final Class<?> type;
		public final Method getter;
		public final String name;

		public MemberInfo(Class<?> type, Method getter, String name) {
			this.type = type;
			this.getter = getter;
			this.name = name;
		}

	}

	public void addSpecializedComparator(Class<?> klass, ObjectComparator comp) {
		specializedComparators.put(klass, comp);
	}
	
	private ObjectComparator getSpecializedComparator(Class<?> klz) {
		
		if (klz.isPrimitive() || klz.equals(Class.class)) {
			return primitiveComparator;
		} else {				
			for (Map.Entry<Class<?>,ObjectComparator> me :  specializedComparators.entrySet()) {
				// A linear scan with equals gives the same result as a direct map lookup by key.
				if (me.getKey().equals(klz)) {
					return me.getValue();
				}
			}
			return null;
		}
	}

	public void addIgnoredName(String name) {
		ignoredNames.add(name); 
	}
}
