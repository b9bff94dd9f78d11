/*
 * Checks that the message passes through unchanged, and that a blank id becomes null while a
 * non-blank id is kept.
 */
package com.fendenor.tafj.common.exception;

import static org.junit.Assert.*;

import org.junit.Test;

public class JBCCatchableExceptionTest {

	@Test
	public void carriesMessageAndId() {
		JBCCatchableException e = new JBCCatchableException("boom", "  ");
		assertNull(e.getId());
		assertEquals("boom", e.getLocalizedMessage());
		assertEquals("E1", new JBCCatchableException("boom", "E1").getId());
	}
}
