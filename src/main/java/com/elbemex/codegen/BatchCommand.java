/*
 * Runs an external command split on whitespace, copies its standard output and error to the given
 * writers, and returns its exit code.
 */
package com.elbemex.codegen;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;

/** Runs a command line and copies its outputs */
public class BatchCommand {

	public static int execute(String command, PrintWriter out, PrintWriter err) throws Exception {
		Process p = new ProcessBuilder(command.trim().split("\\s+")).start();
		// Stderr is copied on a separate thread while stdout is read here; the join waits until
		// both copies end.
		Thread errCopy = new Thread(() -> copy(p.getErrorStream(), err));
		errCopy.start();
		copy(p.getInputStream(), out);
		int res = p.waitFor();
		errCopy.join();
		return res;
	}

	static void copy(InputStream in, PrintWriter w) {
		try (Reader r = new InputStreamReader(in)) {
			char[] buf = new char[1024];
			for (int n; (n = r.read(buf)) != -1; )
				w.write(buf, 0, n);
		} catch (Exception e) {
			e.printStackTrace();
		}
		w.flush();
	}
}
