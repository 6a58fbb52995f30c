/*
 * Wires a named output of one FMU block into the matching named input slot of another, entirely
 * within the constructor.
 */
package com.elbemex.fmu;

import com.elbemex.GBlock;

public class ConnectionFMUBlock extends GBlock
{
	public ConnectionFMUBlock(FMUBlock sourceBlock, String sourceName,
			FMUBlock destinationBlock, String destinationName) {
		
		destinationBlock.addInput(
				sourceBlock.findOutputBlock(sourceName),
				destinationBlock.getInputIndex(destinationName)
				);
		
	}

}
