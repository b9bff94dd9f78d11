package com.fendenor.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class T24TypesAbstractConvertible provides global behaviour and utilities for all the Complex Types<br>
 * It has to be extended by all these classes.
 *
 * @param <T>
 *            the generic type
 */
public abstract class T24TypesAbstractConvertible <T> {

	/**
	 * Used internally to store the first encountered exception
	 */
	private RuntimeException coreError = null;

	/**
	 * Boolean to tell whether the object is read-only or not
	 */
	private boolean __unmodifiable = false;

	/** Used to store any object while transporting complex type */
	private Object _anyObject = null;

	/**
	 * Held as is, not serialised; read back through getStoredObject() or the helper bridges.
	 */
	protected void storeObject(Object o) {
		_anyObject = o;
	}

	protected Object getStoredObject() {
		return _anyObject;
	}

	/**
	 * Initialize the internal members of the object based on a JSON structure
	 *
	 * @param data the data
	 */
	protected abstract void _initialise(String data);

	/**
	 * Gets the number of subfields available
	 *
	 * @return the number of subfields
	 */
	protected static int getNbFields() {
		// Static, so never overridden: the helper finds it with getDeclaredMethod on the concrete
		// class, so each subclass needs its own declaration.
		return 1;
	}

	protected abstract boolean hasNextInsertion();
	protected abstract void moveNextInsertion(int level);
	protected abstract void nextInsertion();

	/**
	 * Checks if the complex type is modifiable
	 *
	 * @return the <i>true</i> if it is modifiable, <i>false</i> otherwise
	 */
	public boolean isModifiable()
	{
		return !__unmodifiable;
	}

	/**
	 * Sets the is unmodifiable property
	 *
	 * @param unmodifiable new property for _isUnmodifiable
	 */
	protected void setIsUnmodifiable(boolean unmodifiable)
	{
		__unmodifiable = unmodifiable;
	}

	/**
	 * Returns the is unmodifiable property
	 *
	 * @return the is unmodifiable property
	 */
	protected boolean __isUnmodifiable()
	{
		return __unmodifiable;
	}

	/**
	 * A method that simply throws an exception if this is not modifiable. All mutating
	 * methods on subclasses should call this method.
	 */
	protected void checkModifiable() {
		// Every array-preparing method below calls this first, so a read-only object throws before
		// its JSON is touched.
		if(__isUnmodifiable()) {
			throw new UnsupportedOperationException ("Unmodifiable Object");
		}
	}

	/**
	 * Initialize the internal members using the JSON tree walker
	 *
	 * @param source the DynTreeWalker used to walk through the data
	 * @param k the indicator used during this <code>init</code> to retrieve defects (error, override, etc) associated to this field
	 * @param level the hierarchy level in the target data
	 * @return the result structure
	 */
	protected abstract Object init(DynTreeWalker source, boolean k, int level);
	protected abstract Object initInsertion(DynTreeWalker source, boolean k, int level);

	/**
	 * Do the initialisation of the object with a JSON String
	 *
	 * @param s the string in JSON format
	 * @param clazz the clazz if we need to force the instance type
	 * @return the result
	 */
	protected abstract T setJSONString(String s, Class<?> clazz);

	/**
	 * Do the initialisation of the object with a JSON Object
	 *
	 * @param o the object in JSON format
	 * @param clazz the clazz if we need to force the instance type
	 * @return the result
	 */
	protected abstract T setJSON(Object o, Class<?> clazz);

	/**
	 * Convenience method to verify if an object is null
	 * @return true if the object is null
	 */
	protected abstract boolean isNull();

	/**
	 * Build a String appended to the one in input
	 *
	 * @param sb the StringBuilder into which the serialisation is stored
	 */
	protected abstract void toJson(StringBuilder sb);
	protected abstract String toJson(String sb);

	/**
	 * Returns the JSON serialisation of this object
	 *
	 * @return the JSON serialised object
	 */
	protected abstract JSONObject asJSONObject();

	@Override
	public String toString()
	{
		// Reparses toJSONString() and indents by 2. Any exception, including invalid JSON, falls
		// back to the identity string with a marker, so toString() does not throw from
		// serialisation.
		try {
			return new JSONObject(toJSONString()).toString(2);
		} catch (Exception e) {
			return super.toString() + " (Not serialisable)";
		}
	}

	/**
	 * Allow to serialise the object to a <i>DynArray</i> representation
	 *
	 * @return the string in <i>DynArray</i> format
	 */
	protected abstract String toDynArray();

	/**
	 * Serialise the object to its JSON form
	 *
	 * @return the string in JSON format
	 */
	protected abstract String toJSONString();


	/**
	 * Deserialises and sets the states based on <i>DynArray</i> format
	 *
	 * @param s
	 *            the string in <i>DynArray</i> format
	 */
	protected abstract T setDynArray(String s);

	/**
	 * Serialise the object to its <i>JSONObject</i> form
	 *
	 * @param returnkey the return key containing the Class information
	 * @return the JSONObject representation
	 */
	protected abstract JSONObject toJsonObject(String returnkey);

	/**
	 * Ensures that the given position exists in the given fieldtype name. If possible there is no impact on the array. If
	 * the array had not that many elements then other are inserted with the right type so that integrity is kept
	 *
	 * @param position the position to verify
	 * @param type the type to use
	 * @param fieldname the name of the field
	 * @return the integer position
	 * @deprecated <code>prepareArrayFor[set|insert]</code> should be used instead.
	 */
	@Deprecated
	protected int ensureArrayPosition(Class<?> type, String fieldname, int position)
	{
		// With no JSON backing, position is returned and nothing changes.
		checkModifiable();
		final JSONObject json = asJSONObject();
		if (json == null)
		{
			return position;
		}

		JSONArray arr = json.optJSONArray(fieldname);
		if (arr == null)
		{
			arr = new JSONArray();
			json.put(fieldname, arr);
		}

		if (position < arr.length())
		{ // if the position is less that the length we need to shift all other
			// elements
			for (int i = arr.length(); i > position; i--)
			{
				// Shifts right by copying from the end; the slot at position keeps its old value
				// for the caller to overwrite. Example: [a,b,c] at position 1 becomes [a,b,b,c].
				arr.put(i, arr.get(i - 1));
			}
		}
		else
		{ // if > just push as many elements as needed
			// Pads up to position-1 so that position becomes the next append. Example: length 1
			// and position 3 fill indexes 1 and 2.
			for (int i = arr.length(); i < position; i++)
			{
				try
				{
					if (type == CharSequence.class)
					{
						arr.put(i, "");
					}
					else
					{
						arr.put(i, T24TypesConvertibleHelper.asJSONObject(type.newInstance()));
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		return position;
	}

	/**
	 * Make sure that there is enough elements in the array before inserting a new element
	 *
	 * @param type class name for the elements to insert
	 * @param fieldname the name of the field
	 * @param position the position to considere
	 */
	protected JSONArray prepareArrayForInsert(Class<?> type, String fieldname, int position)
	{
		// Returns null when there is no JSON backing.
		checkModifiable();
		final JSONObject json = asJSONObject();
		if (json == null)
		{
			return null;
		}

		JSONArray arr = json.optJSONArray(fieldname);
		if (arr == null)
		{
			arr = new JSONArray();
			json.put(fieldname, arr);
		}

		if (position < arr.length())
		{
			// Same shift as ensureArrayPosition; at or past the end, padding is left to
			// prepareArrayForSet.
			for (int i = arr.length(); i > position; i--)
			{
				arr.put(i, arr.get(i - 1));
			}
		}
		else { prepareArrayForSet(type,fieldname,position); }
		return arr;
	}

	/**
	 * Make sure that there is enough elements in the array before setting an element. if not it insert a blank element at
	 * the right type.
	 *
	 * @param type class name for the elements to insert
	 * @param fieldname the name of the field
	 * @param position the position to considere
	 */
	protected JSONArray prepareArrayForSet(Class<?> type, String fieldname, int position)
	{
		checkModifiable();
		final JSONObject json = asJSONObject();
		if (json == null)
		{
			return null;
		}

		JSONArray arr = json.optJSONArray(fieldname);
		if (arr == null)
		{
			arr = new JSONArray();
			json.put(fieldname, arr);
		}

		// A position equal to the length is already the next append, so only a larger position
		// pads: an empty string for CharSequence, otherwise a default instance of type as JSON.
		if (position > arr.length())
		{
			for (int i = arr.length(); i < position; i++)
			{
				try
				{
					if (type == CharSequence.class)
					{
						arr.put(i, "");
					}
					else
					{
						arr.put(i, T24TypesConvertibleHelper.asJSONObject(type.newInstance()));
					}
				}
				catch (Exception e) { }
			}
		}

		return arr;
	}

	/**
	 * Set the error encountered during the conversion and initialisation to the last error to be returned by
	 * <code>getRuntimeException()</code>
	 */
	protected void setRuntimeException(RuntimeException e) {
		// Replaces any earlier error; null clears it.
		this.coreError = e;
	}

	/**
	 * Gets the last error encountered during the conversion and initialisation
	 *
	 * @return the last exception as a <code>RuntimeException</code>,
	 *  null if none has been set.
	 */
	public RuntimeException getRuntimeException() {
		return coreError;
	}
}
