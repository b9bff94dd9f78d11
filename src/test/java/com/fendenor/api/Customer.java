package com.fendenor.api;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A caller's complex type for the tests: a name and a city backed by a <code>JSONObject</code>.
 */
public class Customer extends T24TypesAbstractConvertible<Customer> {

	/**
	 * Holds all of the object's state; every conversion reads this object or replaces it.
	 */
	JSONObject json = new JSONObject();

	/**
	 * Stays null until initInsertion, so calling an insertion method first throws
	 * NullPointerException.
	 */
	DynTreeWalker walker;

	/**
	 * Matches the two fields, name and city, that init reads and toDynArray writes.
	 */
	protected static int getNbFields() {
		return 2;
	}

	/**
	 * Appends only the value stored under the field type's enum name to the first builder, or an
	 * empty string when that key is absent.
	 */
	private static void parse(JSONObject resultset, T24TypesConvertibleHelper.FIELD_TYPE defectType, char sep, List<StringBuilder> sbs) {
		sbs.get(0).append(resultset.optString(defectType.name()));
	}

	protected void _initialise(String data) {
		json = new JSONObject(data);
	}

	protected boolean hasNextInsertion() {
		return walker.hasNextInsertion();
	}

	protected void moveNextInsertion(int level) {
		walker.moveNextInsertion(level);
	}

	protected void nextInsertion() {
		walker.nextInsertion();
	}

	protected Object init(DynTreeWalker source, boolean k, int level) {
		// Each nextField call advances the cursor, so the first value read is the name and the
		// second is the city.
		json.put("name", source.nextField(level).toString());
		json.put("city", source.nextField(level).toString());
		return this;
	}

	protected Object initInsertion(DynTreeWalker source, boolean k, int level) {
		walker = source;
		// The walker is switched to insertion mode at the caller's level before its current value
		// is read as the name.
		source.setInsertionMode(true);
		source.setLevel(level);
		json.put("name", source.toString());
		return this;
	}

	protected Customer setJSONString(String s, Class<?> clazz) {
		_initialise(s);
		return this;
	}

	protected Customer setJSON(Object o, Class<?> clazz) {
		json = (JSONObject) o;
		return this;
	}

	protected boolean isNull() {
		return json.isEmpty();
	}

	protected void toJson(StringBuilder sb) {
		sb.append(toJSONString());
	}

	protected String toJson(String key) {
		return json.optString(key);
	}

	protected JSONObject asJSONObject() {
		return json;
	}

	protected String toDynArray() {
		return json.optString("name") + '\uF8FE' + json.optString("city");
	}

	protected String toJSONString() {
		return json.toString();
	}

	protected Customer setDynArray(String s) {
		init(new DynTreeWalker('\uF8FE', s.toCharArray()), false, 0);
		return this;
	}

	protected JSONObject toJsonObject(String returnkey) {
		// Wraps the single value under returnkey in a one-element array under "Customer";
		// JSONObject.get throws JSONException when the key is absent.
		return new JSONObject().put("Customer", new JSONArray().put(json.get(returnkey)));
	}
}
