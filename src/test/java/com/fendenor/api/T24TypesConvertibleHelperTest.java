/*
 * Tests the static helper that forwards each call to a complex type, an enum or a walker according
 * to the argument's runtime type, and otherwise returns null, an empty string or false. It covers
 * the conversion bridges, insertion stepping, merging of return keys, reflective calls to static
 * methods, Base64 serialisation and enum lookup by name.
 */
package com.fendenor.api;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import com.fendenor.api.T24TypesConvertibleHelper.FIELD_TYPE;

public class T24TypesConvertibleHelperTest {

	public enum Color {RED, GREEN}

	static final String ANN = "{\"name\":\"Ann\",\"city\":\"Paris\"}";

	/**
	 * Builds the customer through the helper, so the JSON bridge is exercised as well.
	 */
	static Customer ann() {
		return (Customer) T24TypesConvertibleHelper.setJSONString(new Customer(), ANN, Customer.class);
	}

	@Test
	public void bridgesReachTheComplexType() {
		Customer c = ann();
		// Null becomes an empty string, while a plain string passes through unchanged.
		assertEquals("", T24TypesConvertibleHelper.toDynArray(null));
		assertEquals("Ann\uF8FEParis", T24TypesConvertibleHelper.toDynArray(c));
		assertEquals("plain", T24TypesConvertibleHelper.toDynArray("plain"));

		Customer d = new Customer();
		T24TypesConvertibleHelper.setDynArray(d, "Bob\uF8FEOslo");
		assertEquals("Oslo", d.json.get("city"));
		assertTrue(new JSONObject(ANN).similar(new JSONObject(T24TypesConvertibleHelper.toJSONString(c))));
		assertSame(c.json, T24TypesConvertibleHelper.asJSONObject(c));
		// A non-complex argument yields null instead of an exception.
		assertNull(T24TypesConvertibleHelper.asJSONObject("x"));

		assertSame(d, T24TypesConvertibleHelper.init(d, new DynTreeWalker('\uF8FE', "Cy\uF8FERome".toCharArray()), false, 0));
		assertEquals("Rome", d.json.get("city"));
		assertNull(T24TypesConvertibleHelper.init("x", null, false, 0));

		// For an enum the result is the constant named by the string, not the argument itself; a
		// non-enum argument gives null.
		assertEquals(Color.GREEN, T24TypesConvertibleHelper.setJSONString(Color.RED, "GREEN", Color.class));
		assertNull(T24TypesConvertibleHelper.setJSONString("x", "GREEN", Color.class));

		StringBuilder sb = new StringBuilder();
		T24TypesConvertibleHelper.toJson(Color.RED, sb);
		T24TypesConvertibleHelper.toJson(d, sb);
		// An enum writes its name and a complex type writes its JSON, both to the same builder.
		assertEquals("RED" + d.json, sb.toString());

		// Any object can be attached to a complex type and read back; a non-complex argument gives
		// null.
		T24TypesConvertibleHelper.storeObject(c, sb);
		assertSame(sb, T24TypesConvertibleHelper.getStoredObject(c));
		assertNull(T24TypesConvertibleHelper.getStoredObject("x"));
	}

	@Test
	public void insertionCallsReachComplexTypesAndWalkers() {
		Customer c = new Customer();
		DynTreeWalker w = new DynTreeWalker('\uF8FE', "a\uF8FEb1\uF8FDb2".toCharArray());
		// Level 1 is passed through to the customer, which then reads the walker's current value
		// "a" as its name.
		T24TypesConvertibleHelper.initInsertion(c, w, false, 1);
		assertEquals("a", c.json.get("name"));
		T24TypesConvertibleHelper.nextInsertion(c);
		assertTrue(T24TypesConvertibleHelper.hasNextInsertion(c));
		// The helper also accepts the walker directly; stepping at depth 2 brings it to b2.
		T24TypesConvertibleHelper.moveNextInsertion(w, 2);
		assertTrue(T24TypesConvertibleHelper.hasNextInsertion(w));
		assertEquals("b2", w.toString());
		T24TypesConvertibleHelper.nextInsertion(w);
		// The customer shares w, so advancing w also ends the customer's insertion.
		assertFalse(T24TypesConvertibleHelper.hasNextInsertion(c));
		assertFalse(T24TypesConvertibleHelper.hasNextInsertion("x"));
	}

	@Test
	public void toJsonObjectMergesReturnKeys() {
		JSONObject o = T24TypesConvertibleHelper.toJsonObject(ann(), "name\uF8FFcity");
		assertEquals("{\"Customer\":[\"Ann\",\"Paris\"]}", o.toString());
		assertNull(T24TypesConvertibleHelper.toJsonObject("x", "name"));
	}

	@Test
	public void reflectiveDispatch() throws Exception {
		// Calls the class's static getNbFields by reflection, and returns 0 for a class without
		// one.
		assertEquals(2, T24TypesConvertibleHelper.getNbFields(Customer.class));
		assertEquals(0, T24TypesConvertibleHelper.getNbFields(String.class));

		List<StringBuilder> sbs = new ArrayList<>();
		sbs.add(new StringBuilder());
		JSONObject rs = new JSONObject().put("ERROR", "bad");
		T24TypesConvertibleHelper.parse(Customer.class, rs, FIELD_TYPE.ERROR, '\uF8FE', sbs);
		assertEquals("bad", sbs.get(0).toString());
		// A class without a static parse leaves the builders unchanged.
		T24TypesConvertibleHelper.parse(String.class, rs, FIELD_TYPE.ERROR, '\uF8FE', sbs);
		assertEquals("bad", sbs.get(0).toString());
	}

	@Test
	public void serializeJoinsRecordsInBase64() throws Exception {
		String s = T24TypesConvertibleHelper.serialize(Customer.class, ANN, "{\"name\":\"Bé\",\"city\":\"Nice\"}");
		String decoded = new String(java.util.Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
		assertEquals("Ann\uF8FEParis\uF8FFBé\uF8FENice", decoded);
		// A class that is not a complex type is rejected with a message naming the class.
		Exception e = assertThrows(Exception.class, () -> T24TypesConvertibleHelper.serialize(String.class, "{}"));
		assertEquals("java.lang.String is not a proper complex type", e.getMessage());
	}

	@Test
	public void getEnumFieldLooksUpByName() throws Exception {
		assertEquals(Color.GREEN, T24TypesConvertibleHelper.getEnumField(Color.class, "GREEN"));
		// An unknown or empty name gives null rather than an IllegalArgumentException.
		assertNull(T24TypesConvertibleHelper.getEnumField(Color.class, "BLUE"));
		assertNull(T24TypesConvertibleHelper.getEnumField(Color.class, ""));
		ClassLoader loader = getClass().getClassLoader();
		assertEquals(Color.RED, T24TypesConvertibleHelper.getEnumField(loader, Color.class.getName(), "RED"));
		// The class-loader overload finds the enum by class name and gives null for an unknown
		// class.
		assertNull(T24TypesConvertibleHelper.getEnumField(loader, "no.such.Type", null));
	}
}
