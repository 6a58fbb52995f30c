/*
 * Client that alternates steps: on even steps it sends an incremented counter (1, 2, 3, …) to
 * service 0, and odd steps do nothing.
 */
package com.elbemex.clientserverports;

public class SimpleClient extends SequentialBlock {
    int step = 0;
    int cnt = 0;

    public SimpleClient() {
    }

    @Override
    public void compute() {
        switch (step) {
            case 0:
                cnt++;
                call(0, cnt);
                break;
        }
        step = (step + 1) % 2;

    }
}
