/*
 * Holds an in-memory model of buses, ECUs and frames, each wrapping an arbitrary source object,
 * and can print that model as semicolon-separated text. The add methods create their list on first
 * use and deduplicate through equals, so adding an equal element again returns the instance
 * already stored. Each frame carries a FramePattern that is cyclic, triggered or a composite list
 * of patterns. printCSVOn writes buses, then ECUs, then frames, expanding each frame's pattern
 * recursively. The getters return the stored lists, which stay null until the first matching add
 * call.
 */
package com.elbemex.simarchiauto;

import com.elbemex.IFrame;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SystemDescription {

	/**
	 * Identity rests on sourceObject, so two wrappers with different names but the same source
	 * object are equal at this level. equals returns false when the other element's sourceObject
	 * is null, and hashCode needs a non-null sourceObject.
	 */
	abstract static class AbstractSystemElement {
		protected Object sourceObject;
		protected String name;
		public String getName() {
			return name;
		}
		public boolean equals(Object obj) {
			return ((obj instanceof AbstractSystemElement)&&((AbstractSystemElement)obj).sourceObject!=null)?(((AbstractSystemElement)obj).sourceObject.equals(sourceObject)):false;
		}
		public int hashCode() {
			return sourceObject.hashCode();
		}
	}
	public static interface FramePattern {
		public String getName();
	}
	/**
	 * These names are what getName returns, and printPattern writes them as the first field of
	 * each pattern's columns.
	 */
	protected static String CYCLIC_PATTERN="CyclicPattern";
	/**
	 * Period and offset are stored as given; nothing here converts units or checks their range.
	 */
	public static class CyclicPattern implements FramePattern {
	    public double period; 
	    public double offset;  // execution offset 
	    public CyclicPattern(double period,double offset) {
	    	this.period=period; this.offset=offset;
	    }
		public String getName() {
			return CYCLIC_PATTERN;
		}
		public double getPeriod() {
			return period;
		}
		public double getOffset() {
			return offset;
		}
	}
	protected static String TRIGGERED_PATTERN="TriggeredPattern";
	/**
	 * The minimum and maximum delta times are stored as given, with no check that the minimum is
	 * below the maximum.
	 */
	public static class TriggeredPattern implements FramePattern {
	    double minDeltaT,maxDeltaT;    // delta times for event handling
	    public TriggeredPattern(double minDeltaT,double maxDeltaT) {
	    	this.minDeltaT=minDeltaT; this.maxDeltaT=maxDeltaT;
	    }
		public String getName() {
			return TRIGGERED_PATTERN;
		}
		public double getMinDeltaT() {
			return minDeltaT;
		}
		public double getMaxDeltaT() {
			return maxDeltaT;
		}
	}
    protected static String COMPOSITE_PATTERN="CompositePatttern";
    /**
     * The list is kept by reference, and printPattern flattens nested composites by recursing into
     * each member in list order.
     */
    public static class CompositePattern implements FramePattern {
    	List<FramePattern> patterns;
	    public CompositePattern(List<FramePattern> patterns) {
	    	this.patterns=patterns;
	    }
		public String getName() {
			return COMPOSITE_PATTERN;
		}
		public List<FramePattern> getPatterns() {
			return patterns;
		}
    }

    protected List<SDBus> buses;
    protected List<Ecu> ecus;
    protected List<SDFrame> sDFrames;

    /**
     * equals adds a name check to the inherited source-object check, so a bus matches only when
     * both the wrapped object and the name are equal; hashCode uses the name alone, which equal
     * buses share.
     */
    public static class SDBus extends AbstractSystemElement {
	private double speed;
	public SDBus(String name,double speed,Object bus) {
		this.name=name;this.speed=speed;this.sourceObject=bus;
	}
	public double getSpeed() { return speed; }
	public Object getBus() { return sourceObject; }
	@Override
	public boolean equals(Object obj) {
		return (super.equals(obj)&&(obj instanceof SDBus))?((((SDBus)obj).name!=null)?(((SDBus)obj).name.equals(name)):false):false;
	}
	@Override
	public int hashCode() {
		return name.hashCode();
	}
    }

    /**
     * Equality works as for SDBus: same wrapped object and same name. Drift and jitter start at
     * zero and are changed only through the setters.
     */
    public static class Ecu extends AbstractSystemElement {
	private double drift=0, jitter=0;
	public Ecu(String name,Object ecu) {
		this.name=name;this.sourceObject=ecu;
	}
	public Object getEcu() { return sourceObject; }
	@Override
	public boolean equals(Object obj) {
		return (super.equals(obj)&&(obj instanceof Ecu))?((((Ecu)obj).name!=null)?(((Ecu)obj).name.equals(name)):false):false;
	}
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	public void setDrift(double drift) {this.drift=drift;};public double getDrift() {return drift;}
	public void setJitter(double jitter) {this.jitter=jitter;};public double getJitter() {return jitter;}
    }

    /**
     * Equality is inherited, so it compares the wrapped frame object, while hashCode and compareTo
     * use only the id.
     */
    public static class SDFrame extends AbstractSystemElement implements IFrame {  // Represents the payload of a frame
        int id;   // frame id
        int dlc;  // data length count
        public Object payload;    // might be any value in frame
        FramePattern framePattern;
        Ecu sourceEcu;
        SDBus sDBus;
        
        /**
         * Both timestamps start at zero and are changed only through their setters.
         */
        double creationDate; // In order to compute x-time property
        // x-time property
        double busTime;

        
        public SDFrame(String name,int id,int dlc,FramePattern framePattern,Ecu sourceEcu,SDBus sDBus,Object frame) {
        	this.name=name;this.id=id;this.dlc=dlc;this.framePattern=framePattern;this.sourceEcu=sourceEcu;this.sDBus=sDBus;this.sourceObject=frame;
        	creationDate=0l;busTime=0;
        }
        // Frame without pattern, source ecu or bus
        public SDFrame(String name,int id,int dlc) {
        	this.name=name;this.id=id;this.dlc=dlc;
        	creationDate=0l;busTime=0;
        }
        /**
         * Copies id, dlc, pattern, source ECU, bus and busTime, and resets creationDate to zero;
         * name, payload and source object are left unset on the copy.
         */
        public SDFrame(SDFrame fr) {
        	this.id=fr.id;this.dlc=fr.dlc;this.framePattern=fr.framePattern;this.sourceEcu=fr.sourceEcu;this.sDBus=fr.sDBus;creationDate=0l;busTime=fr.busTime;
        }
        @Override
        public Object clone() throws CloneNotSupportedException{ // creation date is reset on the copy
        	return new SDFrame(this);
        }
        public String toString() { return new StringBuilder("SDFrame:").append(id).append("-Payload:").append(payload).toString(); }
    	/**
    	 * Orders frames by ascending id: ids 5 and 9 give -1, ids 9 and 5 give 1, and equal ids
    	 * give 0 whatever the other fields hold. An argument that is not an SDFrame fails the
    	 * cast.
    	 */
    	public int compareTo(Object o) { 
            SDFrame fr=(SDFrame)o;
            if (id==fr.getId())
            	return 0;
            return (id<fr.getId())?-1:1;
         }
        public int getId() { return id; }
        public int getDlc() { return dlc; }
        public FramePattern getFramePattern() { return framePattern; }
        public Ecu getSourceEcu() {return sourceEcu;}        
        public SDBus getBus() {return sDBus;}        
        public double getCreationDate() { return creationDate; }
		public void setCreationDate(double creationDate) { this.creationDate = creationDate; }
		public double getBusTime() { return busTime; }
        public void setBusTime(double d) { this.busTime = d; }
        public Object getFrame() { return sourceObject; }
    	public void setPayload(Object value) { payload=value; };
        public Object getPayload() { return payload;  };
        @Override
    	public int hashCode() { return id; }
    }

	public List<SDBus> getBuses() { return buses; }
	/**
	 * Returns the first bus whose name equals the argument, or null when none does; buses must
	 * already exist through addBus, because the list starts null.
	 */
	public SDBus getBus(String name) {
		for (Iterator iterator = buses.iterator();iterator.hasNext();) {
			SDBus b = (SDBus)iterator.next();
			if (name.equals(b.name)) {
				return b;
			}
		}
		return null;
	}
	public List<Ecu> getEcus() { return ecus; }
	/**
	 * Same linear name search as getBus, over the list that addEcu creates.
	 */
	public Ecu getEcu(String name) {
		for (Iterator iterator = ecus.iterator();iterator.hasNext();) {
			Ecu e = (Ecu)iterator.next();
			if (name.equals(e.name)) {
				return e;
			}
		}
		return null;
	}
	public List<SDFrame> getFrames() { return sDFrames; }
	/**
	 * The cycle argument becomes the bus speed. If a bus with the same name and source object is
	 * already stored, that instance is returned and the new speed is dropped.
	 */
	public SDBus addBus(String name,double cycle,Object ob) {
		if (buses==null) { buses=new ArrayList<SDBus>(); }
		SDBus bu = new SDBus(name,cycle,ob);
		if (!buses.contains(bu)) {
			buses.add(bu);
			return bu;
		} else {
			return buses.get(buses.indexOf(bu));
		}		        
	}
	/**
	 * A second call with the same name and source object returns the stored Ecu, which keeps any
	 * drift and jitter already set.
	 */
	public Ecu addEcu(String name,Object ob) {
		if (ecus==null) { ecus=new ArrayList<Ecu>(); }
		Ecu bu = new Ecu(name,ob);
		if (!ecus.contains(bu)) {
			ecus.add(bu);
			return bu;
		} else {
			return ecus.get(ecus.indexOf(bu));
		}		        
	}
	
	/**
	 * Deduplication compares only the wrapped frame object, so a second call with the same ob but
	 * another id or pattern returns the earlier frame unchanged.
	 */
	public SDFrame addFrame(String name,int frameId,int dlc,FramePattern framePattern,Ecu sourceEcu,SDBus sDBus,Object ob) {
		if (sDFrames==null) { sDFrames=new ArrayList<SDFrame>(); }
		SDFrame fr = new SDFrame(name,frameId,dlc,framePattern,sourceEcu,sDBus,ob);
		if (!sDFrames.contains(fr)) {
			sDFrames.add(fr);
			return fr;
		} else {
			return sDFrames.get(sDFrames.indexOf(fr));
		}
    }
	
	/**
	 * Wraps the given list in a new CompositePattern, then stores the frame with the same
	 * deduplication as addFrame.
	 */
	public SDFrame addCompositeFrame(String name,int frameId,int dlc,List<FramePattern> framePatterns,Ecu sourceEcu,SDBus sDBus,Object ob) {
		if (sDFrames==null) { sDFrames=new ArrayList<SDFrame>(); }
		CompositePattern framePattern=new CompositePattern(framePatterns);
		SDFrame fr = new SDFrame(name,frameId,dlc,framePattern,sourceEcu,sDBus,ob);
		if (!sDFrames.contains(fr)) {
			sDFrames.add(fr);
			return fr;
		} else {
			return sDFrames.get(sDFrames.indexOf(fr));
		}
    }
	/**
	 * Builds a CyclicPattern from period and offset, then deduplicates as addFrame does.
	 */
	public SDFrame addCyclicFrame(String name,int frameId,int dlc,double period,double offset,Ecu sourceEcu,SDBus sDBus,Object ob) {
		if (sDFrames==null) { sDFrames=new ArrayList<SDFrame>(); }
		CyclicPattern framePattern=new CyclicPattern(period,offset);
	
		SDFrame fr = new SDFrame(name,frameId,dlc,framePattern,sourceEcu,sDBus,ob);
		if (!sDFrames.contains(fr)) {
			sDFrames.add(fr);
			return fr;
		} else {
			return sDFrames.get(sDFrames.indexOf(fr));
		}
    }

	/**
	 * Builds a TriggeredPattern from the two delta times, then deduplicates as addFrame does.
	 */
	public SDFrame addTriggeredFrame(String name,int frameId,int dlc,double minDeltaTTime,double maxDeltaTTime,Ecu sourceEcu,SDBus sDBus,Object ob) {
		if (sDFrames==null) { sDFrames=new ArrayList<SDFrame>(); }
		TriggeredPattern framePattern=new TriggeredPattern(minDeltaTTime,maxDeltaTTime);	
		SDFrame fr = new SDFrame(name,frameId,dlc,framePattern,sourceEcu,sDBus,ob);
		if (!sDFrames.contains(fr)) {
			sDFrames.add(fr);
			return fr;
		} else {
			return sDFrames.get(sDFrames.indexOf(fr));
		}
    }

	/**
	 * Writes three sections, each under a header row, with blank lines between them; each data row
	 * starts with an empty field so its values sit under the header names. It needs all three
	 * lists to be non-null and every frame to have a source ECU and a bus. For example, a cyclic
	 * frame with period 10 and offset 2 ends its row with ;CyclicPattern;10.0;2.0.
	 */
	public void printCSVOn(PrintWriter ws) {
		ws.println("SDBus;Name;Speed");
		for (SDBus b : buses) {
			ws.println(";"+b.name+";"+b.speed);
		}
		ws.printf("\nEcus;Name\n");
		for (Ecu e : ecus) {
			ws.println(";"+e.name);
		}
		ws.printf("\nFrames;Name;Id;Source Ecu;SDBus;Dlc;FramePattern\n");
		for (SDFrame f : sDFrames) {
			ws.print(";"+f.name+";"+f.id+";"+f.sourceEcu.name+";"+f.sDBus.name+";"+f.dlc);
			// The line break is written inside these branches, after the pattern columns.
			if (f.framePattern instanceof CyclicPattern) {
				printPattern(ws,f.framePattern);
				ws.println();
			} else if (f.framePattern instanceof TriggeredPattern) {
				printPattern(ws,f.framePattern);
				ws.println();
			}
			else if (f.framePattern instanceof CompositePattern) {
				printPattern(ws,f.framePattern);
				ws.println();
			}
		}
		ws.printf("\n");	
	}
	
	/**
	 * Appends the pattern name and its two numbers. A composite writes no name of its own; it
	 * appends each member's columns in turn, so a composite of two cyclic patterns adds six
	 * fields.
	 */
	private void printPattern(PrintWriter ws,FramePattern p) {
		if (p instanceof CyclicPattern) {
			ws.print(";"+p.getName()+";"+((CyclicPattern)p).period+";"+((CyclicPattern)p).offset);
		} else if (p instanceof TriggeredPattern) {
			ws.print(";"+p.getName()+";"+((TriggeredPattern)p).minDeltaT+";"+((TriggeredPattern)p).maxDeltaT);
		}
		else if (p instanceof CompositePattern) {
    		for (FramePattern pattern : ((CompositePattern)p).patterns) {
    			printPattern(ws,pattern);
    		}
    	}
	}
}
