/*
 * Handles each request in a repeating cycle: wait half of wcet, call every downstream service in
 * order, wait the other half, then output and reply to the original caller.
 */
package com.elbemex.clientserverports;

public class MultiServicesCaller extends SequentialBlock {
    int serviceCount = 0;
    int step = 0;
    public double wcet = 0;

    public MultiServicesCaller(int s) {serviceCount = s;}

    @Override
    public void compute() {
        if (step == 0)
            wait(wcet / 2.0);
        if (step >0 && step <= serviceCount) { // go through all srv calls
            value = inputs.get(0).value;
            call(step - 1, ((OperationCall)value).value);
        }
        if (step == serviceCount + 1)
            wait(wcet / 2.0);
        if (step == serviceCount + 2) { // reply to initial caller
            output();
            returnToCaller(((OperationCall)value).value);
        }
        // The cycle length is serviceCount + 3; with 2 services, steps 0 to 4 run wait, call 0,
        // call 1, wait, reply.
        step = (step + 1) % (serviceCount + 3);

    }

}
