package com.fendenor.api;

import java.util.ArrayList;

/**
 * The class <code>DynTreeWalker</code> is used by the T24TypesConvertible classes
 * implementation. It allows to navigate through the hierarchical tree that can be built
 * using the various separators used by T24.
 */
public class DynTreeWalker extends ArrayList<DynTreeWalker> {

	/**
	 * The separator used in the constructor
	 */
	char separator = '\uf8fe';

	/**
	 * The actual value contained by this level of the tree
	 */
	public String value = null;

	/**
	 * The index used while walking through the tree
	 */
	int index = 0;

	/**
	 * The parent node, used to rebuild the enclosing dynamic array in insertion mode
	 */
	private final DynTreeWalker parent;

	/**
	 * insertionMode switches next() and hasNext() to the insertion cursor and lets toString()
	 * rebuild the enclosing array instead of returning one leaf.
	 */
	boolean insertionMode = false;

	int level = 0;

	public void setInsertionMode(boolean m) {
		this.insertionMode = m;
	}

	boolean hasNext = true;

	/**
	 * Create a new <code>DynTreeWalker</code> based on a <code>String</code>
	 * @param value - The initial value
	 */
	public DynTreeWalker(String value) {
		// A null value becomes "", so hasNext() and toString() never see null on a root built
		// here; separator keeps its default and parent stays null.
		if (value == null)
			value = "";
		this.value = value;
		parent = null;
	}

	/**
	 * Create a new <code>DynTreeWalker</code> based on a <code>String</code> and uses the
	 * provided separator in the tree hierarchy
	 * @param separator
	 * @param value
	 */
	public DynTreeWalker(char separator, String value) {
		this(null, separator, value);
	}

	/**
	 * Create a new <code>DynTreeWalker</code> from a character array and uses the
	 * provided separator in the tree hierarchy
	 * @param separator
	 * @param value
	 */
	public DynTreeWalker(char separator, char value[]) {
		this(null, separator, value);
	}

	/**
	 * Create a new <code>DynTreeWalker</code> from a character array and uses the
	 * provided separator in the tree hierarchy
	 *
	 * @param parent - The reference on the parent <code>DynTreeWalker</code>
	 * @param separator - The separator to use
	 * @param v - The initial value for this part of the tree
	 */
	public DynTreeWalker(DynTreeWalker parent, char separator, String v) {
		this.value = v;
		this.separator = separator;
		this.parent = parent;
	}

	/**
	 * Allows to return the field indexed by the given index<br>
	 * returns null if index is out of range
	 *
	 * @param i - The index targeting an occurrence within a multivalued field
	 * @return the underlying <code>DynTreeWalker</code>, if found
	 */
	public DynTreeWalker field(int i) {
		// With children, returns child i. Without children, index 0 wraps this node's own value in
		// a new root, so a flat value reads as its single occurrence; any other index gives null.
		DynTreeWalker x = null;
		if (i < size()) {
			x = get(i);
		}
		else if (i == 0){
			x = new DynTreeWalker(this.value);
		}

		return x;
	}

	/**
	 * Resets the pointer to the 1st occurrence within the current field
	 */
	public void reset() {
		index = 0;
	}

	/**
	 * Used to create a multi-level tree from a simple structure when data come from
	 * a pure multivalued field
	 */
	public void makeMulti() {
		// Only acts on a childless node with a non-empty value, so a second call is a no-op. The
		// value is reparsed one separator lower.
		if (super.size() == 0) {
			if (value != null && value.length() > 0) {
				super.add(new DynTreeWalker((char) (separator - 1), value.toCharArray()));
			}
		}
	}

	/**
	 * Allows to navigate from one level to the next, using depth first strategy
	 */
	public DynTreeWalker next() {
		// In insertion mode this always returns null; callers check hasNextInsertion() instead.
		if (insertionMode) {
			moveNextInsertion(level);
			return null;
		}
		else
			return moveNext(level);
	}

	public void nextInsertion() {
		moveNextInsertion(level);
	}


	/**
	 * Helper method allowing to advance the cursor of this level.
	 * Used by <code>next</code>
	 *
	 * @param nb the hierarchy level (not used)
	 * @return the next <code>DynTreeWalker</code>, or null if there is none
	 */
	public DynTreeWalker moveNext(int nb) {
		// The cursor is advanced before reading, so the first call yields child 1; child 0 is read
		// through field(0) or nextField.
		index++;
		if (index < size()) {
			return get(index);
		} else {
			return null;
		}
	}

	public boolean moveNextInsertion(int nb) {
		// Descends nb-1 levels along each node's cursor, then advances the cursor at that depth;
		// with nb = 2 it steps into get(index) once. The cursor never passes size()-1, and the
		// result is kept on this node for hasNextInsertion().
		nb = Math.abs(nb);
		DynTreeWalker x = this;
		while (nb-- > 1) {
			if (x.size() == 0) {
				hasNext = false;
				return false;
			}
			x = x.get(x.index);
		}
		if (x.index < x.size() - 1) {
			x.index++;
			hasNext = true;
		}
		else {
			hasNext = false;
		}
		return hasNext;
	}

	public boolean hasNextInsertion() {
		return hasNext;
	}

	/**
	 * Returns true if a "Next" is available leaving the pointer unchanged<br>
	 * This function allows to know if there is at least one next element
	 * available, which is needed in combination with "nextField()"
	 *
	 * @return <code>true</code> if all the fields have not yet been processed.
	 */
	public boolean hasNext() {
		// Outside insertion mode a childless node still counts as one element while the cursor is
		// at 0 and its rendered value is non-empty.
		if (insertionMode) {
			return hasNextInsertion();
		}
		else
			return (index < size() || (index == 0 && toString().length() > 0));
	}

	/**
	 * Retrieves the next field and moves the cursor unless asked not to
	 * @param level - the hierarchy level
	 * @param dontMoveCursor - leaves the cursor unchanged when true
	 * @return the appropriate <code>DynTreeWalker</code>, or an empty one if the field is missing
	 */
	public DynTreeWalker nextField(int level, boolean dontMoveCursor) {
		level = Math.abs(level);
		// Past the last child a fresh empty node with this separator is returned instead of null,
		// so callers can keep reading. dontMoveCursor peeks without advancing. The level is set on
		// the returned child itself.
		if (index >= super.size()) {
			DynTreeWalker tw =  new DynTreeWalker(separator, "");
			tw.setLevel(level);
			return tw;
		}
		else {
			DynTreeWalker tw =  super.get(index);
			if (!dontMoveCursor) index++;
			tw.setLevel(level);
			return tw;
		}
	}

	public DynTreeWalker nextField(int level) {
		return nextField(level, false);
	}

	/**
	 * Tells the insertion level to all the sub-levels of the DynTreeWalker
	 */
	public void setLevel(int nb) {
		// Children are updated before this node; the level is stored as its absolute value.
		for (DynTreeWalker x : this) {
			x.setLevel(nb);
		}
		this.level = Math.abs(nb);
	}

	/**
	 * Create a new <code>DynTreeWalker</code> from a character array and uses the
	 * provided separator in the tree hierarchy.<br>
	 * <br>Recursive method
	 *
	 * @param parent - The reference on the parent <code>DynTreeWalker</code>
	 * @param separator - The separator to use
	 * @param p - The initial value for this part of the tree
	 */
	public DynTreeWalker(DynTreeWalker parent, char separator, char p[]) {
		// Splits p on separator. A segment holding any character from 0xF820 to 0xF8FF other than
		// separator is parsed again one separator lower; other segments become leaves. At least
		// one child is always added: an empty array gives one "" child, and "a" followed by
		// separator gives "a" and "". The value field stays null here.
		this.separator = separator;
		this.parent = parent;
		char v[];

		// Process the array of char
		int posDeb = 0;
		boolean multi = false;

		for (int i = 0; i < p.length; i++) {
			if (p[i] == separator) {
				v = new char[i - posDeb];
				System.arraycopy(p, posDeb, v, 0, v.length);
				if (multi) {
					super.add(new DynTreeWalker(this, (char) (separator - 1), v));
				} else {
					super.add(new DynTreeWalker(this, separator, new String(v)));
				}
				multi = false;
				posDeb = i + 1;
			} else if (p[i] > 0xF81F && p[i] <= 0xF8FF) {
				multi = true;
			}
		}
		v = new char[p.length - posDeb];
		System.arraycopy(p, posDeb, v, 0, v.length);
		if (multi) {
			super.add(new DynTreeWalker(this, (char) (separator - 1), v));
		} else {
			super.add(new DynTreeWalker(this, separator, new String(v)));
		}
	}

	/**
	 * Returns the escaped value at the current cursor position.
	 * In insertion mode the enclosing <code>DynArray</code> is rebuilt instead.
	 */
	@Override
	public String toString() {
		DynTreeWalker x = this;

		// Follows each cursor down to the current leaf.
		while (x.size() > 0 && x.index < x.size()) {
			x = x.get(x.index);
		}
		String res = x.value;

		boolean isBuilt = false;
		if (insertionMode && x.separator < (0xF8FE - level)) {
			DynTreeWalker x2  = x;
			do {
				x2 = x2.parent;
			} while (x2.parent.separator < (0xF8FE - level));
			res = x2.buildDynArray();
			isBuilt = true;
		}
		// Backslashes are doubled first; if this ran later, the backslashes added before quotes
		// and line breaks would be doubled too. Example: a"b becomes a\"b.
		if (!isBuilt && res != null) {
			res = res.replace("\\","\\\\");
			res = res.replace("\"","\\\"");
			res = res.replace("\n","\\n");
			res = res.replace("\r","\\r");
		}
		return res;
	}

	public String buildDynArray() {
		String res;
		if (this.size() == 0) {
			res = this.value;
		}
		else {
			res = "";
			// Joins children from the cursor onward with this node's separator, so children before
			// index are left out. A childless node yields its value.
			for (int i = this.index; i < this.size(); i++) {
				if (i > this.index) res += separator;
				res += this.get(i).buildDynArray();
			}
		}
		// Only leaves are escaped, so each value is escaped once whatever its depth.
		if (this.size() == 0 && res != null) {
			res = res.replace("\\","\\\\");
			res = res.replace("\"","\\\"");
			res = res.replace("\n","\\n");
			res = res.replace("\r","\\r");
		}
		return res;
	}
}
