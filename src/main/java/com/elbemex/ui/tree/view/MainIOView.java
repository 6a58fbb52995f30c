package com.elbemex.ui.tree.view;

import com.elbemex.ElbemexSimulatorAPIImpl;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Entry point that does the workbench's part for an IOView: creates it in a shell and gives it a
 * simulator set up on the ControllerModelica model.
 */
public class MainIOView {

	public static void main(String[] args) {

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Elbemex IOView");
		shell.setLayout(new GridLayout());
		shell.setSize(500, 300);

		IOView view = new IOView();
		view.createPartControl(shell);
		view.setModel(new ElbemexSimulatorAPIImpl().setup(null, "ControllerModelica"));
		view.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				System.out.println("Selected: " + event.getSelection());
			}
		});

		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

}
