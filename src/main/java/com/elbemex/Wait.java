/*
 * Delays its input by delay. A compute outside its own event stores x's value and schedules this
 * block; a later compute, when sched.currentEvent names this block, publishes the stored value and
 * propagates it.
 */
package com.elbemex;

public class Wait extends UnaryBlock {
	double delay=0;
	public boolean isImmediate() { return false; }
	
	private Object state;
	
	public Wait(double del) { this.delay=del; }
	public Wait(GBlock bk,double del) { this(del); this.x=bk; }
	public String getSymbol() { return "Wait"; }
	
	void setDelay(double d) { this.delay=d; }
	@Override
	public void compute() {

		if (sched.currentEvent.block==this) {
			value=state;
			propagate();
		} else {
			state=x.value();
			sched.scheduleBlockDelay(this,delay);
		}
	}

}
