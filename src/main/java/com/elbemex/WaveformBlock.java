/*
 * Records a waveform per input: each trigger from an input block converts its value to a double
 * and appends a (time, value) point to that input's Signal. printOn writes the recorded points as
 * semicolon-separated text. Signals are created lazily, one per input in order, so signals.get(i)
 * lines up with inputs.get(i). The block generates no code or variables.
 */
package com.elbemex;

import com.elbemex.codegen.ComponentNode;
import com.elbemex.simarchiauto.SystemDescription;
import com.elbemex.views.Signal;
import com.elbemex.views.SignalData;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;

public class WaveformBlock extends NaryBlock {
	

	List<Signal> signals;

	@Override
	public void triggerFrom(GBlock bk) {
		value=bk.value();
		initSignals();
		// A block connected to several input slots gets a point in each of them.
		for (int i=0;i<inputs.size();i++) {
			GBlock inp=inputs.get(i);
			if (inp==bk) {
				signals.get(i).add(time(), new double[] {doubleVal(inp.value())});
			}
		}
		super.triggerFrom(bk);
	}

	/**
	 * Booleans map to 1 or 0, frames to their id, clients to their queue length, and any other
	 * value to 0.
	 */
	Double doubleVal(Object v) {
		if (v instanceof Double) return (Double)v;
		else if (v instanceof Integer) return ((Integer)v).doubleValue();
		else if (v instanceof Boolean) return ((Boolean)v)?1.:0.;
		else if (v instanceof SystemDescription.SDFrame) return ((SystemDescription.SDFrame)v).getId()+0.;
		else if (v instanceof Client) return ((Client)v).queue.size()+0.;
		return 0.;
	}
	
	/**
	 * Runs once. It makes one signal per input in input order, with SWT colors starting at red,
	 * and renames the block to the input names joined by "-", e.g. "-a-b".
	 */
	void initSignals() {
		if (signals==null) {
			signals=Collections.synchronizedList(new ArrayList<Signal>());
			name="";
			int swtColor=SWT.COLOR_RED;
			for (GBlock bk: inputs) {
				Signal s = new Signal(bk.name);
				s.setSwtColor(swtColor++);
				signals.add(s);
				name+="-"+bk.name;
			}
		}
	}
	public List<Signal> getSignals() {
		initSignals();
		return signals;
	}

	@Override
	public void terminate() {
	}
	@Override
	public void createCode(ComponentNode node) {
	}
	@Override
	protected void createVar(ComponentNode node) {
	}
	/**
	 * Writes the signals, semicolon-separated, on the supplied PrintWriter
	 * @param ws
	 */
	public void printOn(PrintWriter ws) {
		// signals must already exist, through a trigger or getSignals. The input name prefixes
		// only the first row, e.g. two points give "a;t1;y1" and then ";t2;y2".
		for (int i=0;i<inputs.size();i++) {
			ws.print(inputs.get(i).getName());
			Collection<SignalData> values = signals.get(i).getSignalDatas().values();
			for (SignalData signalData : values) {
				ws.print(";"+signalData.getDatax());
				for (double y: signalData.getDatay())
					ws.print(";"+y);
				ws.print("\n");
			}
			
		}
		
	}
	
}
