/*
 * Runs ModelTest.run in-process and checks the value it returns together with everything it
 * printed to System.out and System.err.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ModelTestTest {

	/**
	 * Returns run's value, a newline, then all captured output; the finally puts both streams back
	 * even when run throws.
	 */
	private static String runStart(String... args) {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		System.setErr(new PrintStream(buffer));
		try {
			return ModelTest.run(args) + "\n" + buffer;
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}

	@Test
	public void startRunsTheModelOnAnInstanceFile() {
		String out = runStart("sp", "Instances/imrt-instances/debugmat/mat3x3.dat", "30");
		// A successful run returns 0.
		assertTrue(out, out.startsWith("0\n"));
		assertTrue(out, out.contains("B* = 3"));
		assertTrue(out, out.contains("Result: 2"));
	}

	@Test
	public void startPrintsUsageOnBadArguments() {
		// An unknown model name, a missing file, or a missing instance argument each make run
		// return 2; the first two also print usage.
		assertTrue(runStart("nosuchmodel", "Instances/imrt-instances/debugmat/mat3x3.dat").startsWith("2\nusage"));
		assertTrue(runStart("sp", "Instances/no-such-file.dat").startsWith("2\nusage"));
		assertEquals("2", runStart("sp").split("\n")[0]);
	}
}
