package com.elbemex;

/**
 * Takes IFrames as input and feeds each payload whenever the filtered ID is received
 *  
 * */
public class CANFrameDecoder extends UnaryBlock{
	
	IFrame frame ;
	int frameId=0;
	
	public CANFrameDecoder(int id, String n) {
		name= n  ;
		frameId = id;
	}
		
	/**
	 * Frames with other ids leave value as it was.
	 */
	@Override
	public void compute() {
		if( ! getCond()) return;
		value =  ((IFrame) x.value).getPayload();
	}
	
	/**
	 * x.value must be an IFrame, otherwise the cast fails.
	 */
	boolean getCond() {
		if( (((IFrame) x.value).getId() == frameId))
			return true ;
		return false;
	}

	/**
	 * Propagates only when the received frame has the filtered ID
	 *  
	 * */
	@Override
	public void propagate() {
		if( getCond())  super.propagate() ;
	}
	
    @Override
	public Object eventChainTag(){
		return eventChainTag;
	}

    @Override
	public String toString(){
    	return super.toString() + "Fr:"+ frameId;
	}

}
