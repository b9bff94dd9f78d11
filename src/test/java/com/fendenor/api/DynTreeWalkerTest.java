package com.fendenor.api;

import static org.junit.Assert.*;

import org.junit.Test;

public class DynTreeWalkerTest {

	static final String RECORD = "a\uF8FEb1\uF8FDb2\uF8FCb3\uF8FEc";

	@Test
	public void readsADynamicArray() {
		DynTreeWalker w = new DynTreeWalker('\uF8FE', RECORD.toCharArray());
		assertEquals(3, w.size());
		assertEquals("a", w.field(0).toString());
		DynTreeWalker b = w.field(1);
		assertEquals('\uF8FD', b.separator);
		assertEquals("b1", b.field(0).toString());
		assertEquals("b3", b.field(1).field(1).toString());
		// An index past the end is expected to give null rather than throw.
		assertNull(b.field(5));

		assertEquals("a", w.nextField(0).toString());
		// Both calls return the same node, so the true flag does not move the cursor past b.
		assertSame(b, w.nextField(1, true));
		assertSame(b, w.nextField(1));
		assertEquals(1, b.level);
		assertEquals("c", w.nextField(0).toString());
		// Reading past the end yields an empty leaf, whereas next() signals the end with null.
		DynTreeWalker past = w.nextField(0);
		assertEquals("", past.toString());
		assertEquals(0, past.size());

		w.reset();
		assertSame(b, w.next());
		assertTrue(w.hasNext());
		assertEquals("c", w.next().toString());
		assertNull(w.next());
		assertFalse(w.hasNext());
		w.reset();
		assertTrue(w.hasNext());
		assertFalse(new DynTreeWalker("").hasNext());
	}

	@Test
	public void flatValues() {
		DynTreeWalker f = new DynTreeWalker("q");
		assertEquals("q", f.field(0).toString());
		assertNull(f.field(1));

		DynTreeWalker m = new DynTreeWalker("x\uF8FDy");
		// A second makeMulti leaves one wrapped node, so repeating the call adds no further
		// nesting.
		m.makeMulti();
		m.makeMulti();
		assertEquals(1, m.size());
		assertEquals("y", m.field(0).field(1).toString());

		// Backslash, quote, newline and carriage return are escaped as in JSON strings.
		assertEquals("a\\\\b\\\"c\\nd\\re", new DynTreeWalker("a\\b\"c\nd\re").toString());
	}

	@Test
	public void insertionMode() {
		DynTreeWalker w = new DynTreeWalker('\uF8FE', RECORD.toCharArray());
		w.setInsertionMode(true);
		w.setLevel(0);
		assertEquals("a", w.toString());
		assertNull(w.next());
		// After hasNextInsertion returns true, toString shows the second field with its inner
		// separators kept.
		assertTrue(w.hasNextInsertion());
		assertEquals("b1\uF8FDb2\uF8FCb3", w.toString());

		w.setLevel(1);
		// At level 1, a step at depth 2 moves from b1 to the b2/b3 sub-list; a further step finds
		// nothing and returns false.
		assertTrue(w.moveNextInsertion(2));
		assertEquals("b2\uF8FCb3", w.toString());
		assertFalse(w.moveNextInsertion(2));
		w.nextInsertion();
		assertTrue(w.hasNextInsertion());
		assertEquals("c", w.toString());
		w.nextInsertion();
		assertFalse(w.hasNextInsertion());
		assertFalse(w.hasNext());

		// Each value is escaped once, whatever its depth
		DynTreeWalker v = new DynTreeWalker('\uF8FD', "p\"q\uF8FCr".toCharArray());
		v.setInsertionMode(true);
		v.setLevel(1);
		assertEquals("p\\\"q\uF8FCr", v.toString());
		// At level 0 the whole first field is shown with its inner separators intact, and only the
		// quote is escaped.
		DynTreeWalker n = new DynTreeWalker('\uF8FE', "a\"b\uF8FDc\uF8FCd\uF8FEx".toCharArray());
		n.setInsertionMode(true);
		assertEquals("a\\\"b\uF8FDc\uF8FCd", n.toString());
	}
}
