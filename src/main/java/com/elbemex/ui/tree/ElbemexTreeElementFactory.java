package com.elbemex.ui.tree;

import com.elbemex.GBlock;
import com.elbemex.Input;
import com.elbemex.Output;

import elorn.treediagram.SimpleTreeElement;
import elorn.treediagram.TreeDiagramController;
import elorn.treediagram.TreeElement;
import elorn.treediagram.TreeElementFactory;

/**
 * This factory allows to create instances of TreeElement based on an Object.
 * 
 * @see ElbemexTreeElementFactory
 */
public class ElbemexTreeElementFactory implements TreeElementFactory {

  /**
   * Chooses the diagram element for a model object: inputs and outputs get a slider, everything
   * else a plain element.
   */
  @Override
  public TreeElement createElement(TreeDiagramController<?, Object> controller, TreeElement parent,
      Object model) {
    // Input and Output get the same SliderTreeElement, whose constructor reads the GBlock value,
    // so these models must also be GBlock instances.
    if (model instanceof Input) {
      return new SliderTreeElement(controller, parent, model);
    } else if (model instanceof Output) {
      return new SliderTreeElement(controller, parent, model);
    } else if (model instanceof GBlock) {
      // A GBlock that is neither Input nor Output falls to the same plain element as the default
      // below.
      return new SimpleTreeElement(controller, parent, model);
    }
    return new SimpleTreeElement(controller, parent, model);

  }

}
