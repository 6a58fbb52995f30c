/*
 * Queues each incoming token and records the peak queue length; with isHpf set the queue is
 * re-sorted after each insertion, so CAN frames come out lowest id first.
 */
package com.elbemex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//Block that queues incoming tokens, optionally sorted by priority
public  class Client extends UnaryBlock {
	
	boolean isHpf=false ;
	int maxSize=0 ;
	
	public List<Comparable<Object>> queue;
	
	public Client(String n, BlockGraph graph){
		super(n, graph) ;		
	}
	
	
	
	public Client() { super("", null); }

	public Client(Object bk) { super(bk); }

	void enqueue(Comparable<Object> token) {
		queue.add(token) ;
		if( isHpf )
			Collections.sort(queue);
	}
	
	@Override
	public void initSimu(){
		// A new simulation starts with an empty queue and a zero peak.
		maxSize =0 ;
		queue = new ArrayList<Comparable<Object>>() ;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void compute() {
		enqueue( (Comparable<Object>) x.value ) ;
		if( queue.size() > maxSize)
			maxSize = queue.size() ;
	}
	
	@Override
	Comparable<Object> peekToken(){
		if( queue.isEmpty() ) return null ;
		return queue.get(0) ;
	}

	Comparable<Object> nextToken(){
		// On an empty queue this throws IndexOutOfBoundsException, whereas peekToken returns null.
		return queue.remove(0) ;
	}



	public void setHpf(boolean hpf) {
		isHpf = hpf ;
		
	}

}
