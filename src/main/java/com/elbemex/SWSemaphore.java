package com.elbemex;

// A "software" semaphore attached to an RTOS.

public class SWSemaphore extends GResource {

	RTOS rtos; // the rtos where the resource is attached.
	
}
