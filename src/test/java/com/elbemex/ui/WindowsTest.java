/*
 * Builds real SWT widgets to check two windows. IOView, given a stepped ControllerModelica
 * simulator, shows one tree element per block in the graph's block order, with slider elements for
 * inputs and outputs only, and reports mouse clicks as selection events. MainWaveForm's main runs
 * on its own thread; the test finds that thread's Display, then through syncExec looks for a
 * visible shell 400 pixels wide and closes it, after which main must end. Clicks are simulated by
 * sending MouseDown events to the shell's first child.
 */
package com.elbemex.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.elbemex.ElbemexSimulatorAPIImpl;
import com.elbemex.GBlock;
import com.elbemex.Input;
import com.elbemex.Output;
import com.elbemex.ui.tree.SliderTreeElement;
import com.elbemex.ui.tree.view.IOView;
import com.elbemex.ui.waveForm.MainWaveForm;
import com.elbemex.views.Signal;
import com.elbemex.views.SignalData;

import elorn.treediagram.TreeElement;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The IOView and MainWaveForm windows, under Xvfb in CI. */
public class WindowsTest {

	@Test
	void ioViewShowsTheBlocksAndTellsTheSelection() {
		// Disposed in finally so a failed assertion does not leave this Display behind for the
		// next test.
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			shell.setLayout(new GridLayout());
			IOView view = new IOView();
			view.createPartControl(shell);
			ElbemexSimulatorAPIImpl api = new ElbemexSimulatorAPIImpl();
			api.setup(null, "ControllerModelica");
			api.init();
			api.set("setpoint", "3");
			api.set("measure", "1");
			// command = 2 * (3 - 1) = 4, with nothing integrated at the first tick.
			api.step(); // command = 2 * (3 - 1)
			view.setModel(api);
			List<ISelection> told = new ArrayList<ISelection>();
			view.addSelectionChangedListener(e -> told.add(e.getSelection()));

			List<TreeElement> elements = view.getDiagramController().getElements();
			List<GBlock> blocks = api.getBlockGraph().blocks;
			assertEquals(blocks.size(), elements.size());
			for (int i = 0; i < blocks.size(); i++) {
				GBlock bk = blocks.get(i);
				TreeElement el = elements.get(i);
				assertSame(bk, el.getModel());
				assertEquals(bk instanceof Input || bk instanceof Output, el instanceof SliderTreeElement, bk.name);
			}
			// The first block is the setpoint input, showing the 3 set above.
			assertEquals(3.0, ((SliderTreeElement) elements.get(0)).value);
			assertEquals(4.0, ((SliderTreeElement) elements.get(blocks.indexOf(api.getBlockNamed("command")))).value);

			float[] r = new float[4];
			// Bounds come back as x1, y1, x2, y2, so the click lands at the element's centre.
			elements.get(2).getBounds(r, null);
			click(shell, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
			assertEquals(1, told.size());
			assertArrayEquals(new Object[] {blocks.get(2)}, ((IStructuredSelection) told.get(0)).toArray());
			// y = 2000 is below every element, so the click clears the selection.
			click(shell, 5, 2000);
			assertTrue(told.get(1).isEmpty());
			// getSelection returns the very object the last event carried.
			assertSame(told.get(1), view.getSelection());
		} finally {
			display.dispose();
		}
	}

	/**
	 * SWT events take integer pixels, so the float coordinates are rounded; button 1 is the left
	 * button.
	 */
	static void click(Shell shell, float x, float y) {
		Event e = new Event();
		e.x = Math.round(x);
		e.y = Math.round(y);
		e.button = 1;
		shell.getChildren()[0].notifyListeners(SWT.MouseDown, e);
	}

	@Test
	void mainWaveFormOpensItsWindowWithItsSignals() throws Exception {
		ArrayList<Double> x = new ArrayList<Double>(List.of(0.0, 60.0, 120.0));
		ArrayList<Double> y = new ArrayList<Double>(List.of(10.0, 15.0, 20.0));
		Signal s = new Signal("data", x, y);
		// Points are keyed by x and come back in the order 0, 60, 120.
		List<SignalData> points = new ArrayList<SignalData>(s.getSignalDatas().values());
		assertEquals(3, points.size());
		assertEquals(60.0, points.get(1).getDatax());
		assertEquals(15.0, points.get(1).getDatay()[0]);

		Thread main = new Thread(() -> MainWaveForm.main(new String[0]));
		main.start();
		Display d = null;
		// Waits up to 10 s, polling every 50 ms, for main to create its Display.
		for (int i = 0; i < 200 && (d = Display.findDisplay(main)) == null; i++)
			Thread.sleep(50);
		boolean[] open = new boolean[1];
		for (int i = 0; i < 200 && !open[0]; i++) {
			Thread.sleep(50);
			// Shells may only be touched on their Display's thread, hence syncExec; closing the
			// 400-wide shell lets main's loop end, which the join then waits for.
			d.syncExec(() -> {
				Display dd = Display.getCurrent();
				for (Shell sh : dd.getShells())
					if (sh.isVisible() && sh.getSize().x == 400) {
						open[0] = true;
						sh.close();
					}
			});
		}
		main.join(10000);
		assertTrue(open[0]);
		assertTrue(!main.isAlive());
	}
}
