package com.elbemex;

//Generates several outputs in a row
public class Burst extends UnaryBlock {
	double delay=0 ;
	int length = 0  ;
	private int count = 0;
	
	public Burst(GBlock bk, double del, int len) {
		delay = del;
		length = len;
		x = bk;		
	}
	@Override
	public String getSymbol() { return "Burst" ;	}

	void setDelay(double d){ delay = d ;}
	void setLength(int len){ length = len ;}
	
	@Override
	public void compute(){
		
		//Self-scheduled events continue the burst, other events restart it
		if( sched.currentEvent.block == this) count++;
		else {
				count = 0 ;
				// The input is sampled only on a restart, so every output of a burst repeats that
				// value.
				value = x.value();
		}
		
		// With length 3, the restart plus two self-scheduled events give three outputs spaced by
		// delay. A length of 1 or less schedules none.
		if( count < (length-1) ) sched.scheduleBlockDelay(this, delay);
		
	}

}
