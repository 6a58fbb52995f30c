/*
 * Opens an SWT shell with a custom light-blue background and builds three sample Signal objects
 * from generated time and value lists. It then runs the standard SWT event loop until the shell is
 * closed, and finally disposes the display.
 */
package com.elbemex.ui.waveForm;

import com.elbemex.views.Signal;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Test entry point that opens a shell and builds some sample signals.
 */
public class MainWaveForm {

	public static void main(String[] args) {

		Display display = new Display();
		Shell shell = new Shell(display);

		/******************** Create Resource **********************/

		final Color color = new Color(display,0x00,0xc8,0xff);

		// A Color holds a native resource, so it is released when the shell that uses it is
		// disposed.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				color.dispose();
			}
		});

		/******************* Create Shell **************************/

		shell.setBackground(color);
		shell.setSize(400, 200);

		ArrayList<Double> time = new ArrayList<Double>();
		ArrayList<Double> time1 = new ArrayList<Double>();

		ArrayList<Double> data = new ArrayList<Double>();
		ArrayList<Double> data1 = new ArrayList<Double>();
		ArrayList<Double> data2 = new ArrayList<Double>();

		ArrayList<Double> sinus = new ArrayList<Double>();
		ArrayList<Double> angle = new ArrayList<Double>();

		for (int i = 0; i < 10; i++) {
			// Sample times step by 60 (0, 60, ..., 540), and time1 steps by 100 (0 to 900).
			time.add(i, new Double(10 * i + i * 50));
			time1.add(i, new Double(100 * i));

			data.add(i, new Double(10 + i * 5));
			// Values grow with the square of i, e.g. i = 3 gives 10 + 45 = 55 for data1 and 30 +
			// 45 = 75 for data2.
			data1.add(i, new Double(10 + i * i * 5));
			data2.add(i, new Double(10 * i + i * i * 5));
		}

		Signal dataSignal = new Signal("data", time, data);
		dataSignal.setSwtColor(SWT.COLOR_RED);
		Signal dataSignal1 = new Signal("data1", time1, data1);
		dataSignal1.setSwtColor(SWT.COLOR_YELLOW);
		// dataSignal2 shares the same time list as dataSignal.
		Signal dataSignal2 = new Signal("data2", time, data2);
		dataSignal2.setSwtColor(SWT.COLOR_MAGENTA);

		// Eleven points with angles 0 to 10, each with the constant value 50.
		for (double j = 0; j <= 10; j += 1) {
			double y = 50;
			sinus.add(y);
			angle.add(j);
		}

		ArrayList<Signal> signals = new ArrayList<Signal>();
		signals.add(dataSignal);
		signals.add(dataSignal1);
		signals.add(dataSignal2);


		shell.open();
		// Events are dispatched while any are pending, and the thread sleeps when none are.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

}
