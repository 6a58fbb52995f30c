package com.elbemex;

/**
 * Comparable<Object>, so compareTo accepts any object. clone may throw CloneNotSupportedException.
 */
public interface IFrame extends Comparable<Object>, Cloneable {
	void setCreationDate(double creationDate) ;
	
	void setPayload(Object payload) ;
	
	int getDlc() ;
	
	/**
	 * @param busTime the busTime to set
	 */
	void setBusTime(double busTime) ;

	/**
	 * @return the id
	 */
	int getId() ;
	
	Object getPayload() ;
	
	Object clone() throws CloneNotSupportedException ;
	
}
