/*
 * Delegates solving to an external script. launch runs ./sebscript.txt with the time limit and the
 * absolute path of the instance file, waits for it to exit, then reads the result from its
 * standard output. A nonzero exit code or any exception makes it return -1.
 */
package cp.models;

import cp.framework.MultiLeafSolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Scanner;

public class SebastianMercuryWrapper extends MultiLeafSolver{
	
	public String file;

	public SebastianMercuryWrapper(int[][] I, File f, int timelimit) {
		super(I, timelimit);
		this.file = f.getAbsolutePath();
	}
	
	@Override
	public int solve(){
		init();
		return launch();
	}
	
	
	public Process sublaunch() throws Exception{
		// arguments passed separately so that the file path stays a single argument
		String[] cmd = {"./sebscript.txt", String.valueOf(timeLimit), file};
		Runtime rt = Runtime.getRuntime();
		Process p = rt.exec(cmd);
		return p;
	}

	
	public int launch() {

		Process p = null;
		try {
			int nobug = 136 ;
		
			p = sublaunch();
			InputStream ips = p.getInputStream();

			nobug = p.waitFor();
			if(nobug != 0){
				return -1;
			}

			int opt = readCanonicResults(ips);
			return opt;			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closes the child's pipes
			if (p != null)
				p.destroy();
		}

		return -1;
	}
	
	

	public int readCanonicResults(InputStream in) throws Exception  {
		BufferedReader readrel = new BufferedReader(new InputStreamReader(in));
		// Skips six output lines; the seventh must hold the value after a two-character prefix,
		// and if that line is missing or holds no integer, the exception is caught in launch and
		// gives -1.
		readrel.readLine();
		readrel.readLine();
		readrel.readLine();
		readrel.readLine();
		readrel.readLine();
		readrel.readLine();

		String line = readrel.readLine();

		Scanner scan = new Scanner(line.substring(2,line.length()));

		int optK = scan.nextInt();

		return optK;
	}

	
}
