package com.elbemex.ui.tree.view;

import com.elbemex.GBlock;
import com.elbemex.ElbemexSimulatorAPI;
import com.elbemex.ui.tree.ElbemexTreeElementFactory;
import com.elbemex.ui.tree.ElbemexTreePresenter;

import elorn.SwtResources;
import elorn.tree.ControllerEvent;
import elorn.tree.ControllerListener;
import elorn.treediagram.TreeDiagramController;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/** A view to show the structure of the system. */

public class IOView extends ViewPart implements ISelectionProvider { 

  /** To handle selections changes. */
  protected List<ISelectionChangedListener> selectionChangedListeners=new ArrayList<ISelectionChangedListener>();

  /** The model of for this view. */
  ElbemexSimulatorAPI model;

  /** Identifier used to recognize this view. */
  public static final String VIEW_ID="elbemex.ui.IOView";

  /** The diagram controller. */
  protected TreeDiagramController<ElbemexSimulatorAPI,GBlock> diagramController;

  /** The tree element factory handle all the custom situations. */
  private ElbemexTreeElementFactory factory;
  
  /**
   * Stays null until the controller reports its first selection change.
   */
  private ISelection selection;  
  
  /** To set the factory used for the elements in the tree diagram */
  public void setFactory(ElbemexTreeElementFactory factory) {
    this.factory = factory;
    // diagramController exists only after createPartControl, so this must be called afterwards.
    diagramController.setElementFactory(factory);
  }
  
  @Override
  public void createPartControl(Composite parent) {
    // The presenter starts without a model; setModel supplies one later.
    ElbemexTreePresenter presenter = new ElbemexTreePresenter();  
    Composite canvas = new Composite(parent, SWT.NONE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.DOUBLE_BUFFERED);
    canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    factory = new ElbemexTreeElementFactory();
    diagramController = new TreeDiagramController<ElbemexSimulatorAPI, GBlock>(canvas,presenter,factory,getSwtResources());
    diagramController.addListener(new ControllerListener() {
      
      @Override
      public void handleControllerEvent(ControllerEvent event) {
        // type 2: selection changed
        if (event.type==2) {
          // A null source becomes an empty StructuredSelection, so listeners never receive a null
          // selection from here.
          if (event.source==null) {
            setSelection(new StructuredSelection());
          } else {
            setSelection(new StructuredSelection(event.source));
          }
        }
        
      }
    });
  }

  /** Method to be overriden to return a specific ressource set. A ressource set
   * contains all the colors and fonts used to draw the diagram. */
  public Class<? extends SwtResources> getSwtResources() {
    return SwtResources.class;
  }

  public TreeDiagramController<ElbemexSimulatorAPI,GBlock> getDiagramController() {
    return diagramController;
  }

  @Override
  public void setFocus() {
  }

  /** To set the model of the displayed diagram. */
  public void setModel(ElbemexSimulatorAPI model) {
    // The presenter is updated before setInput because its getRoots reads its stored API, not the
    // input it is given.
    this.model=model;
    ((ElbemexTreePresenter)diagramController.getPresenter()).setModel(model);
    diagramController.setInput(model);
  }

  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    selectionChangedListeners.add(listener);
  }

  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    selectionChangedListeners.remove(listener);
  }

  public ISelection getSelection() {
    return selection;
  }

  public void setSelection(ISelection selection) {
    this.selection = selection;
    // Every listener is notified synchronously on every call, even when the selection is
    // unchanged.
    for (ISelectionChangedListener listener : selectionChangedListeners) {
      listener.selectionChanged(new SelectionChangedEvent(this, selection));
    }
  }
  
  @Override
  public void init(IViewSite site) throws PartInitException {
    super.init(site);
    // Registers this view as the site's selection provider, so the workbench receives the
    // selections set above.
    site.setSelectionProvider(this);
  }
}
