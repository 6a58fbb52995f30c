package com.elbemex.modelica;

import com.elbemex.GConstant;

/** constant block for modelica
 */
public class ML_Const extends GConstant {
	@Override
	public void initSimu() {
		// The constant's output is set once, at simulation start, from the first real parameter.
		value = parf(0);
	}
}
