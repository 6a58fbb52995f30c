/*
 * A GResource subtype adding no behavior of its own.
 */
package com.elbemex;

public class GlobalTime extends GResource {
	
}
