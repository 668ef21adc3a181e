package com.zalteria.apps.NFCMedic2.tools;

/**
 * A point of the plane, here a longitude (x) and latitude (y).
 */
public class Point {
	public final float x;
	public final float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
