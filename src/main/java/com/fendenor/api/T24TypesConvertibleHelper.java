package com.fendenor.api;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class T24TypesConvertibleHelper provides a series of utilities that can help developers dealing with T24TypesConvertible<br>
 * objects.<br>
 * It contains :<br>
 * <ul>
 * <li>bridging methods</li>
 * <li>tool methods</li>
 * </ul>
 * <br>
 * The bridging methods use dynamic method calls so that classes can be loaded later.<br>
 */
public class T24TypesConvertibleHelper {

	/**
	 * Joins occurrences in serialize() and splits return keys in toJsonObject(). sIM is a single
	 * character that is not a regex metacharacter, so String.split splits on it literally.
	 */
	static final char IM = 0xF8FF;
	static final String sIM = Character.toString(IM);

	/**
	 * List of supported types of fields
	 */
	public enum FIELD_TYPE  {VALUE, ERROR, OVERRIDE, ENRICHMENT}

	// -------------------
	// A set of bridge methods
	// -------------------

	/**
	 * Serialise the object to its JSON form
	 *
	 * @return the string in JSON format
	 */
	public static String toJSONString(Object obj) {
		if (obj instanceof T24TypesAbstractConvertible) {
			return ((T24TypesAbstractConvertible<?>)obj).toJSONString();
		}
		// obj must not be null here, unlike toDynArray(), which maps null to "".
		return obj.toString();
	}

	/**
	 * Stores the object that is transfered via complex type. When this occurs the object stays unserialised but ready to transport
	 *
	 * @param valueObject the object to store
	 */
	public static void storeObject(Object obj, Object valueObject) {
		if (obj == null) return;
		if (obj instanceof T24TypesAbstractConvertible) {
			((T24TypesAbstractConvertible<?>)obj).storeObject(valueObject);
		}
	}

	/**
	 * Retrieves the stored object if none occurs it returns null
	 *
	 * @return the stored object
	 */
	public static Object getStoredObject(Object obj) {
		if (obj == null) return null;
		if (obj instanceof T24TypesAbstractConvertible) {
			return ((T24TypesAbstractConvertible<?>)obj).getStoredObject();
		}
		return null;
	}

	/**
	 * Allow to serialise the object to a <i>DynArray</i> representation
	 *
	 * @return the string in <i>DynArray</i> format
	 */
	public static String toDynArray(Object obj) {
		if (obj == null) return "";
		if (obj instanceof T24TypesAbstractConvertible) {
			return ((T24TypesAbstractConvertible<?>)obj).toDynArray();
		}
		return obj.toString();
	}

	/**
	 * Deserialises and sets the states based on <i>DynArray</i> format<br>
	 *
	 * @param obj the object to set
	 */
	public static void setDynArray(Object obj, String s) {
		if (obj instanceof T24TypesAbstractConvertible) {
			((T24TypesAbstractConvertible<?>)obj).setDynArray(s);
		}
	}

	/**
	 * Bridge to the T24TypesAbstractConvertible.toJsonObject(String) but adding
	 * the handling of marks in the data
	 *
	 * @param obj the object to set
	 * @param returnkey the return key containing the Class information
	 * @return the JSONObject representation
	 */
	public static JSONObject toJsonObject(Object obj, String returnkey) {
		JSONObject res = null;
		// returnkey must not be null. The first key gives the result. For each further key, the
		// first element of its array under the same class-name key is appended. That class name is
		// the first key of the result, so one key is expected. Example: "A" + IM + "B" gives keys
		// A and B. A failure is printed and the partial result returned; a non-convertible object
		// gives null.
		String[] fields = returnkey.split(sIM);
		if (obj instanceof T24TypesAbstractConvertible) {
			res = ((T24TypesAbstractConvertible<?>)obj).toJsonObject(fields[0]);

			if (fields.length > 1) {
				try {
					String classname = (String)res.keySet().toArray()[0];
					JSONArray subKeys = res.getJSONArray(classname);
					for (int i=1; i<fields.length; i++) {
						JSONArray nextOne = ((T24TypesAbstractConvertible<?>)obj).toJsonObject(fields[i]).getJSONArray(classname);
						subKeys.put(nextOne.get(0));
					}
				}
				catch (Exception e) {
					System.err.println("Error in T24TypesConvertibleHelper during toJsonObject" + e);
				}
			}
		}

		return res;
	}

	/**
	 * Check if a multimark field has another occurrence to process
	 *
	 * @param obj
	 * @return
	 */
	public static boolean hasNextInsertion(Object obj) {
		// Walkers and convertibles share the insertion cursor calls; anything else has no next
		// occurrence.
		if (obj instanceof T24TypesAbstractConvertible) {
			return ((T24TypesAbstractConvertible<?>)obj).hasNextInsertion();
		}
		else if (obj instanceof DynTreeWalker) {
			return ((DynTreeWalker)obj).hasNextInsertion();
		}
		else
			return false;
	}

	/**
	 * Moves the pointer to the next occurrence in a multimark field
	 *
	 * @param obj
	 */
	public static void moveNextInsertion(Object obj, int level) {
		if (obj instanceof T24TypesAbstractConvertible) {
			((T24TypesAbstractConvertible<?>)obj).moveNextInsertion(level);
		}
		else if (obj instanceof DynTreeWalker) {
			((DynTreeWalker)obj).moveNextInsertion(level);
		}
	}

	/**
	 * Moves the pointer to the next occurrence in a multimark field
	 *
	 * @param obj
	 */
	public static void nextInsertion(Object obj) {
		if (obj instanceof T24TypesAbstractConvertible) {
			((T24TypesAbstractConvertible<?>)obj).nextInsertion();
		}
		else if (obj instanceof DynTreeWalker) {
			((DynTreeWalker)obj).nextInsertion();
		}
	}

	/**
	 * Serialise the object to its <i>JSONObject</i> form
	 *
	 * @param obj the object to set
	 * @return the JSONObject representation
	 */
	public static JSONObject asJSONObject(Object obj) {
		if (obj instanceof T24TypesAbstractConvertible) {
			return ((T24TypesAbstractConvertible<?>)obj).asJSONObject();
		}

		return null;
	}

	/**
	 * Initialize the internal members using the JSON tree walker.
	 *
	 * @param obj the object to set
	 * @param source the DynTreeWalker used to walk through the data
	 * @param k the indicator used during this <code>init</code> to retrieve defects (error, override, etc) associated to this field
	 * @param level the hierarchy level in the target data
	 * @return the result structure
	 */
	public static Object init(Object obj, DynTreeWalker source, boolean k, int level)
	{
		if (obj instanceof T24TypesAbstractConvertible) {
			return ((T24TypesAbstractConvertible<?>)obj).init(source, k, level);
		}
		return null;
	}

	/**
	 * Bridge to the insertion variant of init.
	 *
	 * @param obj the object to set
	 * @param source the DynTreeWalker used to walk through the data
	 * @param k the indicator used during this <code>init</code> to retrieve defects (error, override, etc) associated to this field
	 * @param level the hierarchy level in the target data
	 * @return the result structure
	 */
	public static Object initInsertion(Object obj, DynTreeWalker source, boolean k, int level) {
		if (obj instanceof T24TypesAbstractConvertible) {
			return ((T24TypesAbstractConvertible<?>)obj).initInsertion(source, k, level);
		}
		return null;
	}

	/**
	 * Do the initialisation of the object with a JSON String
	 *
	 * @param obj the object to set
	 * @param s the string in JSON format
	 * @param clazz the clazz if we need to force the instance type
	 * @return the result
	 */
	public static Object setJSONString(Object obj, String s, Class<?> clazz) {
		if (obj instanceof T24TypesAbstractConvertible) {
			return ((T24TypesAbstractConvertible<?>)obj).setJSONString(s, clazz);
		}
		else if (obj instanceof Enum<?>) {
			try {
				return getEnumField(clazz, s);
			}
			catch (Exception e) {}
		}

		return null;
	}

	/**
	 * Sets the is unmodifiable property
	 *
	 * @param unmodifiable new property for _isUnmodifiable
	 */
	public static void setIsUnmodifiable(Object obj, boolean unmodifiable) {
		if (obj instanceof T24TypesAbstractConvertible) {
			((T24TypesAbstractConvertible<?>)obj).setIsUnmodifiable(unmodifiable);
		}
	}

	/**
	 * Build a String appended to the one in input
	 *
	 * @param sb the StringBuilder into which the serialisation is stored
	 */
	public static void toJson(Object obj, StringBuilder sb) {
		if (obj instanceof T24TypesAbstractConvertible) {
			((T24TypesAbstractConvertible<?>)obj).toJson(sb);
		}
		else if (obj instanceof Enum<?>) {
			// Enums are appended by toString() with no quoting.
			sb.append(obj.toString());
		}
	}

	/**
	 * Build a String appended to the one in input
	 *
	 * @param key for sub tree decoding
	 */
	public static void toJson(Object obj, String key) {
		// The returned string is discarded.
		if (obj instanceof T24TypesAbstractConvertible) {
			((T24TypesAbstractConvertible<?>)obj).toJson(key);
		}
	}
	/**
	 * Gets the number of subfields available
	 *
	 * @return the number of subfields
	 */
	public static int getNbFields(Class clazz) {
		try {
			// getDeclaredMethod ignores inherited methods, so clazz must declare its own static
			// getNbFields(). Any failure is printed and 0 returned.
			Method m = clazz.getDeclaredMethod("getNbFields", (Class<?>[])null);
			return (Integer)m.invoke(null, (Object[])null);
		}
		catch (Exception e) {
			System.err.println("Error in T24TypesConvertibleHelper during getNbFields" + e);
			return 0;
		}
	}

	// ----------------------------------
	// -- Static parse functions
	// ---------------------------------

	/**
	 * Parse the <code>returnkey</code> to retrieve the defects appropriately
	 *
	 * @param clazz : class of the complex type
	 * @param resultset : JSONObject containing the response
	 * @param defectType : what kind of defects needs to be extracted
	 * @param fieldseparator : the separator character
	 * @param stringbuilders : set of StringBuilder, one per field that is not a complex type, which will be used to store the target information.
	 */
	public static void parse(Class clazz, JSONObject resultset, FIELD_TYPE defectType, char fieldseparator, List<StringBuilder> stringbuilders) throws JSONException {
		try {
			// Calls the static parse with this exact signature on clazz; setAccessible allows a
			// private one. Every failure, including exceptions thrown inside parse, is printed and
			// swallowed, so JSONException never leaves this method.
			Method m = clazz.getDeclaredMethod("parse", JSONObject.class, FIELD_TYPE.class, char.class, List.class);
			m.setAccessible(true);
			m.invoke(null, resultset, defectType, fieldseparator, stringbuilders);
		}
		catch (Exception e) {
			System.err.println("Error in T24TypesConvertibleHelper during parse" + e);
		}
	}

	/**
	 * Parse the <code>returnkey</code> to retrieve the defects appropriately
	 *
	 * @param clazz : class of the complex type
	 * @param followup : JSONArray containing the response
	 * @param defectType : what kind of defects needs to be extracted
	 * @param fieldseparator : the separator character
	 * @param stringbuilders : set of StringBuilder, one per field that is not a complex type, which will be used to store the target information.
	 */
	public static void parse(Class clazz, JSONArray followup, FIELD_TYPE defectType, char fieldseparator, List<StringBuilder> stringbuilders) throws JSONException {
		try {
			// Same reflective dispatch for a JSONArray source; failures are swallowed alike.
			Method m = clazz.getDeclaredMethod("parse", JSONArray.class, FIELD_TYPE.class, char.class, List.class);
			m.setAccessible(true);
			m.invoke(null, followup, defectType, fieldseparator, stringbuilders);
		}
		catch (Exception e) {
			System.err.println("Error in T24TypesConvertibleHelper during parse" + e);
		}
	}

	/**
	 * Parse the <code>returnkey</code> to retrieve the defects appropriately
	 *
	 * @param clazz : class of the complex type
	 * @param resultset : JSONObject containing the response from T24
	 * @param defectType : what kind of defects needs to be extracted
	 * @param fieldseparator : the separator character
	 * @param stringbuilder : StringBuilder to store the target information
	 */
	public static void parse(Class clazz, JSONObject resultset, FIELD_TYPE defectType, char fieldseparator, StringBuilder stringbuilder) throws JSONException {
		try {
			// Same dispatch with a single StringBuilder target.
			Method m = clazz.getDeclaredMethod("parse", JSONObject.class, FIELD_TYPE.class, char.class, StringBuilder.class);
			m.setAccessible(true);
			m.invoke(null, resultset, defectType, fieldseparator, stringbuilder);
		}
		catch (Exception e) {
			System.err.println("Error in T24TypesConvertibleHelper during parse" + e);
		}
	}

	/**
	 * Parse the <code>returnkey</code> to retrieve the defects appropriately
	 *
	 * @param clazz : class of the complex type
	 * @param followups : JSONArray containing the response
	 * @param defectType : what kind of defects needs to be extracted
	 * @param fieldseparator : the separator character
	 * @param stringbuilder : StringBuilder to store the target information.
	 */
	public static void parse(Class clazz, JSONArray followups, FIELD_TYPE defectType, char fieldseparator, StringBuilder stringbuilder) throws JSONException {
		try {
			// Same dispatch for a JSONArray source and a single StringBuilder target.
			Method m = clazz.getDeclaredMethod("parse", JSONArray.class, FIELD_TYPE.class, char.class, StringBuilder.class);
			m.setAccessible(true);
			m.invoke(null, followups, defectType, fieldseparator, stringbuilder);
		}
		catch (Exception e) {
			System.err.println("Error in T24TypesConvertibleHelper during parse" + e);
		}
	}

	/**
	 * Another convenience method to calling parse with a isMultiComplexInsideOverride default value at false
	 *
	 * @param clazz
	 */
	public static void parse(Class clazz,
							 Object field, FIELD_TYPE defectType,
							 char fieldseparator,
							 List<StringBuilder> stringbuilders) throws JSONException {
		parse(clazz, field, defectType, fieldseparator, stringbuilders, false);
	}

	/**
	 * Parse the <code>returnkey</code> to retrieve the defects appropriately
	 *
	 * @param clazz : class of the complex type
	 * @param field : field retrieved from a response
	 * @param defectType : what kind of defects needs to be extracted
	 * @param fieldseparator : the separator character
	 * @param stringbuilders : set of StringBuilder, one per field that is not a complex type, which will be used to store the target information.
	 * @param isMultiComplexInsideOverride : passed through to the parse method of the complex type
	 */
	public static void parse(Class clazz,
							 Object field, FIELD_TYPE defectType,
							 char fieldseparator,
							 List<StringBuilder> stringbuilders,
							 boolean isMultiComplexInsideOverride) throws JSONException {
		try {
			// Looks for a parse taking Object and a trailing boolean; a class without one only
			// prints an error.
			Method m = clazz.getDeclaredMethod("parse", Object.class, FIELD_TYPE.class, char.class, List.class, boolean.class);
			m.setAccessible(true);
			m.invoke(null, field, defectType, fieldseparator, stringbuilders, isMultiComplexInsideOverride);
		}
		catch (Exception e) {
			System.err.println("Error in T24TypesConvertibleHelper during parse" + e);
		}
	}

	// ----------------------------------
	// -- Static helper functions
	// ---------------------------------

	public static String serialize(Class clazz, String... s) throws Exception {
		// clazz needs an accessible no-arg constructor; failures from newInstance propagate.
		Object o = clazz.newInstance();
		if (!(o instanceof T24TypesAbstractConvertible)) {
			throw new Exception(clazz.getName() + " is not a proper complex type");
		}

		StringBuilder sb = new StringBuilder();
		// One instance is reused, so each JSON string reinitialises it before toDynArray().
		// Example: two inputs give atom1 + IM + atom2, and no inputs encode "".
		for (String json : s) {
			((T24TypesAbstractConvertible<?>)o).setJSONString(json, clazz);
			String dynAtom = ((T24TypesAbstractConvertible<?>)o).toDynArray();
			if (sb.length() > 0) {
				sb.append(sIM);
			}

			sb.append(dynAtom);
		}

		// The joined text goes to Base64.encode as UTF-8 bytes, and the result is read back as
		// UTF-8.
		return new String(Base64.encode(sb.toString().getBytes("UTF-8")), "UTF-8");
	}

	/**
	 * Utility method to safely retrieve an Enum received as a String and cast the String into an Enum.<br>
	 * This method is based on the values array not being overriden.
	 *
	 * @param loader the loader for the Class to use
	 * @param className the className to use as a type
	 * @param x the X object from which toString is going to be called to retrieve the name
	 * @return the matching Enum
	 * @throws Exception in case of problem
	 */
	public static Object getEnumField(ClassLoader loader, String className, Object x) throws Exception {
		String enumName = (x != null) ? x.toString() : "";

		// A null or empty name returns null before any class is loaded.
		if (enumName == null || enumName.length() == 0)
			return null;

		final Class<?> clazz = loader.loadClass(className);
		return getEnumField(clazz, x);
	}

	/**
	 * Utility method to safely retrieve a name against a typed Enum class<br>
	 * This method is based on the values array not being overriden.<br>
	 *
	 * @param clazz the Class to use
	 * @param x the X object from which toString is going to be called to retrieve the name
	 * @return the matching value
	 * @throws Exception in case of problem
	 */
	public static Object getEnumField(Class<?> clazz, Object x) throws Exception
	{
		String enumName = (x != null) ? x.toString() : "";

		// Matching uses toString(), so an enum that overrides toString() is matched on that text
		// rather than on name().
		if (enumName == null || enumName.length() == 0)
			return null;

		Field field = null;

		// The synthetic values array is named differently depending on the compiler
		try
		{
			// Reads the enum's static values array by reflection. If neither name exists, the
			// second NoSuchFieldException propagates to the caller.
			field = clazz.getDeclaredField("$VALUES");
		} catch (NoSuchFieldException e) {
			field = clazz.getDeclaredField("ENUM$VALUES");
		}

		// Needed because the values array is not public.
		field.setAccessible(true);

		for(Object obj : (Object[])field.get(null))
		{
			if(enumName.equals(obj.toString()))
			{
				return obj;
			}
		}
		// No match gives null, not an exception.
		return null;
	}
}
