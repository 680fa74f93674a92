/*
 * Stand-in for Google Play services (not served here): the rows one load answered with, read
 * until close() releases them.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T> {
	private List<T> rows;

	protected AbstractDataBuffer(List<T> rows) {
		this.rows = new ArrayList<T>(rows);
	}

	public int getCount() {
		return rows == null ? 0 : rows.size();
	}

	public T get(int i) {
		return rows.get(i);
	}

	@Override
	public Iterator<T> iterator() {
		return rows.iterator();
	}

	public void close() {
		rows = null;
	}
}
