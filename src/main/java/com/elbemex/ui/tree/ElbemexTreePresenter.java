/*
 * Supplies the tree diagram with the block hierarchy of a simulator. The roots are the blocks of
 * the stored model's block graph, children come from a block's inputs list, and each node is
 * labelled and keyed by its name. The model must be set, through the constructor or setModel,
 * before the roots are asked for.
 */
package com.elbemex.ui.tree;

import com.elbemex.CompositeBlock;
import com.elbemex.GBlock;
import com.elbemex.ElbemexSimulatorAPI;
import com.elbemex.NaryBlock;

import elorn.tree.TreePresenter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class ElbemexTreePresenter implements TreePresenter<ElbemexSimulatorAPI, GBlock> {

  private ElbemexSimulatorAPI model;

  public ElbemexTreePresenter(ElbemexSimulatorAPI model) {
    super();
    this.model = model;
  }

  public ElbemexTreePresenter() {
  }

  /**
   * The input argument is ignored; roots come from the stored model, so a presenter built with the
   * no-arg constructor fails here until setModel is called.
   */
  @Override
  public List<? extends GBlock> getRoots(ElbemexSimulatorAPI input) {
    List<GBlock> roots = new ArrayList<GBlock>();
    // The blocks are copied into a new list, so the caller's list is separate from the graph's own
    // collection.
    roots.addAll(model.getBlockGraph().blocks);
    return roots;
  }

  @Override
  public boolean hasChildren(GBlock element) {
    // Only a CompositeBlock with a non-empty inputs list reports children.
    if (element instanceof CompositeBlock) {
      return !((CompositeBlock) element).inputs.isEmpty();
    } 
    return false;
  }

  @Override
  public List<? extends GBlock> getChildren(GBlock element) {
    List<GBlock> childs = new ArrayList<GBlock>();
    // Children are listed only for an NaryBlock; for other blocks the list is empty.
    if (element instanceof NaryBlock) {
      NaryBlock block = (NaryBlock) element;
      childs.addAll(block.inputs);
    } 
    return childs;
  }

  @Override
  public String getKey(GBlock element) {
    // The key is the display name, so two blocks with the same name share a key.
    return getText(element);
  }

  @Override
  public String getText(GBlock element) {
    if (element == null) {
      return "";
    }
    return element.getName();
  }

  @Override
  public Image getImage(GBlock element) {
    return null;
  }

  public void setModel(ElbemexSimulatorAPI model) {
    this.model=model;    
  }

}
