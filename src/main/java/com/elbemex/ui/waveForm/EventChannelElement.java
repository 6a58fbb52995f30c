/*
 * Draws an event-chain channel as a waveform. For each data row the provider returns inside the
 * observation window, each event gets a short vertical tick in its own lane, stacked down the
 * element's rectangle. Ticks past the deadline are red, and each drawn tick is joined to the
 * previous one by a gray line. Lane labels taken from the chain's item names are drawn at the left
 * of the parent chronogram. The rectangle given to the constructor is stored both on the model and
 * on this element.
 */
package com.elbemex.ui.waveForm;

import elorn.diagrams.DisplayingContext;
import elorn.geometry.Geometry;
import elorn.geometry.Transformation;
import elorn.graphics.DrawingKit;
import elorn.graphics.GC;
import elorn.synoptic.elements.ChannelElement;
import elorn.synoptic.models.Channel;
import elorn.synoptic.models.IDataProvider;

import embedded.system.kernel.m2.Chain;
import embedded.system.kernel.m2.Triggable;

import org.eclipse.swt.SWT;

public class EventChannelElement extends ChannelElement {

	public EventChannelElement(Channel model, float[] points) {
		super(model);
		model.setPoints(points);
		this.points = points;
	}


	@Override
	public void display(GC gc, DisplayingContext context) {
		Chain ch = (Chain) model.getModel();
		// The chain's deadline is divided by 1000 so it can be added to the event times in the
		// data rows.
		Double deadline = ch.getDeadline() / 1000.0 ;
		IDataProvider dataProvider = model.getDataProvider();
		double currentTime = model.getParentContainer().getCurrentObservationTime();
		// Double.MAX_VALUE acts as a sentinel meaning no observation time is set, so the
		// provider's own current time is used instead.
		if (currentTime == Double.MAX_VALUE) currentTime = dataProvider.getCurrentTime();
		gc.setBackground(context.getResources().getSystemColor(SWT.COLOR_BLACK));
		DrawingKit.drawRectangle(gc, getPoints(), false);
		double observationPlage = model.getParentContainer().getObservationPlage();
		double d = currentTime-observationPlage;
		double[][] dataYs = dataProvider.getArrayDataY(d, currentTime);
		// Only the x range (window start to current time) matters here, because event times are
		// mapped to x alone and the lanes supply y.
		float[] sourceRect = {(float) d,0f,(float)currentTime,0f};
		float[] transform = Transformation.newTransformation(sourceRect, getPoints());
		// Lane count comes from the first row, so the provider must return at least one row.
		int length = dataYs[0].length;
		// Each lane's tick height, e.g. a 100-high rectangle with 4 events gives 100/4 - 5 = 20,
		// and lanes then start 25 apart.
		float delta = (getPoints()[3]-getPoints()[1]) / (length) - 5; // -5 to avoid overlaping
		for (double[] row : dataYs) {
			float posY = getPoints()[1];
			float[] oldrect = null;
			double tdeadLine = 0.0;
			for (int i = 0; i < row.length; i++) {
				double e = row[i];
				// The deadline is measured from the row's first event; later events beyond it are
				// drawn in red.
				if (i == 0) tdeadLine = e + deadline;
				((Triggable) ch.getItems().get(i)).getName();
				float x = Transformation.transformX(transform, (float) e, 0);
				int color = SWT.COLOR_WHITE;
				if (e > tdeadLine) color = SWT.COLOR_RED;
				gc.setBackground(context.getResources().getSystemColor(color));
				gc.setForeground(context.getResources().getSystemColor(color));
				// Only events whose x falls inside the rectangle are drawn; the test uses the top
				// edge as y.
				if (Geometry.rectangleContainsPoint(getPoints(),x, getPoints()[1])) {
					float[] current = {x,posY,x,posY+delta};
					DrawingKit.displayPolyline(gc, current);
					if (oldrect != null) {
						float[] routeFor2Rects = {oldrect[0], (oldrect[3]+oldrect[1])/2,
								x, (current[3]+current[1])/2};
						gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_GRAY));
						DrawingKit.displayPolyline(gc, routeFor2Rects);
					}
					oldrect = current;
				}
				// The lane position advances even for skipped events, so event i always stays in
				// lane i.
				posY += delta + 5;
			}
			context.getDiagram().resetGc(gc, context);
			displayScaleInformation(gc, ch, delta);
		}
	}

	private void displayScaleInformation(GC gc, Chain ch, float delta) {
		float[] parentRect = getChronogramElement().getPoints();
		for (int i = 0; i < ch.getItems().size(); i++) {
			// The label y works out to points[1] + (i + 0.5) * (delta + 5), the middle of lane i,
			// e.g. 12.5 below the top when delta is 20.
			DrawingKit.drawStringAligned(gc, ((Triggable) ch.getItems().get(i)).getName(),
					parentRect[0] + 10, (points[1] + i * (delta + 5) + points[1]+(i+1) * (delta + 5))/ 2, 4,true);
		}
	}


	@Override
	public float[] getPoints() {
		return points;
	}
}
