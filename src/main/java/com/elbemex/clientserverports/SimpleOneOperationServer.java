/*
 * Two-step server: it takes the OperationCall from input 0 and waits wcet, then on the next
 * activation outputs and replies to the caller.
 */
package com.elbemex.clientserverports;

public class SimpleOneOperationServer extends SequentialBlock {

    int step = 0;
    public double wcet = 0;

    public SimpleOneOperationServer() {
    }

    @Override
    public void compute() {
        switch (step) {
            case 0:
                value = inputs.get(0).value;
                wait(wcet);
                break;
            case 1:
                output();
                returnToCaller(((OperationCall)value).value);
                break;

        }
        step = (step+1)%2;

    }


}
