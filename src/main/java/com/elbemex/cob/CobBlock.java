/*
 * Couples the simulation to an external process through Cob native sockets: initSimu opens a
 * server on the port and accepts connections, and each compute sends the current inputs stamped
 * with the simulation time, then reads back the outputs for that time. The next activation is the
 * validity time the process returns, so the process, not input changes, sets the schedule. Outputs
 * appear as an Object[] with one slot per declared output type.
 */
package com.elbemex.cob;

import com.elbemex.GBlock;
import com.elbemex.NaryBlock;

import java.io.IOException;

public class CobBlock extends NaryBlock {
    private final String type;
    private final String version;
    private final boolean useDaemon;
    private final int port;
    /**
     * Comma-separated type names whose order and count define the slots of the exchanged data.
     */
    private final String inTypes;
    private final String outTypes;
    private CobServer server;
    private CobData in;
    private CobData out;
    private CobDataline dataline;
    /**
     * Set only after initSimu completes without an IOException; until then compute does nothing.
     */
    private boolean ready = false;

    public CobBlock(String type, String version, boolean useDaemon, int port, String inTypes, String outTypes) {
        this.type = type;
        this.version = version;
        this.useDaemon = useDaemon;
        this.port = port;
        this.inTypes = inTypes;
        this.outTypes = outTypes;
    }

    public int getPort() { return port; }
    public String getInTypes() { return inTypes; }
    public String getOutTypes() {
        return outTypes;
    }

    /**
     * Builds fields separated by '|': type, version, a fixed token joined to the port by ':', then
     * the quoted path parameter, a space, and the name parameter.
     */
    public String getDaemonDescription() {
        StringBuilder description = new StringBuilder();

                    description.append(type.toString());
                    description.append("|");
        description.append(version);
                            description.append("|");
        description.append("azertyuytrez");
                            description.append(":");
                            description.append(this.getPort());
                            description.append("|");
                    if ("Matlab".equals("Matlab")) {
                        description.append("\"");
                        description.append(param("path" ));
                        description.append("\" ");
                        description.append(param("name"));
                    } else {
                        description.append("\"");
                        description.append(param("path"));
                        description.append("\" ");
                        description.append(param("name"));
                    }

        return description.toString();
    }

    @Override
    public void initSimu() {
        super.initSimu();

        try {
            in = new CobData(getInTypes());
            out = new CobData(getOutTypes());
            dataline = new CobDataline(getOutTypes());
            server = new CobServer(getPort());
            // One slot per output type, refilled in place by compute.
            value = new Object[out.getTypes().length];
            server.accept_clients(true, true);
            dataline.init(server);
            // Command 0 goes over the control socket before the first compute is scheduled.
            server.sendCommand(0);
            // We should test the ret value
            ready = true;
            // Schedules the first exchange at the current simulation time.
            sched().scheduleBlockAt(this, time());
        } catch (IOException e) {
            System.out.println("Arrrrrgh " + e.getMessage());
        }
    }

    @Override
    public void compute() {
        if (ready) {
            double currentTime = time();
            System.out.println("Compute for time " + currentTime);
            in.setTime(currentTime);
            in.setValidity(currentTime);
            for (int i = 0; i < inputs.size(); i++)
                setValue(in, i, inputs.get(i).value);
            server.send(in);
            // Reads the outputs for the current time from the dataline into out, passing -1 as the
            // timeout.
            dataline.getDataAtTime(currentTime, -1, out);
            Object[] currentValue = (Object[]) value;
            for (int i = 0; i < currentValue.length; i++)
                currentValue[i] = getValue(out, i);
            // The validity time supplied by the process becomes the next activation; a reply valid
            // until 0.5 schedules the next compute at 0.5.
            sched().scheduleBlockAt(this, out.getValidity());
        }

    }

    /**
     * Computed only at the times the process gives, not when an input changes.
     */
    @Override
    public void triggerFrom(GBlock bk) {
    }

    /**
     * Maps the declared type name to a getter: event and boolean give a Boolean, char, integer and
     * short give an Integer, real and dreal give a Double, and any other name gives null.
     */
    private Object getValue(CobData data, int index) {
        String type = data.getTypes()[index];
        if(type.equals("event") || type.equals("boolean"))
            return data.getBoolean(index);
        if(type.equals("char") || type.equals("integer") || type.equals("short"))
            return data.getInteger(index);
        if(type.equals("real") || type.equals("dreal"))
            return data.getDreal(index);
        return null;
    }

    /**
     * Only Double, Integer and Boolean inputs are written; any other value, including null, leaves
     * the slot as it was.
     */
    private void setValue(CobData data, int index, Object value) {
        if (value instanceof Double) {
            data.setDreal(index, (Double) value);
        } else if (value instanceof  Integer){
            data.setInteger(index, (Integer) value);
        } else if (value instanceof Boolean) {
            data.setBoolean(index, (Boolean) value);
        }
    }

    @Override
    public void terminate() {
        // Sends command 3 on the control socket.
        server.sendCommand(3);
        System.out.println("Terminate");
    }
}
