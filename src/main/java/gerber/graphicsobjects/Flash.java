/*
 * Turns a Gerber flash, which is an aperture stamped at one center point, into closed perimeter
 * paths made of straight and arc segments, and hands each one to the inherited addPerimeterPath.
 * The main constructor picks a builder from the aperture's type. Every builder offsets the
 * aperture's geometry by centerX/centerY, so those fields must be set before a builder runs. Outer
 * outlines are marked CCW and holes CW, while macro primitives take their direction from an
 * exposure value. If addPerimeterPath throws, the exception is logged at SEVERE and the remaining
 * paths are still added.
 */
package gerber.graphicsobjects;

import gerber.apertures.Aperture;
import gerber.apertures.Circle;
import gerber.apertures.Macro;
import gerber.apertures.Obround;
import gerber.apertures.Polygon;
import gerber.apertures.Rectangle;
import gerber.graphicsobjects.cam.ArcPathSegment;
import gerber.graphicsobjects.cam.PathSegment;
import gerber.graphicsobjects.cam.PerimeterPath;
import gerber.graphicsobjects.cam.VectorPathSegment;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import vector2d.Vector2D;

public class Flash extends GraphicObject{

	private Aperture aperture;
	private double centerX;
	private double centerY;
	/**
	 * Added to rectangle and circle sizes and to their hole sizes. It stays 0.0 unless the
	 * deprecated constructor sets it.
	 */
	private double perturbation = 0.0;

	public Flash(double centerX, double centerY, Aperture ap)
	{
		this.centerX =centerX;
		this.centerY =centerY;
		aperture = ap;
		// Rectangle and Circle must match exactly, so a subclass of either fails these two tests.
		// Obround, Polygon and Macro use instanceof. An aperture of any other type adds no paths.
		if (ap.getClass().equals(Rectangle.class))
		{
			buildRectangleFlash((Rectangle)ap);
		}
		else if (ap.getClass().equals(Circle.class))
		{
			buildCircleFlash((Circle)ap);
		}
		else if (ap instanceof Obround)
		{
			buildObroundFlash((Obround)ap);
		}
		else if (ap instanceof Polygon)
		{
			buildPolygonFlash((Polygon)ap);
		}
		else if (ap instanceof Macro)
		{
			buildMacroAperture(((Macro) ap).getApertureInstanceBlocks());
		}
	}

	@Deprecated
	public Flash(double centerX, double centerY, Aperture ap, double perturbAmt)
	{
		this.centerX =centerX;
		this.centerY =centerY;
		aperture = ap;
		perturbation = perturbAmt;
		if (ap.getClass().equals(Rectangle.class))
		{
			buildRectangleFlash((Rectangle)ap);
		}
		else if (ap.getClass().equals(Circle.class))
		{
			buildCircleFlash((Circle)ap);
		}
	}

	/**
	 * Java overload resolution picks these typed constructors when the argument's static type is
	 * the exact subtype. They leave the centers at 0, leave the aperture null and add no paths.
	 */
	public Flash(double centerX, double centerY, Rectangle rectAp) {}

	public Flash(double centerX, double centerY, Circle circAp) {}

	public Flash(double centerX, double centerY, Obround obroundAp) {}

	public Flash(double centerX, double centerY, Polygon polyAp) {}

	public Flash(double centerX, double centerY, Macro macroAp) {
		this.centerX =centerX;
		this.centerY =centerY;
		aperture = macroAp;
		// buildMacroAperture casts the aperture field, so the field is assigned first.
		buildMacroAperture(macroAp.getApertureInstanceBlocks());
	}

	/**
	 * Each inner list is one primitive: element 0 is its code and the rest are parameters in a
	 * code-specific order. Positions are offset by the flash center and rotations turn about that
	 * center. Codes not listed in the switch are skipped.
	 */
	private void buildMacroAperture(ArrayList<ArrayList<Double>> definitionBlocks)
	{
		Macro macroAp = (Macro)aperture;

		for(ArrayList<Double> elements : definitionBlocks)
		{
			// The boxed Double is unboxed and then truncated, so 20.0 becomes code 20.
			int primitiveCode = (int)(double)elements.get(0);
			double xCenter; 
			double yCenter; 
			int exposure; 
			double diameter; 
			double xStart; 
			double yStart; 
			double xEnd; 
			double yEnd; 
			double rotateAngle; 			
			switch(primitiveCode){
			// Layout is exposure, diameter, center x, center y. Exposure 1 gives a CCW path with a
			// +360 sweep, and any other value gives CW with -360. For example, diameter 2 at
			// offset (0,0) with flash center (10,5) starts the arc at (11,5) with radius vector
			// (-1,0).
			case 1: // circle
				exposure = (int) (double)elements.get(1);
				diameter = elements.get(2);
				xCenter = elements.get(3) + centerX;
				yCenter = elements.get(4) + centerY;
				double radius = 0.5 * diameter;
				Vector2D radiusVec = new Vector2D(-radius, 0.0);
				Vector2D startV = new Vector2D(xCenter + radius, yCenter);
				PerimeterPath pp = new PerimeterPath();
				pp.setCCW(exposure == 1);
				double rotateAngle0 = exposure == 1 ? 360.0 : -360.0;
				ArcPathSegment aps = new ArcPathSegment(startV,radiusVec,rotateAngle0);
				pp.getSegments().add(aps);
				try {
					this.addPerimeterPath(pp);
				} catch (Exception ex) {
					Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
				}
				break;
			case 2: // vector line
			case 20: // vector line
				// Layout is exposure, width, start x/y, end x/y, rotation. The outline is a
				// rectangle around the start-to-end segment, half the width on each side.
				int vecLineExposure = (int) (double) elements.get(1);
				double vecLineWidth = elements.get(2);
				xStart = elements.get(3) + centerX;
				yStart = elements.get(4) + centerY;
				xEnd = elements.get(5) + centerX;
				yEnd = elements.get(6) + centerY;
				rotateAngle = elements.get(7);
				Vector2D start = new Vector2D(xStart, yStart);
				Vector2D end = new Vector2D(xEnd, yEnd);
				Vector2D dir = end.minus(start);
				// The path begins half the width off the start point, on the side given by
				// getRightAngleUnitVectorToLeft. The first segment then crosses the full width to
				// the other side.
				Vector2D pathStart = start.plus(dir.getRightAngleUnitVectorToLeft().timesScalar(vecLineWidth * 0.5));
				Vector2D endCap1 = dir.getRightAngleUnitVectorToLeft().timesScalar(-vecLineWidth);
				VectorPathSegment vps1 = new VectorPathSegment(endCap1,pathStart);
				// Each segment starts at the previous segment's end. Because vps3 reverses vps1
				// and vps4 reverses dir, the four segments close the loop.
				VectorPathSegment vps2 = new VectorPathSegment(dir,vps1.getEndPointVector());
				VectorPathSegment vps3 = new VectorPathSegment(vps1.getPathVector().timesScalar(-1.0),vps2.getEndPointVector());
				VectorPathSegment vps4 = new VectorPathSegment(dir.timesScalar(-1.0),vps3.getEndPointVector());
				PerimeterPath vecLinePP = new PerimeterPath();
				vecLinePP.setCCW(vecLineExposure == 1);
				vecLinePP.getSegments().add(vps1);
				vecLinePP.getSegments().add(vps2);
				vecLinePP.getSegments().add(vps3);
				vecLinePP.getSegments().add(vps4);
				// The path is rotated after it is built, about the flash center rather than the
				// line's own endpoints.
				vecLinePP.rotate(rotateAngle, new Vector2D(centerX,centerY));
				try {
					this.addPerimeterPath(vecLinePP);
				} catch (Exception ex) {
					Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
				}
				break;
			case 4: // outline
				// Layout is exposure, point count N, start x/y, then 2N point coordinates, then
				// the rotation at index 5+2N.
				int outlineExposure = elements.get(1).intValue();
				int numSubsequentPts = elements.get(2).intValue();
				double startPointX = elements.get(3);
				double startPointY = elements.get(4);
				// Holds the start point and the N following points as x,y pairs, 2N+2 values in
				// total, relative to the flash center.
				ArrayList<Double> vertices = new ArrayList<Double>(); 
				vertices.add(startPointX);
				vertices.add(startPointY);
				// Copies the 2N coordinates from element 5 onward in their stored x,y order.
				for(int n=0; n < 2*numSubsequentPts; n++)
				{
					if(n % 2 == 0)
					{
						vertices.add(elements.get(n+5));
					}
					else
					{
						vertices.add(elements.get(n+5));
					}
				}
				double outlineRotation = elements.get(5+2*numSubsequentPts).doubleValue();
				int i = 5;
				PerimeterPath outlinePP = new PerimeterPath();
				outlinePP.setCCW(outlineExposure == 1);
				// The first segment runs from point 0 to point 1. Only its anchor is offset by the
				// flash center, and later segments chain from each previous end, so they inherit
				// that offset.
				Vector2D firstVector = new Vector2D(vertices.get(2) - 
						vertices.get(0),
						vertices.get(3) -
						vertices.get(1));
				Vector2D outlineStartV = new Vector2D(startPointX + centerX,startPointY + centerY);
				outlinePP.getSegments().add(new VectorPathSegment(firstVector,outlineStartV));
				// i steps 5, 7, … up to 2N+1, and each step adds the vector from the pair at
				// i-3/i-2 to the pair at i-1/i. With N=3 this adds point1→point2 (i=5) and
				// point2→point3 (i=7), giving N segments in all. With N=1 the loop does not run.
				while(i <= 2*numSubsequentPts + 1)
				{
					Vector2D vecToAdd = new Vector2D(vertices.get(i-1) - vertices.get(i-3),
							vertices.get(i) - vertices.get(i-2));
					// The cast holds because this path only ever receives VectorPathSegments.
					VectorPathSegment lastVps = (VectorPathSegment) outlinePP.getSegments().get(outlinePP.getSegments().size()-1);
					VectorPathSegment vps = new VectorPathSegment(vecToAdd, lastVps.getEndPointVector() );
					outlinePP.getSegments().add(vps);
					i += 2;
				}
				outlinePP.rotate(outlineRotation, new Vector2D(centerX,centerY));
				try {
					this.addPerimeterPath(outlinePP);
				} catch (Exception ex) {
					Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
				}
				break;
			case 5: // polygon
				// Layout is exposure, vertex count, center x/y, diameter, rotation.
				Double polygonExposure = elements.get(1);
				int numVertices = elements.get(2).intValue();
				double polygonX = elements.get(3) + centerX;
				double polygonY = elements.get(4) + centerY;
				double polygonDiameter = elements.get(5);
				double polygonRotationAngle = elements.get(6);

				Vector2D verticePointer = new Vector2D(polygonDiameter*0.5, 0);
				Vector2D centerPoint = new Vector2D(polygonX, polygonY);

				Vector2D startPoint = centerPoint.plus(verticePointer);
				// Vertices sit on a circle of radius diameter/2, starting on the +x side of the
				// center. With 6 vertices the step is 60, so the endpoints fall at 60, 120, … 360
				// and the last one returns to the start. With 0 vertices the loop runs no times
				// and an empty path is added.
				double angleStep = 360.0 / numVertices;
				PerimeterPath polygonPP = new PerimeterPath();
				// polygonExposure is a Double, and comparing it with the double 1.0 unboxes it, so
				// this is a numeric comparison.
				polygonPP.setCCW(polygonExposure == 1.0);
				for(int j=0; j<numVertices; j++)
				{
					Vector2D endPoint = centerPoint.plus(verticePointer.rotateCCWinRHS((j+1)*angleStep));
					polygonPP.getSegments().add(new VectorPathSegment(endPoint.minus(startPoint), startPoint));
					startPoint = endPoint;
				}

				polygonPP.rotate(polygonRotationAngle, new Vector2D(centerX,centerY));
				try {
					this.addPerimeterPath(polygonPP);
				} catch (Exception ex) {
					Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
				}
				break;
			case 21: // center line
				// Layout is exposure, width, height, center x/y, rotation. For example, width 4
				// and height 2 centered at (1,1) with the flash at (0,0) start at (-1,0) and visit
				// (3,0), (3,2) and (-1,2) before closing.
				int centerLineExposure = (int) (double)elements.get(1);
				double centerLineWidth = elements.get(2);
				double centerLineHeight = elements.get(3);
				double centerLineCenterX = elements.get(4) + centerX;
				double centerLineCenterY = elements.get(5) + centerY;
				double centerLineRotation = elements.get(6);
				Vector2D lowerLeftStart = new Vector2D(centerLineCenterX - 0.5*centerLineWidth,centerLineCenterY - 0.5*centerLineHeight);
				Vector2D rightV = new Vector2D(centerLineWidth,0.0);
				Vector2D leftV = new Vector2D(-centerLineWidth,0.0);
				Vector2D upV = new Vector2D(0.0,centerLineHeight);
				Vector2D downV = new Vector2D(0.0,-centerLineHeight);
				// vps1–vps4 were declared in the case 2 body. All switch cases share one scope, so
				// they are reassigned here rather than redeclared, and the same holds for
				// rightV/leftV/upV/downV in case 22.
				vps1 = new VectorPathSegment(rightV,lowerLeftStart);
				vps2 = new VectorPathSegment(upV,vps1.getEndPointVector());
				vps3 = new VectorPathSegment(leftV,vps2.getEndPointVector());
				vps4 = new VectorPathSegment(downV,vps3.getEndPointVector());
				PerimeterPath centerLinePP = new PerimeterPath();
				centerLinePP.setCCW(centerLineExposure == 1);
				centerLinePP.getSegments().add(vps1);
				centerLinePP.getSegments().add(vps2);
				centerLinePP.getSegments().add(vps3);
				centerLinePP.getSegments().add(vps4);
				centerLinePP.rotate(centerLineRotation, new Vector2D(centerX,centerY));
				try {
					this.addPerimeterPath(centerLinePP);
				} catch (Exception ex) {
					Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
				}
				break;
			case 22: // lower left line
				// Same rectangle as case 21, but elements 4 and 5 give the lower-left corner
				// instead of the center.
				int lowerLeftLineExposure = (int) (double)elements.get(1);
				double lowerLeftLineWidth = elements.get(2);
				double lowerLeftLineHeight = elements.get(3);
				double lowerLeftX = elements.get(4) + centerX;
				double lowerLeftY = elements.get(5) + centerY;
				double lowerLeftLineRotation = elements.get(6);
				Vector2D lowerLeftV = new Vector2D(lowerLeftX,lowerLeftY);
				rightV = new Vector2D(lowerLeftLineWidth,0.0);
				leftV = new Vector2D(-lowerLeftLineWidth,0.0);
				upV = new Vector2D(0.0,lowerLeftLineHeight);
				downV = new Vector2D(0.0,-lowerLeftLineHeight);
				vps1 = new VectorPathSegment(rightV,lowerLeftV);
				vps2 = new VectorPathSegment(upV,vps1.getEndPointVector());
				vps3 = new VectorPathSegment(leftV,vps2.getEndPointVector());
				vps4 = new VectorPathSegment(downV,vps3.getEndPointVector());
				PerimeterPath llSolidPP = new PerimeterPath();
				llSolidPP.setCCW(lowerLeftLineExposure == 1);
				llSolidPP.getSegments().add(vps1);
				llSolidPP.getSegments().add(vps2);
				llSolidPP.getSegments().add(vps3);
				llSolidPP.getSegments().add(vps4);
				llSolidPP.rotate(lowerLeftLineRotation, new Vector2D(centerX,centerY));
				try {
					this.addPerimeterPath(llSolidPP);
				} catch (Exception ex) {
					Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
				}
				break;
			}

		}
	}

	/**
	 * The outer path starts at the upper-right corner and runs left, down, right and up. For
	 * example, a 2×1 rectangle at (0,0) starts at (1,0.5) and passes (-1,0.5), (-1,-0.5) and
	 * (1,-0.5).
	 */
	private void buildRectangleFlash(Rectangle rectangle)
	{
		PerimeterPath exteriorPPath = new PerimeterPath();
		exteriorPPath.setCCW(true);
		double sizeX = rectangle.getSizeX() + perturbation;
		double sizeY = rectangle.getSizeY() + perturbation;
		double startX = 0.5*sizeX + centerX;
		double startY = 0.5*sizeY + centerY;
		Vector2D startV = new Vector2D(startX,startY);
		VectorPathSegment vps1 = new VectorPathSegment(new Vector2D(-sizeX,0.0),startV);
		VectorPathSegment vps2 = new VectorPathSegment(new Vector2D(0.0,-sizeY),vps1.getEndPointVector());
		VectorPathSegment vps3 = new VectorPathSegment(new Vector2D(sizeX,0.0),vps2.getEndPointVector());
		VectorPathSegment vps4 = new VectorPathSegment(new Vector2D(0.0,sizeY),vps3.getEndPointVector());
		exteriorPPath.getSegments().add(vps1);
		exteriorPPath.getSegments().add(vps2);
		exteriorPPath.getSegments().add(vps3);
		exteriorPPath.getSegments().add(vps4);
		try {
			this.addPerimeterPath(exteriorPPath);
		} catch (Exception ex) {
			Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
		}

		Double holeDiameter = rectangle.getHoleDiameter();
		Double holeX = rectangle.getHoleX();
		Double holeY = rectangle.getHoleY();
		// A round hole takes precedence over a rectangular one. holeY must be non-null whenever
		// holeX is, because += unboxes it.
		if (holeDiameter != null)
		{
			holeDiameter += perturbation;
			Vector2D startHoleV = new Vector2D(centerX + holeDiameter*0.5,centerY);
			Vector2D radiusVec = new Vector2D(-holeDiameter*0.5,0.0);
			// The -360 sweep on a CW path winds the hole opposite to the outer outline.
			ArcPathSegment aps = new ArcPathSegment(startHoleV,radiusVec,-360.0);
			PerimeterPath interiorPPath = new PerimeterPath();
			interiorPPath.setCCW(false);
			interiorPPath.getSegments().add(aps);
			try {
				this.addPerimeterPath(interiorPPath);
			} catch (Exception ex) {
				Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		else if (holeX != null)
		{
			holeX += perturbation;
			holeY += perturbation;
			// The rectangular hole starts at its upper-right corner and runs down, left, up and
			// right, the reverse of the outer path's turning.
			Vector2D startHoleV = new Vector2D(centerX + 0.5*holeX,centerY + 0.5*holeY);
			Vector2D downV = new Vector2D(0.0,-holeY);
			Vector2D leftV = new Vector2D(-holeX,0.0);
			Vector2D upV = new Vector2D(0.0,holeY);
			Vector2D rightV = new Vector2D(holeX,0.0);
			VectorPathSegment holePS1 = new VectorPathSegment(downV,startHoleV);
			VectorPathSegment holePS2 = new VectorPathSegment(leftV,holePS1.getEndPointVector());
			VectorPathSegment holePS3 = new VectorPathSegment(upV,holePS2.getEndPointVector());
			VectorPathSegment holePS4 = new VectorPathSegment(rightV,holePS3.getEndPointVector());
			PerimeterPath interiorPP = new PerimeterPath();
			interiorPP.setCCW(false);
			interiorPP.getSegments().add(holePS1);
			interiorPP.getSegments().add(holePS2);
			interiorPP.getSegments().add(holePS3);
			interiorPP.getSegments().add(holePS4);
			try {
				this.addPerimeterPath(interiorPP);
			} catch (Exception ex) {
				Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	private void buildCircleFlash(Circle circle)
	{
		PerimeterPath exteriorPPath = new PerimeterPath();
		exteriorPPath.setCCW(true);
		// The outer circle starts at the rightmost point, and its center is set explicitly with
		// setCenter after the segment is constructed.
		double diameter = circle.getDiameter() + perturbation;
		double startX = 0.5*diameter + centerX;
		double startY = centerY;
		Vector2D startV = new Vector2D(startX,startY);
		double rotateCCW = 360.0;
		ArcPathSegment aps1 = new ArcPathSegment(startV,Vector2D.X_UNIT.timesScalar(diameter*0.5),360.0);
		aps1.setCenter(new Vector2D(centerX,centerY));
		exteriorPPath.getSegments().add(aps1);
		try {
			this.addPerimeterPath(exteriorPPath);
		} catch (Exception ex) {
			Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
		}

		Double holeDiameter = circle.getHoleDiameter();
		Double holeX = circle.getHoleX();
		Double holeY = circle.getHoleY();
		PerimeterPath interiorPPath = new PerimeterPath();
		interiorPPath.setCCW(false);
		if (holeDiameter != null)
		{
			holeDiameter += perturbation;
			Vector2D startHoleV = new Vector2D(centerX + holeDiameter*0.5,centerY);
			Vector2D radiusVec = new Vector2D(-holeDiameter*0.5,0.0);
			ArcPathSegment apsHole = new ArcPathSegment(startHoleV,radiusVec,-360.0);
			apsHole.setCenter(new Vector2D(centerX,centerY));
			interiorPPath.getSegments().add(apsHole);
			try {
				this.addPerimeterPath(interiorPPath);
			} catch (Exception ex) {
				Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		else if (holeX != null)
		{
			holeX += perturbation;
			holeY += perturbation;
			Vector2D startHoleV = new Vector2D(centerX + 0.5*holeX,centerY + 0.5*holeY);
			Vector2D downV = new Vector2D(0.0,-holeY);
			Vector2D leftV = new Vector2D(-holeX,0.0);
			Vector2D upV = new Vector2D(0.0,holeY);
			Vector2D rightV = new Vector2D(holeX,0.0);
			VectorPathSegment holePS1 = new VectorPathSegment(downV,startHoleV);
			VectorPathSegment holePS2 = new VectorPathSegment(leftV,holePS1.getEndPointVector());
			VectorPathSegment holePS3 = new VectorPathSegment(upV,holePS2.getEndPointVector());
			VectorPathSegment holePS4 = new VectorPathSegment(rightV,holePS3.getEndPointVector());
			PerimeterPath interiorPP = new PerimeterPath();
			interiorPP.setCCW(false);
			interiorPP.getSegments().add(holePS1);
			interiorPP.getSegments().add(holePS2);
			interiorPP.getSegments().add(holePS3);
			interiorPP.getSegments().add(holePS4);
			try {
				this.addPerimeterPath(interiorPP);
			} catch (Exception ex) {
				Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	private void buildObroundFlash(Obround obround)
	{
		PerimeterPath exteriorPPath = new PerimeterPath();
		exteriorPPath.setCCW(true);
		double sizeX = obround.getSizeX();
		double sizeY = obround.getSizeY();
		// The end caps use half the smaller side as their radius, and the straight edges are each
		// longer side minus 2·radius.
		double radius = 0.5*(sizeX < sizeY ? sizeX : sizeY);
		if(sizeX > sizeY) // X > Y
		{
			// When wider than tall, the path starts at the bottom edge where the straight part
			// begins. It runs right, arcs 180 around the right cap, runs back along the top, and
			// arcs around the left cap. For example, 4×2 at (0,0) gives radius 1 and start
			// (-1,-1), and vps1 ends at (1,-1).
			double startX = centerX - 0.5*sizeX + radius;
			double startY = centerY - 0.5*sizeY;
			Vector2D startV = new Vector2D(startX,startY);
			VectorPathSegment vps1 = new VectorPathSegment(new Vector2D(sizeX-2.0*radius,0.0),startV);
			ArcPathSegment aps1 = new ArcPathSegment(vps1.getEndPointVector(),new Vector2D(0.0,radius),180.0);
			VectorPathSegment vps2 = new VectorPathSegment(new Vector2D(-(sizeX-2.0*radius),0.0),aps1.getEndPointVector());
			ArcPathSegment aps2 = new ArcPathSegment(vps2.getEndPointVector(),new Vector2D(0.0,-radius),180.0);
			exteriorPPath.getSegments().add(vps1);
			exteriorPPath.getSegments().add(aps1);
			exteriorPPath.getSegments().add(vps2);
			exteriorPPath.getSegments().add(aps2);
		}
		else // X <= Y
		{
			// Equal sizes also land here, and then both straight segments have zero length. The
			// path starts on the left side at the bottom of the straight part and arcs first, then
			// runs up, arcs again and runs back down.
			double startX = centerX - 0.5*sizeX;
			double startY = centerY - 0.5*sizeY + radius;
			Vector2D startV = new Vector2D(startX,startY);
			ArcPathSegment aps1 = new ArcPathSegment(startV,new Vector2D(radius,0.0),180.0);
			VectorPathSegment vps1 = new VectorPathSegment(new Vector2D(0.0,sizeY-2.0*radius),aps1.getEndPointVector());
			ArcPathSegment aps2 = new ArcPathSegment(vps1.getEndPointVector(),new Vector2D(-radius,0.0),180.0);
			VectorPathSegment vps2 = new VectorPathSegment(new Vector2D(0.0,-(sizeY-2.0*radius)),aps2.getEndPointVector());
			exteriorPPath.getSegments().add(aps1);
			exteriorPPath.getSegments().add(vps1);
			exteriorPPath.getSegments().add(aps2);
			exteriorPPath.getSegments().add(vps2);
		}
		try {
			this.addPerimeterPath(exteriorPPath);
		} catch (Exception ex) {
			Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
		}

		Double holeDiameter = obround.getHoleDiameter();
		Double holeX = obround.getHoleX();
		Double holeY = obround.getHoleY();
		PerimeterPath interiorPPath = new PerimeterPath();
		interiorPPath.setCCW(false);
		// The obround's hole is built the same way as the circle's, with the hole centered on the
		// flash center.
		if (holeDiameter != null)
		{
			Vector2D startHoleV = new Vector2D(centerX + holeDiameter*0.5,centerY);
			Vector2D radiusVec = new Vector2D(-holeDiameter*0.5,0.0);
			ArcPathSegment apsHole = new ArcPathSegment(startHoleV,radiusVec,-360.0);
			apsHole.setCenter(new Vector2D(centerX,centerY));
			interiorPPath.getSegments().add(apsHole);
			try {
				this.addPerimeterPath(interiorPPath);
			} catch (Exception ex) {
				Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		else if (holeX != null)
		{
			Vector2D startHoleV = new Vector2D(centerX + 0.5*holeX,centerY + 0.5*holeY);
			Vector2D downV = new Vector2D(0.0,-holeY);
			Vector2D leftV = new Vector2D(-holeX,0.0);
			Vector2D upV = new Vector2D(0.0,holeY);
			Vector2D rightV = new Vector2D(holeX,0.0);
			VectorPathSegment holePS1 = new VectorPathSegment(downV,startHoleV);
			VectorPathSegment holePS2 = new VectorPathSegment(leftV,holePS1.getEndPointVector());
			VectorPathSegment holePS3 = new VectorPathSegment(upV,holePS2.getEndPointVector());
			VectorPathSegment holePS4 = new VectorPathSegment(rightV,holePS3.getEndPointVector());
			PerimeterPath interiorPP = new PerimeterPath();
			interiorPP.setCCW(false);
			interiorPP.getSegments().add(holePS1);
			interiorPP.getSegments().add(holePS2);
			interiorPP.getSegments().add(holePS3);
			interiorPP.getSegments().add(holePS4);
			try {
				this.addPerimeterPath(interiorPP);
			} catch (Exception ex) {
				Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	public Aperture getAperture()
	{
		return this.aperture;
	}
	
	/**
	 * Builds the outline only. The path's direction is never set here, so it keeps whatever
	 * PerimeterPath defaults to.
	 */
	private void buildPolygonFlash(Polygon polygon)
	{
		double outerDiameter = polygon.getOuterDiameter();
		int numVertices = polygon.getNumVertices();
		double degreesRotation = polygon.getDegreesRotation();
		Double holeDiameter = polygon.getHoleDiameter();
		Double holeX = polygon.getHoleX();
		Double holeY = polygon.getHoleY();
		PerimeterPath polygonPP = new PerimeterPath();
		ArrayList<PathSegment> segments = polygonPP.getSegments();
		
		Vector2D verticePointer = new Vector2D(outerDiameter*0.5, 0);
		Vector2D centerPoint = new Vector2D(centerX, centerY);

		Vector2D startPoint = centerPoint.plus(verticePointer);
		
		// This uses the same vertex stepping as macro code 5, centered directly on the flash
		// center.
		double angleStep = 360.0 / numVertices;

		for(int j=0; j<numVertices; j++)
		{
			Vector2D endPoint = centerPoint.plus(verticePointer.rotateCCWinRHS((j+1)*angleStep));
			segments.add(new VectorPathSegment(endPoint.minus(startPoint), startPoint));
			startPoint = endPoint;
		}
		
		// The vertex ring starts on the +x axis, so degreesRotation is applied afterwards about
		// the flash center to place the first vertex.
		polygonPP.rotate(degreesRotation, new Vector2D(centerX,centerY));
		try {
			this.addPerimeterPath(polygonPP);
		} catch (Exception ex) {
			Logger.getLogger(Flash.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
