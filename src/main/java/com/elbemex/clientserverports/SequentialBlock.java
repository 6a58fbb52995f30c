/*
 * Base for timed, non-immediate request/reply blocks: subclasses advance through compute(), using
 * wait to reschedule themselves, call to send an OperationCall on an output, and returnToCaller to
 * notify the block that sent the request held in value.
 */
package com.elbemex.clientserverports;

import com.elbemex.GBlock;
import com.elbemex.NaryBlock;

public class SequentialBlock extends NaryBlock {

    /**
     * Request envelope holding the calling block, so the callee can reply to it, plus the payload.
     */
    public static class OperationCall {
        public GBlock caller;
        public Object  value;
        public OperationCall(GBlock bk, Object val) {
            caller = bk;
            value = val;
        }

        @Override
        public String toString() {
            return "OpCall";
        }
    }

    public SequentialBlock() {
    }

    public void wait(double delay) {
        sched.scheduleBlockDelay(this,delay);
    }

    public void call(int ind, Object val) {
        OperationCall svc = new OperationCall(this,val);
        propagate(ind,svc);
    }

    public void returnToCaller(Object ret) {
        OperationCall svc = (OperationCall)value;
        svc.caller.returnFromCallee(this);
    }
    public void output() {
        propagate();
    }

    public void output(int ind,int v) {
        propagate(ind,Integer.valueOf(v));
    }

    public boolean isImmediate() { return false; } // these are non immediate blocks

}
