package gerber.graphicsobjects;

import gerber.graphicsobjects.cam.PathCollection;
import gerber.graphicsobjects.cam.PerimeterPath;

import java.util.ArrayList;

/**
 * 
 * Region is a Graphic Object that contains
 * one or more contours, each a perimeter path
 * forming either an island or a hole
 *
 */

public class Region extends GraphicObject{

  private ArrayList<PerimeterPath> contours = new ArrayList<>();

  public void addContour(final PerimeterPath contour) {
    contours.add(contour);
  }

  /**
   * @return the contours
   */
  public ArrayList<PerimeterPath> getContours() {
    // Live list: contours added through it count for isDefined and getPathCollection.
    return contours;
  }
  
  public boolean isDefined() {
    return !contours.isEmpty();
  }
  
  
  public void buildPathCollectionFromContours()
  {
   
  }
  
  /* 
  Builds a new collection from the contours:
  a CCW contour is added as an Island, any other as a Hole
  */
  
  @Override
  public PathCollection getPathCollection() {
    // Rebuilt from contours on every call. The inherited pathCollection is not read here, so
    // addPerimeterPath has no effect on the result.
    final PathCollection pc = new PathCollection();
    for(PerimeterPath pp:contours)
    {
      pc.getPerimeterPaths().add(pp);
      if (pp.isCCW())
      {
        pc.getIslands().add(pp);
      }
      else
      {
        pc.getHoles().add(pp);
      }
    }
    return pc;
  }
  
}
