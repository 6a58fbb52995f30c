package com.elbemex;

// a class that can implement a more complicated scheduling mechanism when a resource is busy.

public class ResourceScheduler extends GObject {

	// check if the resource can be granted to the block
	boolean schedule(GBlock bk, GResource res) {
		// Always grants; no request is refused here.
		return true;		
	}
	// to be called if someone release the resource
	boolean release(GBlock bk, GResource res) {
		// Release always reports success.
		return true;
	}
	
	
}
