/*
 * Draws an Input or Output block as a horizontal slider in the tree diagram and lets the user set
 * its value by clicking or dragging. The block's value is read once at construction into the value
 * field. The slider rectangle is computed lazily from the reference point and reused for drawing,
 * bounds, hit tests and tooltips until the reference point changes. Pixel positions and values are
 * related by a linear map between the rectangle's x span and min..max.
 */
package com.elbemex.ui.tree;

import com.elbemex.GBlock;

import elorn.diagrams.DisplayingContext;
import elorn.diagrams.EditingContext;
import elorn.diagrams.Element;
import elorn.diagrams.Handle;
import elorn.geometry.Geometry;
import elorn.geometry.Transformation;
import elorn.graphics.DrawingKit;
import elorn.graphics.GC;
import elorn.treediagram.SimpleTreeElement;
import elorn.treediagram.TreeDiagramController;
import elorn.treediagram.TreeElement;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class SliderTreeElement extends SimpleTreeElement {
  float sliderWidth=200f;
  protected float[] rectangle;
  public double value=0;
  protected double min=0;
  protected double max=10;
  /**
   * totalIndex is not read or written by any method of this class.
   */
  protected int totalIndex=-1;

  public SliderTreeElement(TreeDiagramController<?, Object> controller, TreeElement parent, Object model) {
    super(controller, parent,model);
    analyseData();
  }
  
  @Override
  public void display(GC gc, DisplayingContext context) {
    Color background = gc.getBackground();
    gc.setLineWidth(1);
    gc.setBackground(context.getResources().getColor(new RGB(197,197,197)));
    gc.setForeground(context.getResources().getColor(new RGB(233,234,234)));
    // Grey gradient over the whole slider track, drawn before the value bar.
    gc.fillGradientRectangle(Math.round(getRectangle()[0]), Math.round(getRectangle()[1]), Math.round(getRectangle()[2]-getRectangle()[0]), Math.round(getRectangle()[3]-getRectangle()[1]), true);
    context.getDiagram().resetGc(gc, context);
    
    float[] copyPoints1 = Geometry.copyPoints(getRectangle());
    // A value outside min..max gets only a red message instead of a bar.
    if (min>value||max<value) {
      gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_RED));
      DrawingKit.drawStringAligned(gc, "Value out of range " + value, getRectangle()[0], getRectangle()[1], 5, true);
    } else {
      gc.setBackground(context.getResources().getColor(new RGB(28,226,51)));
      Color foreground = gc.getForeground();
      gc.setForeground(getForegroundColor(context));
      // The bar width is the mapped x of the value minus the left edge; with min 0, max 10, value
      // 5 and a track from x 0 to 220, the bar is 110 wide.
      gc.fillGradientRectangle(Math.round(getRectangle()[0]), Math.round(getRectangle()[1]), Math.round(computeRectForValue(copyPoints1, context, value)-getRectangle()[0]), Math.round(getRectangle()[3]-getRectangle()[1]), true);
      gc.setBackground(background);
      gc.setForeground(foreground);
    }
  }
  
  public Color getForegroundColor(DisplayingContext context) {
    return context.getResources().getColor(new RGB(141,181,244));
  }
  
  /**
   * The rectangle is cached; it is rebuilt only after setReferencePoint clears it.
   */
  protected float[] getRectangle() {
    if(rectangle==null) {
      rectangle = new float[4];
      rectangle[0] = point[0] - 3.3333333f;
      rectangle[1] = point[1] - (getHeight() + 1) / 2;
      // The track is 20 plus sliderWidth wide, 220 with the default width.
      rectangle[2] = rectangle[0] + 20f+sliderWidth;
      rectangle[3] = point[1] + (getHeight() + 1) / 2;
    }
    return rectangle;
    
  }
  
  @Override
  public float getTotalHeight() {
    // Four extra units of height to leave room around the slider.
    return super.getTotalHeight()+4;
  }
  
  /** The slider shows its block's value: a number, or a Boolean as 1 or 0. */
  public void analyseData() {
    // The model must be a GBlock; a value that is neither Number nor Boolean leaves value at 0.
    Object v = ((GBlock) model).value;
    if (v instanceof Number) {
      value = ((Number) v).doubleValue();
    } else if (v instanceof Boolean) {
      value = (Boolean) v ? 1 : 0;
    }
  }

  public void move(Handle handle, float[] point, int step, EditingContext context) {
    // The test uses the mouse x with the rectangle's own top y, so only the horizontal position
    // decides whether a drag counts.
    if (handle==null&&Geometry.rectangleContainsPoint(getRectangle(), context.getMousePoint()[0], getRectangle()[1])) {
      // Invalidated before and after the change so both the old and new bar are repainted.
      context.invalidate(this);
      System.out.println(point[0]);
      convertPointToValue(context.getMousePoint()[0], step, context);
      context.invalidate(this);
    }
  }


  public void convertPointToValue(float x, int step, EditingContext context) {
    // Maps the rectangle's x span onto min..max; with a track from x 0 to 220 and range 0..10, x
    // 110 gives value 5.
    float[] rectangle1 = new float[] {(float) min,0,(float) max,0};
    float[] tr = Transformation.newTransformation(Geometry.copyPoints(getRectangle()),rectangle1);
    value=Transformation.transformX(tr, x, 0);
  }
  
  public float computeRectForValue(float[] rect,DisplayingContext context, double value) {
    float[] rectangle1 = new float[] {(float) min,0,(float) max,0};
    // The inverse of convertPointToValue: maps min..max back onto the given rectangle's x span.
    float[] tr = Transformation.newTransformation(rectangle1, rect);
    return Transformation.transformX(tr, (float) value, 0);
  }

  public void click(Handle handle, float[] point, EditingContext context) {
    if (Geometry.rectangleContainsPoint(getRectangle(), point)) {
      convertPointToValue(point[0],-1, context);
    }
  }

  public void getBounds(float[] boundingRectangle, DisplayingContext context) {
    Geometry.setNullRectangle(boundingRectangle);
    // The bounds are exactly the slider rectangle, starting from an empty rectangle.
    Geometry.rectangleMergeWithRectangle(boundingRectangle,getRectangle());
  }

  @Override
  public void hitTesting(float[] detectionPoint, float[] selectionAreaRectangle, int type,
      List<Element> resultList, EditingContext context) {
    super.hitTesting(detectionPoint, selectionAreaRectangle, type, resultList, context);
  }

  protected float[] getItemRectangle(DisplayingContext context) {
    return getRectangle();
  }
  
  @Override
  public boolean toolTipRequest(float[] point, EditingContext context) {
      // Returns true only when the balloon is shown, that is when the point is inside the slider.
      if (Geometry.rectangleContainsPoint(getRectangle(), point)) {
        context.showBalloon("Min Val = "+min+"\n"+"Max Val = "+max+"\n"+"Current Value = "+value+"\n");
        return true;
      }
      return false;
  }
  
  /** Set the reference point of this simple tree element */
  @Override
  public void setReferencePoint(float[] point) {
    super.setReferencePoint(point);
    // Clearing the cache forces getRectangle to recompute the track at the new point.
    rectangle=null;
  }
  


}
