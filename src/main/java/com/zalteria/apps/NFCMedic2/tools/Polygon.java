package com.zalteria.apps.NFCMedic2.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed polygon given by its vertices in order; the last vertex joins the first.
 */
public class Polygon {
	private final List<Point> vertices;

	private Polygon(List<Point> vertices) {
		this.vertices = vertices;
	}

	/**
	 * Even-odd rule: a ray from the point towards +x crosses the outline an odd number of times
	 * when the point is inside.
	 */
	public boolean contains(Point point) {
		boolean inside = false;
		for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
			Point a = vertices.get(i);
			Point b = vertices.get(j);
			if ((a.y > point.y) != (b.y > point.y)
					&& point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}

	public static class Builder {
		private final List<Point> vertices = new ArrayList<>();

		public Builder addVertex(Point point) {
			vertices.add(point);
			return this;
		}

		public Polygon build() {
			return new Polygon(vertices);
		}
	}
}
