/*
 * Builds the outline that an aperture sweeps along a straight draw and stores it through
 * GraphicObject.addPerimeterPath, which records it as a perimeter path and, because the path is
 * marked CCW, as an island. Both constructors first store the endpoints, aperture and
 * perturbation. When the endpoints coincide they take the first perimeter path of a Flash;
 * otherwise they call createPerimeterPath. That method chains segments end to end: two half-circle
 * arcs joined by two straight edges for a circular aperture, or a four- or six-sided outline for a
 * rectangle, chosen by the draw's direction. An exception from the path lookup,
 * createPerimeterPath or addPerimeterPath is logged, and the object is left without that path.
 */
package gerber.graphicsobjects;

import gerber.apertures.Aperture;
import gerber.apertures.Circle;
import gerber.apertures.Obround;
import gerber.apertures.Polygon;
import gerber.apertures.Rectangle;
import gerber.graphicsobjects.cam.ArcPathSegment;
import gerber.graphicsobjects.cam.PerimeterPath;
import gerber.graphicsobjects.cam.VectorPathSegment;

import java.util.logging.Level;
import java.util.logging.Logger;

import vector2d.Vector2D;

/**
 * A draw operation from a start point to an end point using an aperture.
 * 
 * This object creates the perimeter path that the aperture sweeps along
 * the draw. When the start point equals the end point, the draw is
 * treated as a flash at that single position.
 */

public class Draw extends GraphicObject {

	/**
	 * Endpoints as passed in; createPerimeterPath adds aperture half-sizes directly to them to
	 * place corners and arc centers.
	 */
	private final double startX;
	private final double startY;
	private final double endX;
	private final double endY;

	private final Aperture aperture;
	/**
	 * Extra size for the outline: half of it is added to a circle's radius, and half to each full
	 * side of a rectangle.
	 */
	private final double perturbation;

	/**
	 * Constructor
	 * 
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 * @param ap
	 */
	public Draw(final double startX, final double startY, final double endX, final double endY, final Aperture ap) {

		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.aperture = ap;
		// Assigned before the branch below because createPerimeterPath reads it.
		this.perturbation = 0d;
		// Exact == comparison, so only identical endpoints become a flash; endpoints that differ
		// by any amount, however small, are swept instead.
		if (startX == endX && startY == endY) {

			final Flash flash = new Flash(startX, startY, ap);

			try {
				// Only the flash's first perimeter path is used; if the flash has none, get(0)
				// throws, the catch logs it, and this draw keeps an empty collection.
				addPerimeterPath(flash.getPathCollection().getPerimeterPaths().get(0));
			} catch (final Exception ex) {
				// Logged at SEVERE with a null message and not rethrown, so construction finishes
				// even when no path was added.
				Logger.getLogger(Draw.class.getName()).log(Level.SEVERE, null, ex);
			}
		} else {
			try {
				// addPerimeterPath files this path as an island, since createPerimeterPath marks
				// it CCW.
				addPerimeterPath(createPerimeterPath());
			} catch (final Exception ex) {
				Logger.getLogger(Draw.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * Constructor with edge perturbation
	 * 
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 * @param ap
	 * @param pertAmt
	 */
	public Draw(final double startX, final double startY, final double endX, final double endY, final Aperture ap,
			final double pertAmt) {

		// Every field is set before createPerimeterPath runs below, which reads them all.
		this.perturbation = pertAmt;
		
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.aperture = ap;

		if (startX == endX && startY == endY) {
			// Unlike the five-argument constructor, the flash also receives the perturbation
			// amount.
			final Flash flash = new Flash(startX, startY, ap, pertAmt);
			try {
				addPerimeterPath(flash.getPathCollection().getPerimeterPaths().get(0));
			} catch (final Exception ex) {
				Logger.getLogger(Draw.class.getName()).log(Level.SEVERE, null, ex);
			}
		} else {
			try {
				addPerimeterPath(createPerimeterPath());
			} catch (final Exception ex) {
				Logger.getLogger(Draw.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * @return the startX
	 */
	public double getStartX() {
		return startX;
	}

	/**
	 * @return the startY
	 */
	public double getStartY() {
		return startY;
	}

	/**
	 * @return the endX
	 */
	public double getEndX() {
		return endX;
	}

	/**
	 * @return the endY
	 */
	public double getEndY() {
		return endY;
	}

	/**
	 * @return the aperture
	 */
	public Aperture getAperture() {
		return aperture;
	}

	@SuppressWarnings("empty-statement")
	private PerimeterPath createPerimeterPath() {

		PerimeterPath perimeterPath = new PerimeterPath();
		// The CCW flag decides that addPerimeterPath lists this path among islands rather than
		// holes; each rectangle chain below runs counterclockwise.
		perimeterPath.setCCW(true);

		Vector2D startPoint = new Vector2D(startX, startY);
		Vector2D endPoint = new Vector2D(endX, endY);

		// vector from start to end point
		Vector2D dirV = endPoint.minus(startPoint);

		// Exact class match: an instance of a subclass of Circle or Rectangle does not take these
		// branches.
		if (aperture.getClass().equals(Circle.class)) {

			Circle circAp = (Circle) aperture;
			// Adding half the perturbation to the radius widens the swept band by the full amount.
			double radius = circAp.getRadius() + perturbation * 0.5d;

			// radV is a radius-length vector perpendicular to the draw; for a draw from (0,0) to
			// (10,0) with radius 1, it is (0,1), the left perpendicular of (10,0).
			Vector2D radU = dirV.getRightAngleUnitVectorToLeft();
			Vector2D radV = radU.timesScalar(radius);

			Vector2D arc1Start = startPoint.plus(radV);
			Vector2D arc1End = startPoint.plus(radV.timesScalar(-1d));
			Vector2D arc1RadVec = radV.timesScalar(-1d);

			// First half circle, centered on startPoint: arc1Start plus arc1RadVec equals
			// startPoint, and 180 degrees makes it a half turn. In the example it begins at (0,1).
			ArcPathSegment aps1 = new ArcPathSegment(arc1Start, arc1RadVec, 180d);
			aps1.setCenter(startPoint);

			// Straight edge parallel to the draw, starting where the first arc ends.
			VectorPathSegment vps1 = new VectorPathSegment(dirV, aps1.getEndPointVector());

			// Second half circle, starting at the end of vps1 and centered on endPoint.
			ArcPathSegment aps2 = new ArcPathSegment(vps1.getEndPointVector(), radV, 180d);
			aps2.setCenter(endPoint);

			// Closing edge from the second arc's end back to the first arc's start, (0,1) in the
			// example, so the chain forms a loop.
			VectorPathSegment vps2 = new VectorPathSegment(aps1.getStartPointVector().minus(aps2.getEndPointVector()),
					aps2.getEndPointVector());
			Vector2D newDirV = aps1.getStartPointVector().minus(vps2.getStartPointVector());
			vps2 = new VectorPathSegment(newDirV, aps2.getEndPointVector());

			perimeterPath.getSegments().add(aps1);
			perimeterPath.getSegments().add(vps1);
			perimeterPath.getSegments().add(aps2);
			perimeterPath.getSegments().add(vps2);

		} else if (aperture.getClass().equals(Rectangle.class)) {

			Rectangle recAp = (Rectangle) aperture;

			// Each full side grows by half the perturbation, so each edge of the outline moves out
			// by a quarter of it.
			double sizeX = recAp.getSizeX() + perturbation * 0.5d; // height and width
			double sizeY = recAp.getSizeY() + perturbation * 0.5d;

			Vector2D recHeight = new Vector2D(0d, sizeY); // height along y
			Vector2D recWidth = new Vector2D(sizeX, 0d); // width along x

			Vector2D unitX = new Vector2D(1d, 0d);
			// Direction of travel in degrees counterclockwise from +x. The four open quadrants
			// give six-sided outlines; only exact axis angles give four-sided ones. An angle
			// outside 0 to 360, or NaN, matches no case and leaves the path without segments.
			double angle = dirV.getCCWAngleFrom(unitX); // angle of movement relative to x

			if (angle > 0d && angle < 90d) {

				// Up-right travel: start at the start rectangle's top-left corner, then go down,
				// right, along dirV, up, left, and back by -dirV. For start (0,0), end (4,3) and a
				// 2 by 2 aperture: (-1,1), (-1,-1), (1,-1), (5,2), (5,4), (3,4), then back to
				// (-1,1).
				Vector2D pathStart = new Vector2D(startX - 0.5d * sizeX, startY + 0.5d * sizeY);

				Vector2D v1 = recHeight.timesScalar(-1d);

				// create vector path segments

				// first segment
				VectorPathSegment vps1 = new VectorPathSegment(v1, pathStart);

				// next segment
				VectorPathSegment vps2 = new VectorPathSegment(recWidth, pathStart.plus(v1));

				// next segment
				VectorPathSegment vps3 = new VectorPathSegment(dirV,
						new Vector2D(startX + 0.5d * sizeX, startY - 0.5d * sizeY));

				// next segment
				Vector2D vps4Start = vps3.getStartPointVector().plus(vps3.getPathVector());
				VectorPathSegment vps4 = new VectorPathSegment(recHeight, vps4Start);

				// next segment
				Vector2D vps5Start = vps4.getStartPointVector().plus(vps4.getPathVector());
				VectorPathSegment vps5 = new VectorPathSegment(recWidth.timesScalar(-1d), vps5Start);

				// last segment
				Vector2D vps6Start = vps5.getStartPointVector().plus(vps5.getPathVector());
				VectorPathSegment vps6 = new VectorPathSegment(dirV.timesScalar(-1d), vps6Start);

				perimeterPath.getSegments().add(vps1);
				perimeterPath.getSegments().add(vps2);
				perimeterPath.getSegments().add(vps3);
				perimeterPath.getSegments().add(vps4);
				perimeterPath.getSegments().add(vps5);
				perimeterPath.getSegments().add(vps6);

			} else if (angle > 90d && angle < 180d) {

				// create vector path segments
				Vector2D pathStart = new Vector2D(startX + 0.5d * sizeX, startY - 0.5 * sizeY);

				// first segment
				VectorPathSegment vps1 = new VectorPathSegment(recHeight, pathStart);

				// next segment
				Vector2D vps2Start = vps1.getStartPointVector().plus(vps1.getPathVector());
				// Up-left travel starts at the start rectangle's bottom-right corner, rises by the
				// height, then dirV carries the top-right corner to the end rectangle. For end
				// (-4,3) with 2 by 2: (1,-1), (1,1), (-3,4), (-5,4), (-5,2), (-1,-1), then back to
				// (1,-1).
				VectorPathSegment vps2 = new VectorPathSegment(dirV, vps2Start);

				// next segment
				Vector2D vps3Start = vps2.getStartPointVector().plus(vps2.getPathVector());
				VectorPathSegment vps3 = new VectorPathSegment(recWidth.timesScalar(-1d), vps3Start);

				// next segment
				Vector2D vps4Start = vps3.getStartPointVector().plus(vps3.getPathVector());
				VectorPathSegment vps4 = new VectorPathSegment(recHeight.timesScalar(-1d), vps4Start);

				// next segment
				Vector2D vps5Start = vps4.getStartPointVector().plus(vps4.getPathVector());
				VectorPathSegment vps5 = new VectorPathSegment(dirV.timesScalar(-1d), vps5Start);

				// next segment
				Vector2D vps6Start = vps5.getStartPointVector().plus(vps5.getPathVector());
				VectorPathSegment vps6 = new VectorPathSegment(recWidth, vps6Start);

				perimeterPath.getSegments().add(vps1);
				perimeterPath.getSegments().add(vps2);
				perimeterPath.getSegments().add(vps3);
				perimeterPath.getSegments().add(vps4);
				perimeterPath.getSegments().add(vps5);
				perimeterPath.getSegments().add(vps6);

			} else if (angle > 180d && angle < 270d) {

				// create vector path segments 

				// first segment
				Vector2D pathStart = new Vector2D(startX + 0.5d * sizeX, startY + 0.5d * sizeY);
				// Down-left travel starts at the top-right corner and goes left, along dirV, down,
				// right, back by -dirV, then up. For end (-4,-3) with 2 by 2: (1,1), (-1,1),
				// (-5,-2), (-5,-4), (-3,-4), (1,-1), then back to (1,1).
				VectorPathSegment vps1 = new VectorPathSegment(recWidth.timesScalar(-1d), pathStart);

				// next segment
				Vector2D vps2Start = vps1.getEndPointVector();
				VectorPathSegment vps2 = new VectorPathSegment(dirV, vps2Start);

				// next segment
				Vector2D vps3Start = vps2.getEndPointVector();
				VectorPathSegment vps3 = new VectorPathSegment(recHeight.timesScalar(-1d), vps3Start);

				// next segment
				Vector2D vps4Start = vps3.getEndPointVector();
				VectorPathSegment vps4 = new VectorPathSegment(recWidth, vps4Start);

				// next segment
				Vector2D vps5Start = vps4.getEndPointVector();
				VectorPathSegment vps5 = new VectorPathSegment(dirV.timesScalar(-1d), vps5Start);

				// next segment
				Vector2D vps6Start = vps5.getEndPointVector();
				VectorPathSegment vps6 = new VectorPathSegment(recHeight, vps6Start);

				perimeterPath.getSegments().add(vps1);
				perimeterPath.getSegments().add(vps2);
				perimeterPath.getSegments().add(vps3);
				perimeterPath.getSegments().add(vps4);
				perimeterPath.getSegments().add(vps5);
				perimeterPath.getSegments().add(vps6);

			} else if (angle > 270d && angle < 360d) {

				// create vector path segments

				// first segment
				Vector2D pathStart = new Vector2D(startX - 0.5d * sizeX, startY + 0.5d * sizeY);
				// Down-right travel starts at the top-left corner and goes down, along dirV,
				// right, up, back by -dirV, then left. For end (4,-3) with 2 by 2: (-1,1),
				// (-1,-1), (3,-4), (5,-4), (5,-2), (1,1), then back to (-1,1).
				VectorPathSegment vps1 = new VectorPathSegment(recHeight.timesScalar(-1d), pathStart);

				// next segment
				Vector2D vps2Start = vps1.getEndPointVector();
				VectorPathSegment vps2 = new VectorPathSegment(dirV, vps2Start);

				// next segment
				Vector2D vps3Start = vps2.getEndPointVector();
				VectorPathSegment vps3 = new VectorPathSegment(recWidth, vps3Start);

				// next segment
				Vector2D vps4Start = vps3.getEndPointVector();
				VectorPathSegment vps4 = new VectorPathSegment(recHeight, vps4Start);

				// next segment
				Vector2D vps5Start = vps4.getEndPointVector();
				VectorPathSegment vps5 = new VectorPathSegment(dirV.timesScalar(-1d), vps5Start);

				// next segment
				Vector2D vps6Start = vps5.getEndPointVector();
				VectorPathSegment vps6 = new VectorPathSegment(recWidth.timesScalar(-1d), vps6Start);

				perimeterPath.getSegments().add(vps1);
				perimeterPath.getSegments().add(vps2);
				perimeterPath.getSegments().add(vps3);
				perimeterPath.getSegments().add(vps4);
				perimeterPath.getSegments().add(vps5);
				perimeterPath.getSegments().add(vps6);

			} else if (angle == 0d || angle == 360d) {

				// create vector path segments
				// first segment
				Vector2D pathStart = new Vector2D(startX - 0.5d * sizeX, startY + 0.5d * sizeY);
				// Travel along +x needs no diagonal edges, so the outline is one rectangle and
				// vps2 is dirV lengthened by the width. For end (5,0) with 2 by 2: (-1,1),
				// (-1,-1), (6,-1), (6,1), then back to (-1,1).
				VectorPathSegment vps1 = new VectorPathSegment(recHeight.timesScalar(-1d), pathStart);

				// next segment
				Vector2D vps2Start = vps1.getEndPointVector();
				VectorPathSegment vps2 = new VectorPathSegment(dirV.plus(recWidth), vps2Start);

				// next segment
				Vector2D vps3Start = vps2.getEndPointVector();
				VectorPathSegment vps3 = new VectorPathSegment(recHeight, vps3Start);

				// next segment
				Vector2D vps4Start = vps3.getEndPointVector();
				VectorPathSegment vps4 = new VectorPathSegment(vps2.getPathVector().timesScalar(-1d), vps4Start);

				perimeterPath.getSegments().add(vps1);
				perimeterPath.getSegments().add(vps2);
				perimeterPath.getSegments().add(vps3);
				perimeterPath.getSegments().add(vps4);

			} else if (angle == 90d) {
				// create vector path segments
				// first segment
				Vector2D pathStart = new Vector2D(startX + 0.5d * sizeX, startY - 0.5d * sizeY);
				// Straight up: the right edge is dirV plus the height. For end (0,5) with 2 by 2:
				// (1,-1) to (1,6), left to (-1,6), down to (-1,-1), then right.
				VectorPathSegment vps1 = new VectorPathSegment(dirV.plus(recHeight), pathStart);

				// next segment
				Vector2D vps2Start = vps1.getEndPointVector();
				VectorPathSegment vps2 = new VectorPathSegment(recWidth.timesScalar(-1d), vps2Start);

				// next segment
				Vector2D vps3Start = vps2.getEndPointVector();
				VectorPathSegment vps3 = new VectorPathSegment(vps1.getPathVector().timesScalar(-1d), vps3Start);

				// next segment
				Vector2D vps4Start = vps3.getEndPointVector();
				VectorPathSegment vps4 = new VectorPathSegment(recWidth, vps4Start);

				perimeterPath.getSegments().add(vps1);
				perimeterPath.getSegments().add(vps2);
				perimeterPath.getSegments().add(vps3);
				perimeterPath.getSegments().add(vps4);

			} else if (angle == 180d) {
				// create vector path segments
				// first segment
				Vector2D pathStart = new Vector2D(startX + 0.5d * sizeX, startY + 0.5d * sizeY);
				// Straight left: dirV minus the width stretches the top edge past both apertures.
				// For end (-5,0) with 2 by 2: (1,1), (-6,1), (-6,-1), (1,-1), then up to (1,1).
				VectorPathSegment vps1 = new VectorPathSegment(dirV.minus(recWidth), pathStart);

				// next segment
				VectorPathSegment vps2 = new VectorPathSegment(recHeight.timesScalar(-1d), vps1.getEndPointVector());

				// next segment
				VectorPathSegment vps3 = new VectorPathSegment(vps1.getPathVector().timesScalar(-1d), vps2.getEndPointVector());

				// next segment
				VectorPathSegment vps4 = new VectorPathSegment(recHeight, vps3.getEndPointVector());

				perimeterPath.getSegments().add(vps1);
				perimeterPath.getSegments().add(vps2);
				perimeterPath.getSegments().add(vps3);
				perimeterPath.getSegments().add(vps4);

			} else if (angle == 270d) {
				// create vector path segments
				// first segment
				Vector2D pathStart = new Vector2D(startX + 0.5d * sizeX, startY + 0.5d * sizeY);
				// Straight down: dirV minus the height forms the left edge. For end (0,-5) with 2
				// by 2: (1,1), (-1,1), (-1,-6), (1,-6), then back up to (1,1).
				VectorPathSegment vps1 = new VectorPathSegment(recWidth.timesScalar(-1d), pathStart);

				// next segment
				VectorPathSegment vps2 = new VectorPathSegment(dirV.minus(recHeight), vps1.getEndPointVector());

				// next segment
				VectorPathSegment vps3 = new VectorPathSegment(recWidth, vps2.getEndPointVector());

				// next segment
				VectorPathSegment vps4 = new VectorPathSegment(vps2.getPathVector().timesScalar(-1d),
						vps3.getEndPointVector());

				perimeterPath.getSegments().add(vps1);
				perimeterPath.getSegments().add(vps2);
				perimeterPath.getSegments().add(vps3);
				perimeterPath.getSegments().add(vps4);

			}
		} else if (aperture.getClass().equals(Obround.class)) {
			// TODO
		} else if (aperture.getClass().equals(Polygon.class)) {
			// TODO
		}

		// Returned as built, including with no segments when no case matched; the constructors add
		// it either way.
		return perimeterPath;
	}

}
