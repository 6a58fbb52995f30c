/*
 * Builds a block graph from the model held in syst by turning its buses, function calls, frames,
 * allocations and chains into blocks wired together as inputs. createElbemexGraph fixes the order
 * of work. Buses come first, because writers and readers look up CAN bus blocks by name. Function
 * calls come next, so that readers and allocations find their blocks in the correspondences map.
 * Writers then register frame generators in that map, readers attach decoders to calls,
 * allocations feed calls into generators, and chains come last. Only the statistics block, the
 * call blocks and the chain blocks are put into bks directly.
 */
package com.elbemex.simarchiauto2;

import com.elbemex.Base;
import com.elbemex.BlockGraph;
import com.elbemex.CANBus;
import com.elbemex.CANFrameDecoder;
import com.elbemex.CANFrameGen;
import com.elbemex.CANStats;
import com.elbemex.Client;
import com.elbemex.Cyclic;
import com.elbemex.CyclicDriftJitter;
import com.elbemex.EventChainBlock1;
import com.elbemex.GBlock;
import com.elbemex.GResource;
import com.elbemex.Merge;
import com.elbemex.MinMaxRndClock;
import com.elbemex.NaryBlock;
import com.elbemex.UnaryBlock;
import com.elbemex.simarchiauto.SystemDescription;

import embedded.system.kernel.m2.Allocation;
import embedded.system.kernel.m2.Bus;
import embedded.system.kernel.m2.Chain;
import embedded.system.kernel.m2.CompositeTrigger;
import embedded.system.kernel.m2.CyclicTrigger;
import embedded.system.kernel.m2.ECU;
import embedded.system.kernel.m2.EventTrigger;
import embedded.system.kernel.m2.Flow;
import embedded.system.kernel.m2.Frame;
import embedded.system.kernel.m2.FunctionCall;
import embedded.system.kernel.m2.Signal;
import embedded.system.kernel.m2.SystemDescriptionESK;
import embedded.system.kernel.m2.Triggable;
import embedded.system.kernel.m2.Trigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Translates the model in syst into a block graph. syst must be set before createElbemexGraph is
 * called.
 */
public class AB2System2Elbemex {
	/**
	 * Must be set before createElbemexGraph, which reads all of its collections.
	 */
	public SystemDescriptionESK syst;

	/**
	 * translateBuses fills both lists side by side: canbuses holds the blocks found by
	 * canbusNamed, and buses holds the SDBus wrappers used to build frame descriptions.
	 */
	List<CANBus> canbuses = new ArrayList<CANBus>();
	List<SystemDescription.SDBus> buses = new ArrayList<SystemDescription.SDBus>();

	/**
	 * busReaders holds one reader per bus and ECU pair, reused through getOrCreateCANReader;
	 * rtoses holds one RTOS per ECU through getOrCreateRTOS.
	 */
	List<CANReader> busReaders = new ArrayList<CANReader>();	
	List<RTOS> rtoses = new ArrayList<RTOS>();	

	List<GBlock> bks = new ArrayList<GBlock>();
	/**
	 * equals and hashCode use only ECU and bus identity, so a HashSet keeps one mapper per pair no
	 * matter which frames it holds.
	 */
	static class Ecu2BusMapper { // The set of frames sent by an ecu on a bus
		ECU ecu;
		Bus bus;
		List<Frame> frames;
		public Ecu2BusMapper() { }
		public Ecu2BusMapper(ECU e,Bus b) { ecu=e;bus=b;frames=new ArrayList<Frame>(); }
		void addFrame(Frame fr) { frames.add(fr); }
		public boolean equals(Object obj) {
			Ecu2BusMapper fm=(Ecu2BusMapper)obj;
			if (ecu==fm.ecu&&bus==fm.bus) {
				return true;
			} else 
				return false;
		}
		public int hashCode() { return ecu.hashCode()+bus.hashCode();}
		public String toString() { return new StringBuilder("Mapper:").append(ecu).append("->").append(bus).toString(); }
	}
	static class Bus2EcuMapper extends Ecu2BusMapper {
		public Bus2EcuMapper(ECU e,Bus b) { super(e,b); }
		public String toString() { return new StringBuilder("Mapper:").append(bus).append("->").append(ecu).toString(); }
	}
	
	/**
	 * Maps function calls and frames to their blocks. Later steps read it to connect blocks, and a
	 * missing entry means no block was made for that object.
	 */
	Map<Object,GBlock> correspondences = new HashMap<Object,GBlock>();

	/**
	 * When true, each chain also gets the block that Base.eventChain returns.
	 */
	public boolean recordEventChain=false;

	public BlockGraph createElbemexGraph() {
		// Building each Canbus
		// convert function calls
		translateBuses();
		translateFunctionCalls();
		translateBusWriters();
		translateBusReaders();
		
		// Allocations run after writers and calls, so both ends of each link are already in
		// correspondences.
		for (Allocation alloc : syst.getAllocations()) {
			allocate(alloc);
		}
		translateEventChains();
		BlockGraph gr=new BlockGraph();
		gr.setBlocks(bks);
		return gr;
	}
	// A writer is created for each ecu/bus pair, with a frame generator merged into it for each frame the ecu sends on the bus.
	// The frame trigger is used to build the clock of the frame generator
	private void translateBusWriters() {
		// The set merges frames that share an ECU and a bus, so three frames sent by one ECU on
		// one bus give one writer.
		Set<Ecu2BusMapper> busWriters = new HashSet<Ecu2BusMapper>();
		for (Frame fr : syst.getFrames()) {
			if (fr.getEcu()!=null&&fr.getBus()!=null) {
				busWriters.add(new Ecu2BusMapper(fr.getEcu(), fr.getBus()));
			}
		}
		for (Ecu2BusMapper fm : busWriters) {
			CANWriter cl=new CANWriter();
			cl.fmapper=fm;
			cl.setHpf(true);
			cl.setName(new StringBuilder(String.valueOf(fm.ecu.getName())).append("/").append(fm.bus.getName()).toString());
			// This lookup depends on translateBuses having created a bus block of the same name.
			canbusNamed(fm.bus.getName()).addInput(cl);
			Merge merg=new Merge();
			cl.x=merg;
			// Building the set of frames
			for (Frame fr : fm.bus.getFrames()) {
				if (fr.getEcu()==fm.ecu) {
					// Excluded frames get no generator and no map entry, so allocate later skips
					// them.
					if (fr.isExcludeFromTimingAnalysis()) continue;
					fm.addFrame(fr);
					// The description carries no pattern and no source ECU, only name, id, dlc,
					// the SDBus wrapper and the model frame.
					SystemDescription.SDFrame sdfr=new SystemDescription.SDFrame(fr.getName(),fr.getFrameId(),fr.getDlc(),null,null,findBus(fm.bus.getName()),fr);
					GBlock gen = new CANFrameGen(sdfr);
					addMap(fr, gen);
					merg.addInput(gen);
					gen.setTrig(createFrClock(fr,fr.getTrigger(),fm.ecu)) ;// does not share clock control with function calls
				}
			}			
		}
	}
	
	/**
	 * Each consumer of an allocated flow gets a decoder for the signal's frame on that bus, fed by
	 * its ECU's reader, which reads the bus block. The consumer's block from
	 * translateFunctionCalls must exist, because it is cast to NaryBlock.
	 */
	private void translateBusReaders() {
		for (Allocation alloc : syst.getAllocations()) {
			Bus bus = alloc.getBus();
			Flow flow = alloc.getFlow();
			for (FunctionCall fc : flow.getConsumers()) {
				ECU ecu=fc.getEcu();
				CANReader reader=getOrCreateCANReader(bus, ecu);
				reader.x=canbusNamed(bus.getName());
				Signal sig = alloc.getSignal();
				Frame fr = sig.getFrame(bus);
				if (fr==null) {
					System.out.println(new StringBuilder("Model error: signal ").append(sig.getName()).append(" has no frame on bus ").append(bus.getName()).toString());
					continue;
				}
				CANFrameDecoder dec = new CANFrameDecoder(fr.getFrameId(), fr.getName());
				dec.x=reader;
				GBlock f=getMap(fc);
				((NaryBlock)f).addInput(dec); 
			}
		}
	}
	
	/**
	 * Each chain item that has a block becomes an input in chain order; items without a block are
	 * skipped.
	 */
	private void translateEventChains() {
		for (Chain ch : syst.getChains()) {
			EventChainBlock1 evc=new EventChainBlock1();
			evc.name=ch.getName();
			if (recordEventChain) bks.add(Base.eventChain(evc));
			bks.add(evc);
			for (Triggable tr : ch.getItems()) {
				GBlock bk=getMap(tr);
				if (bk!=null) evc.addInput(bk);
			}
		}
	}

	/**
	 * Each call gets its own clock and is registered so that readers and allocations can attach to
	 * it.
	 */
	private void translateFunctionCalls() {
		for (FunctionCall fc : syst.getCalls()) {
			FCall call = new FCall(fc);
			call.setTrig(createFClock(fc)) ;
			addMap(fc, call);
			bks.add(call);
		}
	}
	
	private void translateBuses() {
		for (Bus b : syst.getBuses()) {		
			CANBus cb=new CANBus();
			cb.setName(b.getName());
			cb.speed=b.getSpeed();
			canbuses.add(cb);
			buses.add(new SystemDescription.SDBus(b.getName(), b.getSpeed(), b));
		}
		// Every bus block feeds one Merge, and a single statistics block reads that merged stream
		// together with syst.
		Merge m=new Merge(); for (CANBus cb : canbuses) { m.addInput(cb);}
		CANStats stats=new CANStats(); stats.x=m; stats.systemdesc=syst; 
		bks.add(stats);
	}
	
	/**
	 * Connects a producing call to the generator of the frame that carries its signal on the
	 * allocated bus. The frame check comes first, so a mapping that lacks both frame and call
	 * reports only the frame error.
	 */
	private void allocate(Allocation alloc) {
		// An allocation whose function call has no block (signal gateway) is ignored
		GBlock fc = getMap(alloc.getFunctionCall());
		Frame fr = alloc.getSignal().getFrame(alloc.getBus());
        if (fr==null) {
        	System.out.println(new StringBuilder("Model error:incomplete flow mapping:").append(alloc).toString());
        	return;
        }
        if (fc==null) {
        	System.out.println(new StringBuilder("Model warning:Signal gateway not yet processed by APerf2-ignored:").append(alloc).toString());
        	return;
        }
		GBlock gen = getMap(fr); 
		// A frame excluded from timing analysis, or without ECU, has no generator.
		if (gen==null) return;
		NaryBlock nary = ((NaryBlock)gen);
		nary.addInput(fc);
	}

	void addMap(Object ob,GBlock bk) { correspondences.put(ob, bk); }
	GBlock getMap(Object ob) { return correspondences.get(ob); }
	/**
	 * Bus and ECU are compared by identity; a new reader is created and remembered only when no
	 * match exists.
	 */
	CANReader getOrCreateCANReader(Bus bus,ECU ecu) {
		for (CANReader r : busReaders) {
			if (r.bus==bus&&r.ecu==ecu) {
				return r;
			}
		}
		CANReader reader= new CANReader(bus,ecu);
		busReaders.add(reader);
		return reader;
	}
	
	RTOS getOrCreateRTOS(ECU ecu) {		
		for (RTOS rtos : rtoses) {
			if (rtos.ecu==ecu) {
				return rtos;
			}
		}
		RTOS rt= new RTOS(ecu);
		rtoses.add(rt);
		return rt;
	}
	
	/**
	 * A zero cycle is reported and replaced by a plain GBlock instead of a clock.
	 */
	GBlock createFClock(FunctionCall fc) {
		if (fc.getCycle()==0) {
			System.out.println(new StringBuilder("Model error: null cycle time on function ").append(fc).toString());
			return new GBlock();
		}
		return new Cyclic(fc.getCycle(),fc.getOffset());
	}

	/**
	 * A cyclic trigger gives Cyclic, or CyclicDriftJitter when the ECU has any drift or jitter, so
	 * an ECU with drift 0 and jitter 0.1 gets CyclicDriftJitter. An event trigger gives
	 * MinMaxRndClock, and a composite trigger merges its sub-triggers' clocks recursively. Any
	 * other trigger, null included, falls back to the frame's own period and offset.
	 */
	GBlock createFrClock(Frame fr,Trigger trigger,ECU ecu) {
		if (trigger instanceof CyclicTrigger) {
			if (ecu.getDrift()==0&&ecu.getJitter()==0)
				return new Cyclic(((CyclicTrigger)trigger).getPeriod(),((CyclicTrigger)trigger).getOffset());
			 else 
				return new CyclicDriftJitter(((CyclicTrigger)trigger).getPeriod(),((CyclicTrigger)trigger).getOffset(),ecu.getDrift(),ecu.getJitter());	
		} else if (trigger instanceof EventTrigger) {
			return new MinMaxRndClock(((EventTrigger)trigger).getMinInterArrivalTime(), ((EventTrigger)trigger).getMaxInterArrivalTime());
		} else if (trigger instanceof CompositeTrigger) {
			Merge m=new Merge();
			for (Trigger fp : ((CompositeTrigger)trigger).getTriggers()) {
				m.addInput(createFrClock(fr,fp,ecu));
			}
			return m;
		} else {
			if (fr.getPeriod()==0) {
				System.out.println(new StringBuilder("Model error: null cycle time on frame ").append(fr).toString());
				return new GBlock();
			}
			return new Cyclic(fr.getPeriod(),fr.getOffset());
		}
	}

	/**
	 * Exact name match; returns null when no wrapper has that name.
	 */
	SystemDescription.SDBus findBus(String name) {
		for (SystemDescription.SDBus bus : buses) {
			if (bus.getName().equals(name)) {
				return bus;
			}
		}
		return null;
	}

	CANBus canbusNamed(String n) {
		for (CANBus cb : canbuses) {
			if (cb.getName().equals(n)) {
				return cb;
			}
		}
		return null;
	}
	// Elbemex blocks
	static class CANWriter extends Client {
		Ecu2BusMapper fmapper;
		public String toString() { return new StringBuilder("CANWriter-").append(fmapper.ecu).append(":").append(fmapper.bus).toString(); }
	}

	static class CANReader extends UnaryBlock {
		Bus bus;ECU ecu;
		/**
		 * Passes the input value through unchanged.
		 */
		public void compute() { value=x.value; } 
		CANReader() { }
		CANReader(Bus b,ECU e) { this();bus=b;ecu=e;}
		public String toString() { return new StringBuilder("CANReader-").append(ecu).append(":").append(bus).toString(); }
	}
	static class RTOS extends GResource{
		ECU ecu;
		/**
		 * Every RTOS is given fixed-priority scheduling.
		 */
		public RTOS() { policy=ResPolicy.FixedPriority;}
		public RTOS(ECU e) { this();ecu=e; }
		public String toString() { return new StringBuilder("RTOS(").append(ecu).append(")").toString(); }
	}
	static class FCall extends NaryBlock {	
		FunctionCall fcall;
		public FCall() { }
		public FCall(FunctionCall fc) { this();this.fcall=fc;}
		/**
		 * Needs fcall to be set, since its ECU is read for the text.
		 */
		public String toString() { return new StringBuilder(String.valueOf(super.toString())).append("-").append(fcall).append("/").append(fcall.getEcu()).toString(); }
	}
}
