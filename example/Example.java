import org.json.JSONObject;

import com.fendenor.api.DynTreeWalker;
import com.fendenor.api.T24TypesAbstractConvertible;
import com.fendenor.api.T24TypesConvertibleHelper;

/**
 * Plays the library's caller: declares its own complex type and enum, reads a dynamic array,
 * serialises two JSON records and looks up an enum value.
 */
public class Example {

	/** The caller's enum */
	public enum Status {ACTIVE, CLOSED}

	/** The caller's complex type: a name and a city backed by a JSONObject */
	public static class Customer extends T24TypesAbstractConvertible<Customer> {
		JSONObject json = new JSONObject();

		protected void _initialise(String data) { json = new JSONObject(data); }
		protected Customer setJSONString(String s, Class<?> clazz) { _initialise(s); return this; }
		protected String toDynArray() { return json.optString("name") + '\uF8FE' + json.optString("city"); }
		protected String toJSONString() { return json.toString(); }
		protected JSONObject asJSONObject() { return json; }

		// The rest of the contract is not used by this example
		protected boolean hasNextInsertion() { return false; }
		protected void moveNextInsertion(int level) { }
		protected void nextInsertion() { }
		protected Object init(DynTreeWalker source, boolean k, int level) { return this; }
		protected Object initInsertion(DynTreeWalker source, boolean k, int level) { return this; }
		protected Customer setJSON(Object o, Class<?> clazz) { json = (JSONObject) o; return this; }
		protected boolean isNull() { return json.isEmpty(); }
		protected void toJson(StringBuilder sb) { sb.append(json); }
		protected String toJson(String key) { return json.optString(key); }
		protected Customer setDynArray(String s) { return this; }
		protected JSONObject toJsonObject(String returnkey) { return json; }
	}

	/** Shows a leaf as its value and a node as the list of its children */
	static String show(DynTreeWalker w) {
		if (w.size() == 0) {
			return w.toString();
		}
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < w.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(show(w.field(i)));
		}
		return sb.append("]").toString();
	}

	public static void main(String[] args) throws Exception {
		String dyn = "Ann Lee\uF8FE12 High St\uF8FDFlat 3\uF8FCFloor 2\uF8FEGB";
		DynTreeWalker record = new DynTreeWalker('\uF8FE', dyn.toCharArray());
		for (int f = 1; f <= record.size(); f++) {
			System.out.println("field " + f + ": " + show(record.nextField(1)));
		}

		String base64 = T24TypesConvertibleHelper.serialize(Customer.class,
				"{\"name\":\"Ann\",\"city\":\"Paris\"}", "{\"name\":\"Bob\",\"city\":\"Oslo\"}");
		System.out.println("serialized: " + base64);

		System.out.println("enum: " + T24TypesConvertibleHelper.getEnumField(Status.class, "CLOSED"));
	}
}
