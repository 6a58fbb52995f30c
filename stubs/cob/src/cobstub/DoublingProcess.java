/* Stand-in for the external process of a Cob co-simulation, written for Elbemex: not a real tool. */
package cobstub;

import com.elbemex.cob.CobClient;
import com.elbemex.cob.CobData;
import com.elbemex.cob.CobDataline;

/**
 * Connects to a CobBlock's port, waits for the start command (0), answers each input record at
 * time t with an output record valid until t + step (numbers doubled, booleans negated, index by
 * index), and ends on command 3.
 * Arguments: port step [input types [output types]], types as comma lists ("real,integer").
 */
public class DoublingProcess {

	public static void main(String[] args) throws InterruptedException {
		int port = Integer.parseInt(args[0]);
		double step = Double.parseDouble(args[1]);
		String inTypes = args.length > 2 ? args[2] : "real";
		String outTypes = args.length > 3 ? args[3] : inTypes;
		CobClient client = new CobClient("127.0.0.1", port);
		for (int i = 0; !client.connect(); i++) {
			if (i == 400)
				throw new IllegalStateException("no CobBlock listens on port " + port);
			Thread.sleep(50);
		}
		if (client.receiveControl() != 0)
			return;
		CobDataline line = new CobDataline(inTypes);
		line.init(client);
		CobData in = new CobData(inTypes);
		CobData out = new CobData(outTypes);
		String[] types = out.getTypes();
		// a command instead of the next input ends the loop
		for (double t = 0; line.getDataAtTime(t, -1, in); t += step) {
			for (int i = 0; i < types.length; i++) {
				if (types[i].equals("real") || types[i].equals("dreal"))
					out.setDreal(i, 2 * in.getDreal(i));
				else if (types[i].equals("boolean") || types[i].equals("event"))
					out.setBoolean(i, !in.getBoolean(i));
				else
					out.setInteger(i, 2 * in.getInteger(i));
			}
			out.setTime(t);
			out.setValidity(t + step);
			client.send(out);
		}
		System.out.println("Cob process: command " + client.receiveControl());
	}
}
