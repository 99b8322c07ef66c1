/*
 * Tests SebastianMercuryWrapper's reading of K from a canned stream, and a full mercury run of
 * ModelTest in a child JVM.
 */
package cp.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class SebastianMercuryWrapperTest {

	@Test
	public void readsKFromTheSeventhLine() throws Exception {
		SebastianMercuryWrapper w = new SebastianMercuryWrapper(new int[][] { { 1 } }, new File("x.dat"), 10);
		// Six filler lines put "K 17" on the seventh line, which is the line the parser reads.
		String out = "a\nb\nc\nd\ne\nf\nK 17\n";
		assertEquals(17, w.readCanonicResults(new ByteArrayInputStream(out.getBytes())));
	}

	@Test
	public void startRunsTheScriptFromStubs() throws Exception {
		// the start as the README runs it, from the folder that holds the script
		String cp = new File("target/classes").getAbsolutePath() + ":"
				+ new String(Files.readAllBytes(Paths.get("target/classpath.txt"))).trim();
		// The instance path is made absolute because the child's working directory is stubs, not
		// the project root.
		String file = new File("Instances/imrt-instances/debugmat/mat3x3.dat").getAbsolutePath();
		ProcessBuilder pb = new ProcessBuilder("java", "-cp", cp, "tests.ModelTest", "mercury", file, "30");
		pb.directory(new File("stubs"));
		// The merged stream is read to its end before waitFor, so the child cannot block on an
		// unread pipe.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("Result: 2"));
	}
}
