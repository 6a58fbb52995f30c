/*
 * Turns a Synoptic model into drawable elements and keeps the model in step with edits. build
 * walks the visual items and creates a ChronogramElement for each chronogram. For every channel it
 * adds a channel element, chosen by its property string, and a vertical scale, then adds one
 * horizontal scale below the last channel. Any geometry missing from the model is laid out by
 * default: items are stacked 120 apart and channels are stacked under one another. move copies
 * edited element geometry back into the models, and the next build reuses it. save writes one text
 * line per channel.
 */
package com.elbemex.ui.waveForm;

import elorn.diagrams.DisplayingContext;
import elorn.diagrams.EditingContext;
import elorn.diagrams.Element;
import elorn.geometry.Geometry;
import elorn.graphics.GC;
import elorn.synoptic.diagram.SynopticDiagram;
import elorn.synoptic.elements.ChannelElement;
import elorn.synoptic.elements.ChronogramElement;
import elorn.synoptic.elements.DiracChannelElement;
import elorn.synoptic.elements.PathChannelElement;
import elorn.synoptic.elements.RectangleChannelElement;
import elorn.synoptic.elements.ScaleElement;
import elorn.synoptic.elements.SynopticElement;
import elorn.synoptic.models.Channel;
import elorn.synoptic.models.Chronogram;
import elorn.synoptic.models.Scale;
import elorn.synoptic.models.Synoptic;
import elorn.synoptic.models.VisualItem;
import elorn.synoptic.utils.SynopticConstant;
import elorn.synoptic.utils.SynopticLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.RGB;

public class WaveFormDiagram extends SynopticDiagram {

	Synoptic waveForm;

	@Override
	public Synoptic getModel() {
		return waveForm;
	}

	public WaveFormDiagram(Synoptic waveForm) {
		super();
		this.waveForm = waveForm;
	}

	@Override
	public void build () {
		// Both element lists are emptied first, so calling build again after setModel or move
		// replaces the previous elements.
		clearOldElements();
		clearElements();
		if (waveForm == null) {
			invalidateBounds();
			return;
		}
		if (waveForm.getVisulaItems() == null) {
			invalidateBounds();
			return;
		}
		for (VisualItem visualItem : waveForm.getVisulaItems()) {
			// indexOf returns the first match, so an item listed twice gets the offset of its
			// first position.
			int index = waveForm.getVisulaItems().indexOf(visualItem);
			float[] points = visualItem.getPoints();
			int constante = 120;
			if (points == null) {
				points = new float[]{0,0,500,50};
				// Default stacking puts item 2 at y 240 to 290.
				Geometry.translatePointsBy(points, 0, constante*index);
			}
			if (visualItem instanceof Chronogram) {
				Chronogram chronogram = (Chronogram) visualItem;
				ChronogramElement chronogramElement = new ChronogramElement(chronogram,points);
				addElement(chronogramElement);
				//////// Channels Elements
				int size = chronogram.getChannels().size();
				float[] channelRect = null;
				// Holds the bottom edge of the previous channel, so a channel without points is
				// placed right under the one before it.
				float endRectChannel = 0f;
				for (Channel channel : chronogram.getChannels()) {
					channelRect = channel.getPoints();
					if (channelRect == null) {
						float originY = endRectChannel;
						if (chronogram.getChannels().indexOf(channel) == 0) originY = points[1];
						channelRect = SynopticLayout.layoutChannel(points[0], originY, SynopticConstant.CHANNELWIDTH, SynopticConstant.CHANNELHEIGHT);
					}
					ChannelElement channelElement = null;
					// A property that matches none of these strings gives no channel element, but
					// the channel's scale is still added.
					if ("DIRAC".equals(channel.getProperty())) {
						channelElement = new DiracChannelElement(channel,channelRect);
					}else if("PATH".equals(channel.getProperty())) {
						channelElement = new PathChannelElement(channel,channelRect);
					}else if ("RECTANGLE".equals(channel.getProperty())) {
						channelElement = new RectangleChannelElement(channel,channelRect);
					}else if ("EVENT_CHAIN".equals(channel.getProperty())) {
						channelElement = new EventChannelElement(channel,channelRect);
					}
					if (channelElement != null) {
						addElement(channelElement);
						channelElement.setChronogramElement(chronogramElement);
						chronogramElement.getChannelElements().add(channelElement);
					}
					float[] rect1 = channel.getScale().getPoints();
					if (rect1 == null) {
						// Level with its channel: the first at the chronogram's top, the others at the
						// previous channel's bottom edge.
						rect1 = SynopticLayout.layoutScale(points[0], chronogram.getChannels().indexOf(channel) == 0 ? points[1] : endRectChannel, 50, SynopticConstant.CHANNELHEIGHT);
					}
					ScaleElement scaleElement = new ScaleElement(channel.getScale(),channel,rect1);
					if (channelElement != null) {
						channelElement.setScaleElement(scaleElement);
					}
					addElement(scaleElement);
					// The bottom edge is recorded whether the rectangle came from the model or
					// from the default layout.
					endRectChannel = channelRect[3];
				}
				///////// Horizontal Scale
				// The horizontal scale needs a channel to bind to, so it is built only when the
				// chronogram has channels.
				if (!(size == 0)) {
					float[] scalePoints;
					scalePoints = chronogram.getScaleX().getPoints();
					if (scalePoints == null) {
						scalePoints = new float[4];
						scalePoints[0] = SynopticConstant.DELTAXCHANNEL;
						// The horizontal scale goes a fixed gap below the bottom of the last
						// channel.
						scalePoints[1] = endRectChannel+SynopticConstant.DELTAYHORIZONTALSCALE;
						scalePoints[2] = scalePoints[0] + SynopticConstant.HORIZONTALSCALEWIDTH;
						scalePoints[3] = scalePoints[1] + SynopticConstant.HORIZONTALSCALEHEIGHT;
					}
					// The horizontal scale is bound to the first channel.
					ScaleElement scaleElement = new ScaleElement(chronogram.getScaleX(),chronogram.getChannels().get(0),scalePoints);
					addElement(scaleElement);
					// The chronogram's rectangle is enlarged to include the horizontal scale.
					Geometry.rectangleMergeWithRectangle(chronogramElement.getPoints(), scalePoints);
					chronogramElement.setScaleElement(scaleElement);
				}
			}
		}
		invalidateBounds();
	}

	public void setModel(Synoptic waveForm) {
		this.waveForm = waveForm;
	}

	/**
	 * Each channel in every chronogram becomes one line, e.g. "Channel :
	 * |dataName=n|points=0.0;0.0;500.0;50.0|color=r;g;b|property=PATH|". Every channel must
	 * already have points, an RGB value and a data provider.
	 */
	public void save(String fileName) throws IOException {
		List<VisualItem> visualItems = waveForm.getVisulaItems();
		String configText = "";
		List<Channel> channels = new ArrayList<Channel>();
		for (VisualItem visualItem : visualItems) {
			if(visualItem instanceof Chronogram) {
				Chronogram chronogram = (Chronogram) visualItem;
				channels.addAll(chronogram.getChannels());
			}
		}
		for (Channel channel : channels) {
			float[] points = channel.getPoints();
			String position= "";

			for(int i = 0; i <points.length; i++) {
				position += points[i];
				if (i < points.length - 1) position += ";";
			}

			RGB rgb = channel.getRgb();
			configText += "Channel : "+"|dataName=" + channel.getDataProvider().getName()+"|points="+
			position + "|color="	+ rgb.red + ";" + rgb.green + ";" + rgb.blue +
			"|property="+channel.getProperty()+"|" + "\n";
		}

		// Closing in finally releases the file even if the write throws.
		Writer out = new OutputStreamWriter(new FileOutputStream(fileName));
		try {
			out.write(configText);
		} finally {
			out.close();
		}
	}

	public void move(int step, EditingContext context) {
		// Only step -1 writes geometry back; any other value does nothing.
		if (step == -1) {
			Set<Element> touchedElements = context.getTouchedElements();
			for (Element element : touchedElements) {
				SynopticElement elements = (SynopticElement) element;
				float[] newPoints = elements.getPoints();
				// An element's model may match more than one of these types, so each check runs
				// separately and each matching setter is called.
				if (elements.getModel() instanceof VisualItem) {
					VisualItem item = (VisualItem) elements.getModel();
					item.setPoints(newPoints);
				}if (elements.getModel() instanceof Scale) {
					((Scale) elements.getModel()).setPoints(newPoints);
				}if (elements.getModel() instanceof Channel) {
					((Channel) elements.getModel()).setPoints(newPoints);
				}
			}
		}
	}

	@Override
	public void displayElements(GC gc, DisplayingContext context) {
		// Without a model nothing is drawn, since build created no elements.
		if (waveForm != null) {
			super.displayElements(gc, context);
		}

	}
}
