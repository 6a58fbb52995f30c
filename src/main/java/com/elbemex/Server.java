package com.elbemex;

// A server block: serves the tokens of its client inputs one at a time.

public class Server extends NaryBlock {

	public boolean arbiter = false;

	boolean busy;
	Comparable<Object> currentToken;
	public double busyTime;
	double busyperiodStartDate;
	int tokenCount;
	int arbitrageCount;

	
	
	public Server() {
	}

	
	// very special case, we need to have a schedule event.
	// because we are normally not triggered by anyone
	// we trigger a service call at the end of the service duration
	 public boolean isImmediate() {return false;}

	 public void compute() {
		 // An event scheduled for this block marks the end of a service; any other trigger is an
		 // arrival.
		 if (sched.currentEvent.block == this) {
			 servingDone();
		 } else {
			 // Arrivals while busy stay in their client and are picked up when the current service
			 // ends.
			 if (busy) return;
			 // A busy period starts only on an arrival to an idle server.
			 busyperiodStartDate = time();
			 startServing();
		 }
	 }
	 
	 void servingDone() {
		trace(2, null, null);
		busy = false;
		propagateCurrent(null);
		// value is set before propagation so dependents see the served token.
		value = currentToken;
		tokenCount ++;
		propagateToken();
		// The busy period ends only when no client has a waiting token; its length is added to
		// busyTime.
		if (!startServing())
			busyTime += propagateBusyperiod(time() - busyperiodStartDate);
	 }

	 // get the next token to serve and start the service
	 boolean startServing() {
		 currentToken = getNextToken();
		 // Stays idle, with busy false, when every client is empty.
		 if (currentToken == null) return false;
		 propagateCurrent(currentToken);
		 trace(1, null, null);
		 busy = true;		 
		 double delay = serviceTime (currentToken);
		 sched.scheduleBlockDelay(this, delay);
		 return true;
	 }

	
	
	public void initSimu() {
		super.initSimu();
		busy = false;
		busyTime = 0;
		tokenCount = 0;
		arbitrageCount = 0;
		value = null;
		
	 }	 
	 
	 
	
	 // by default this just propagates the token with a call to propagate();
	 void propagateToken() {
		 propagate();
	 }

	 // The "current" value represents the token currently being served.
	 void propagateCurrent(Comparable<Object> tok) {}
		
	 // same as above but for the busy period.
	 double propagateBusyperiod(double per) {
			if (sched.debugLevel != 0)
				System.out.println("Busy period="+per+" at:"+time());
			return per; 
	 }

	 	 
	 
	// to implement a non FIFO task service you will have to override this method too
	 Comparable<Object> getNextToken() {
		 	Client cl;
		 	if (!arbiter) {
			 	// Without arbiter, the first client in input order with a token wins, so earlier
			 	// inputs have priority.
			 	for(GObject _cl : inputs) { 
			 		cl = (Client) _cl;
			 		if (cl.peekToken() != null) return cl.nextToken();
			 	}
			 	return null;
		 	} 
		 	
		 	 Comparable<Object> tok = null;
		 	 Comparable<Object> tok2;
		 	 Client cli = null;
		 	 Client c;
		 	// Only peeks while comparing, so just the winning client loses its token.
		 	for(GObject _cl : inputs) { 
		 		c = (Client) _cl;
			 	tok2 = c.peekToken();
			 	if (tok == null) {
			 		if (tok2 != null) {
			 			tok = tok2;
			 			cli = c;
			 		};
			 		continue;
			 	}
			 	if (tok2 == null) continue;
			 	// we have both, we need arbitrage
			 	trace(3, tok, tok2);
			 	arbitrageCount ++;
			 	// Ties keep the earlier candidate; arbiter returns true to switch to the later
			 	// client.
			 	if (arbiter(tok, tok2)) {
			 		tok = tok2;
			 		cli = c;
			 	}
		 	}
		 	if (cli == null) return null;
		 	return cli.nextToken();		 
	 }
	
	 
	 // service duration for a token
	 double serviceTime(Comparable<Object> pl) {
		 // Same fixed service time for every token.
		 return 0.0011111;
	 }

	 // arbitrage between current and next token; true if tok2 is taken instead of tok1
	 boolean arbiter(Comparable<Object> tok1, Comparable<Object> tok2) {
		 return false;
	 }
	 
	 public boolean isBusy() { return busy; }

	 
		void trace(int i, Object a, Object b) {
			// trace(1,..) means service has started. "a,b" not set
			// trace(2,..) means service has ended. "a,b" not set
			// trace(3,..) means arbitrage between tokens "a" and "b"
			if (sched.debugLevel == 0) return;
			if (i == 1) System.out.println("Serving="+currentToken+" at:"+time());
			if (i == 2) System.out.println("Served="+currentToken+" at:"+time()); 
			if (i == 3) System.out.println("Arbitrage="+a+" % "+b+" at:"+time());
		}
	 
	
}
