/*
 * Reads integer matrices from text files of the form nRows=R; nCols=C; A=[[..],[..]]; and writes
 * files in that layout. getMatrices parses every regular file in folderName/size/maxE/, or parses
 * that path as a single file when it is not a directory. parseMatrix joins the lines, reduces the
 * text to whitespace-separated integers and fills the matrix row by row. convertAllInstances
 * parses each .dat file of a fixed folder and rewrites it in the same layout, under the same name,
 * in a parallel folder.
 */
package utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

public class MatrixParser{
	public static Iterator<int[][]> getMatrices(String folderName, int size, int maxE) throws FileNotFoundException{
		List<int[][]> matrices=new LinkedList<int[][]>();
		File dir=new File(folderName+"/"+size+"/"+maxE+"/");
		if(dir.isDirectory()){
			File[] files=dir.listFiles();
			for(int i=0;i<files.length;i++){
				if(files[i].isFile()){
					int[][] matrix=parseMatrix(files[i]);
					matrices.add(matrix);
				}
			}
		} else
			matrices.add(parseMatrix(dir));
		return matrices.iterator();
	}
	
	public static int[][] parseMatrix(File file) throws FileNotFoundException{
		Scanner input=new Scanner(new FileInputStream(file));
		String data=ripString(input);
		input.close();
		// Order matters: "nCols=" and "A=" become commas so the numbers stay apart once semicolons
		// are dropped; e.g. nRows=2;nCols=3;A=[[1,2,3],[4,5,6]]; becomes 2 3 1 2 3 4 5 6.
		data=data.replace(" ","");
		data=data.replace("nRows=","");
		data=data.replace("nCols=",",");
		data=data.replace("[","");
		data=data.replace("]","");
		data=data.replace(";","");
		data=data.replace("A=",",");
		data=data.replace(",", " ");
		Scanner intInput=new Scanner(data);
		int nsize1=intInput.nextInt();
		int nsize2=intInput.nextInt();
		int[][] matrix=new int[nsize1][nsize2];
		for(int i=0;i<matrix.length;i++){
			for(int j=0;j<matrix[0].length;j++){
				matrix[i][j]=intInput.nextInt();
			}
		}
		return matrix;
	}
	
	private static String ripString(Scanner input){
		String result="";
		while(input.hasNext()){
			// Lines are joined with no separator, so the format relies on ; and , to keep numbers
			// on adjacent lines apart.
			result+=input.nextLine();
		}
		return result;
	}
	
	public static void main(String[] args){
		convertAllInstances();
	}
	
	public static void convertAllInstances(){
		File dir=new File("Instances/imrt-instances/debugmat/");
		if(dir.isDirectory()){
			File[] files=dir.listFiles();
			for(int i=0;i<files.length;i++)
				if(files[i].isFile()&&files[i].getName().endsWith(".dat")){
					int[][] matrix=null;
					try {
						matrix=parseMatrix(files[i]);
						BufferedWriter bw=new BufferedWriter(new FileWriter(new File("Instances/new-imrt-instances/debugmat/"+files[i].getName())));
						bw.write("nRows="+matrix.length+";\n");
						bw.write("nCols="+matrix[0].length+";\n");
						bw.write("A=[\n");
						for(int j=0;j<matrix.length;j++){
							bw.write("[");
							for(int k=0;k<matrix[0].length;k++){
								bw.write(""+(k==matrix[0].length-1?matrix[j][k]:matrix[j][k]+","));
							}
							bw.write("]"+(j<matrix.length-1?",":"")+"\n");
						}
						bw.write("];");
						bw.flush();
						bw.close();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
		} else {
			throw new Error("wrong directory");
		}
	}
}
