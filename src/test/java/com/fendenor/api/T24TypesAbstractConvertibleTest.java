/*
 * Tests the base class's handling of JSON array fields and its toString. Each array helper is
 * checked to refuse changes on a read-only object, and to pad or duplicate entries so that an
 * insert or a set at a given position can succeed.
 */
package com.fendenor.api;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class T24TypesAbstractConvertibleTest {

	static Customer customer(String json) {
		Customer c = new Customer();
		c.setJSONString(json, Customer.class);
		return c;
	}

	@Test
	public void readOnlyObjectsRefuseChanges() {
		Customer c = customer("{\"tags\":[\"a\"]}");
		// Once marked unmodifiable, each of the three array helpers throws and the array keeps its
		// single element.
		c.setIsUnmodifiable(true);
		assertFalse(c.isModifiable());
		assertThrows(UnsupportedOperationException.class, () -> c.prepareArrayForInsert(CharSequence.class, "tags", 0));
		assertThrows(UnsupportedOperationException.class, () -> c.prepareArrayForSet(CharSequence.class, "tags", 3));
		assertThrows(UnsupportedOperationException.class, () -> c.ensureArrayPosition(CharSequence.class, "tags", 3));
		assertEquals(1, c.json.getJSONArray("tags").length());
	}

	@Test
	public void arraysArePreparedForInsertAndSet() {
		Customer c = customer("{\"tags\":[\"a\",\"b\",\"c\"]}");
		// Insert at 1 copies the element at 1, giving [a,b,b,c]; set at 6 pads with empty strings
		// to length 6, and a smaller index leaves the length unchanged.
		assertEquals("[\"a\",\"b\",\"b\",\"c\"]", c.prepareArrayForInsert(CharSequence.class, "tags", 1).toString());
		assertEquals("[\"a\",\"b\",\"b\",\"c\",\"\",\"\"]", c.prepareArrayForSet(CharSequence.class, "tags", 6).toString());
		assertEquals(6, c.prepareArrayForSet(CharSequence.class, "tags", 2).length());
		assertEquals("[\"a\",\"a\",\"b\",\"b\",\"c\",\"\",\"\"]", c.prepareArrayForInsert(CharSequence.class, "tags", 0).toString());

		// A missing key gets a new array; with a complex element type the padding is JSONObjects.
		JSONArray subs = c.prepareArrayForInsert(Customer.class, "subs", 2);
		assertEquals(2, subs.length());
		assertTrue(subs.get(1) instanceof JSONObject);

		Customer d = customer("{\"tags\":[\"a\"]}");
		// Padding to position 3 returns 3; position 0 then grows the array by one, copying the
		// first element as an insert does.
		assertEquals(3, d.ensureArrayPosition(CharSequence.class, "tags", 3));
		assertEquals("[\"a\",\"\",\"\"]", d.json.getJSONArray("tags").toString());
		d.ensureArrayPosition(CharSequence.class, "tags", 0);
		assertEquals("[\"a\",\"a\",\"\",\"\"]", d.json.getJSONArray("tags").toString());
	}

	@Test
	public void toStringIndentsOrMarks() {
		// toString pretty-prints the JSON with two-space indentation.
		assertEquals("{\n  \"city\": \"Paris\",\n  \"name\": \"Ann\"\n}", customer("{\"name\":\"Ann\",\"city\":\"Paris\"}").toString());
		Customer broken = new Customer() {
			@Override
			protected String toJSONString() {
				return "not json";
			}
		};
		// When toJSONString does not return valid JSON, toString appends " (Not serialisable)".
		assertTrue(broken.toString().endsWith(" (Not serialisable)"));
	}
}
