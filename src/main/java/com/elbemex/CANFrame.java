/*
 * CAN frame record; ordering and hashing use only the id, so sorting puts lower ids first.
 */
package com.elbemex;

public class CANFrame implements IFrame {
	
	public String name;
	public int id ;

	public int dlc ;
	public double creationDate;
	public double busTime  ;
	public Object payload ;
	public Object eventChainTag;
	
	public CANFrame(String name, int id, int dlc, Object frame){
		this.name = name ;
		this.id  = id ;
		this.dlc = dlc;
		this.payload = frame;
		this.creationDate = 0.0;
		this.busTime = 0.0;
	}
	/**
	 * Copies only id, dlc and bus time; name, payload and tag stay null and creation date restarts
	 * at zero.
	 */
	public CANFrame(CANFrame fr){
		this.id  = fr.id ;
		this.dlc = fr.dlc;
		this.creationDate = 0.0;
		this.busTime = fr.busTime;		
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the clone shares its payload object with this
		// frame.
		return super.clone();
	}
	@Override
	public String toString(){
		return "SDFrame:"+id + "-Payload:"+payload;
	}
	@Override
	public int compareTo(Object o) {
		CANFrame fr = (CANFrame) o;
		if( id == fr.getId()) return 0;
		else return id < fr.getId()? -1 : 1;
	}
	@Override
	public int getId(){ return id ;}
	@Override
	public int getDlc() {return dlc ;	}
	public double getCreationDate() {		return creationDate ;	}
	@Override
	public void setCreationDate(double d) {creationDate = d ;	}
	public double getBusTime() {
		return busTime;
	}
	@Override
	public void setBusTime(double d) {
		busTime = d;
	}
	@Override
	public Object getPayload() {
		return payload;
	}
	@Override
	public void setPayload(Object payload) {
		this.payload = payload;
		
	}
	
	@Override
	public int hashCode(){ return id ; }
}
