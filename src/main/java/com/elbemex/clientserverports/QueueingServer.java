package com.elbemex.clientserverports;

import com.elbemex.GBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a call arriving at step 0 is taken and processed; calls arriving at step 1 are added to
 * queue.
 */
public class QueueingServer extends SequentialBlock {

    int step = 0;
    public double wcet = 0;
    List<Object> queue = new ArrayList<Object>();

    public QueueingServer() {
    }

    @Override
    public void compute() {
        switch (step) {
            case 0:
                wait(wcet);
                break;
            case 1:
                output();
                returnToCaller(((OperationCall)value).value);
                break;

        }
        // Steps alternate: 0 waits wcet, 1 outputs and replies using the call saved in value.
        step = (step+1)%2;
        if (step == 0 && !queue.isEmpty()) { // serve the next queued call, in arrival order
            value = queue.remove(0);
            compute();
        }

    }

    @Override
    public void triggerFrom(GBlock bk) {
        if (step == 0) { // when waiting, save the caller
            value = bk.value;
            super.triggerFrom(bk);
        }
        else { //there is another call...; store it for later
            queue.add(bk.value);
            System.out.println("Enqueue:" + bk.value);
        }
    }

}
