/*
 * Serves a request by forwarding it: it keeps the incoming OperationCall in value, waits half of
 * wcet, calls service 0 with the payload, waits the rest, then outputs and replies to the original
 * caller.
 */
package com.elbemex.clientserverports;

public class SimpleForwardingOperationServer extends SequentialBlock {

    int step = 0;
    public double wcet = 0;

    public SimpleForwardingOperationServer() {
    }

    @Override
    public void compute() {
        switch (step) {
            case 0:
                value = inputs.get(0).value;
                wait(wcet/2.0);
                break;
            case 1:
                call(0, ((OperationCall)value).value);
                break;
            case 2:
                wait(wcet/2.0);
                break;
            case 3: // reply to initial caller
                output();
                returnToCaller(((OperationCall)value).value);
                break;

        }
        step = (step+1)%4;

    }


}
