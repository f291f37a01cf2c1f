/*
 * A Serializable value with equals and hashCode over x and y, so an RPC round trip can compare the
 * copy it gets back with the one it sent. For example, (1,2) hashes to 1*31+2 = 33.
 */
package open.unreal.testapp;

import java.io.Serializable;

/** A Serializable value, sent as serialized bytes. */
public class Point implements Serializable {
	private static final long serialVersionUID = 1L;
	public final int x;
	public final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
	}

	@Override
	public int hashCode() {
		return x * 31 + y;
	}
}
