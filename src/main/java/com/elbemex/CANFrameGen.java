/*
 * Each compute emits a clone of the template frame, stamped with the current time, whose payload
 * is a list of the inputs' values in input order.
 */
package com.elbemex;

import java.util.ArrayList;

/**
 * Outputs a copy of the frame carrying the values of its inputs as payload
 *  
 * */
public class CANFrameGen extends NaryBlock{
	
	/**
	 * Template that is only cloned, never emitted itself.
	 */
	IFrame frame ;
	
	public CANFrameGen( IFrame fr) {
		super();
		frame = fr;
	}
	
	public CANFrameGen( IFrame fr,String name, BlockGraph graph) {
		super(name, graph);
		frame = fr;
	}

	@Override
	public void compute() {
		IFrame fr = null;
		try {
			fr = (IFrame) frame.clone();
			fr.setCreationDate(time());
			value = fr;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		ArrayList<Object> payload = new ArrayList<Object>() ;
		for(GBlock bk : inputs)
			payload.add(bk.value);
		
		fr.setPayload(payload) ;
		
	}
	
	@Override
	public String toString(){
    	return super.toString() + "Fr:"+ frame.getId();
	}

}
