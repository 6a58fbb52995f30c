/*
 * Keeps one frame's age statistics, where age is arrival time minus creation date, and prints them
 * as a CSV row in milliseconds.
 */
package com.elbemex;

import com.elbemex.simarchiauto.SystemDescription;

import java.io.PrintWriter;

public class CANFrameStats {
	SystemDescription.SDFrame sDFrame ;
	int count= 0;
	double minAge=0.0;
	double avgAge=0.0;
	double maxAge=0.0;
	
	double busTime=0.0 ;
	
	
	public void frameArrival(SystemDescription.SDFrame f , double time) {
		sDFrame = f ;
		double age = time - f.getCreationDate() ;
		maxAge =  Math.max(maxAge , age);
		// The first arrival sets the minimum, since the zero start would otherwise always win.
		if( count  == 0) minAge =age ;
		else minAge = Math.min(minAge, age);
		// Running mean, e.g. average 2.0 over 2 arrivals and a new age 5.0 give (2.0*2+5.0)/3 =
		// 3.0.
		avgAge = (avgAge*count + age)/(count+1) ;
		count++;
		busTime = f.getBusTime() ;
	}
	
	
	void printCSVon(PrintWriter ws) {
		String bName="" ;
		if( sDFrame.getBus() != null)
			bName = sDFrame.getBus().getName() ;
		ws.printf("\n%d;%f;%f;%f;%d;%s;%f;%f", sDFrame.getId(), 
									minAge  *1e3 ,
									avgAge  *1e3 ,
									maxAge  *1e3 ,
									count,
									bName,
									busTime  *1e3 ,
									(busTime * count)   *1e3 
										);
		
	}

	}
