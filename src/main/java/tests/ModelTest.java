package tests;

import cp.framework.MultiLeafSolver;
import cp.models.ModelFive;
import cp.models.SPModel;
import cp.models.SPTModel;
import cp.models.SPWModel;
import cp.models.SebastianMercuryWrapper;

import java.io.File;

import linear.shortestpath.LinearModel;
import linear.shortestpath.RelaxationModel;

import utils.MatrixParser;

/**
 * The program's start: runs one model on a matrix file and prints its result.
 */
public class ModelTest {

	// prints the search trace of the models
	public static boolean debug = false;
	// prints the intensities, B* and the decompositions found
	public static boolean printOutPut = false;

	public static final String USAGE = "usage: ModelTest MODEL FILE [TIMELIMIT [T]]\n"
			+ "  MODEL one of five, sp, sphybrid, spt, spw, linear, relax, mercury\n"
			+ "  TIMELIMIT in seconds (default 60), T the weight of K for spt (default 1)";

	public static void main(String[] args) {
		int code = run(args);
		if (code != 0) {
			System.exit(code);
		}
	}

	/**
	 * Runs the model that args name; returns 0, or 2 after printing the usage.
	 */
	public static int run(String[] args) {
		File file;
		int[][] I;
		int timelimit = 60;
		int T = 1;
		try {
			file = new File(args[1]);
			I = MatrixParser.parseMatrix(file);
			if (args.length > 2) {
				timelimit = Integer.parseInt(args[2]);
			}
			if (args.length > 3) {
				T = Integer.parseInt(args[3]);
			}
		} catch (Exception e) {
			System.err.println(USAGE);
			return 2;
		}
		MultiLeafSolver solver;
		switch (args[0]) {
		case "five":
			// ModelFive's solvers take milliseconds
			solver = new ModelFive(I, timelimit * 1000);
			break;
		case "sp":
			solver = new SPModel(I, timelimit);
			break;
		case "sphybrid":
			SPModel hybrid = new SPModel(I, timelimit);
			hybrid.setHybrid();
			solver = hybrid;
			break;
		case "spt":
			solver = new SPTModel(I, T, timelimit);
			break;
		case "spw":
			solver = new SPWModel(I, timelimit);
			break;
		case "linear":
			solver = new LinearModel(I, timelimit);
			break;
		case "relax":
			solver = new RelaxationModel(I, timelimit);
			break;
		case "mercury":
			solver = new SebastianMercuryWrapper(I, file, timelimit);
			break;
		default:
			System.err.println(USAGE);
			return 2;
		}
		printOutPut = true;
		System.out.println("Result: " + solver.solve());
		return 0;
	}
}
