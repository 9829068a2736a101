package org.prinevio;

import java.awt.geom.Point2D;

/**
 * Geometry helpers for points and angles.
 */
public class Geom {

	/**
	 * Get the angle of a vector 
	 * @param p	The vector
	 * @return A double containing the angle
	 */
	public static double angle(Point2D p) {
		// A zero vector, such as two equal points, gives angle 0.
		if (p.getX() == 0 && p.getY() == 0) return 0;
		return Math.atan2(p.getY(), p.getX());
	}

	/**
	 * Calculate the difference between two points (or vectors)
	 * @param p1, p2 Points to calculate the delta.
	 * @return p1 - p2
	 */
	public static Point2D diff(Point2D p1, Point2D p2) {
		return new Point2D.Double(p1.getX() - p2.getX(), p1.getY() - p2.getY());
	}

	/**
	 * Get the angle of the difference between the points
	 * @param p1, p2 Points to calculate the difference.
	 * @return The direction from p2 to p1
	 */
	public static double angle(Point2D p1, Point2D p2) {
		// Argument order matters: the result points from p2 towards p1.
		return Geom.angle(Geom.diff(p1, p2));
	}

	/**
	 * Brings the angle back into [-PI, PI] by adding or subtracting one full turn
	 * @param angle
	 * @return The correspondent angle between [-PI, PI]
	 */
	public static double fixAngle(double angle) {
		// Only one turn is added or removed. The difference of two angles in [-PI,PI] always fits,
		// but 4*PI would come back as 2*PI.
		if (angle > Math.PI) {
			angle -= 2*Math.PI;
		} else if (angle < -Math.PI) {
			angle += 2*Math.PI;
		}

		return angle;
	}

}
