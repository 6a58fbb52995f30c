/*
 * Output block whose compute and input trigger are both empty, so it never reacts to anything.
 */
package com.elbemex.clientserverports;

import com.elbemex.GBlock;
import com.elbemex.SingleOutput;

public class ServerCall extends SingleOutput {

    public ServerCall(GBlock inp, int indx) {
        super(inp, indx);
    }

    @Override
    public void compute() {

    }

    @Override
    public void triggerFrom(GBlock bk) {

    }
}
