/*
 * Pairs a matrix with its coefficient; the matrix array is stored and returned without copying.
 */
package utils;

public class Tuple {
    	private int[][] I;
    	private int coef;
    
    	public Tuple (int[][] I, int coef){
    		this.I=I;
    		this.coef=coef;
    	}
    	
    	public int[][] getMatrix(){
    		return I;
    	}
    	
    	public int getCoef(){
    		return coef;
    	}
    }
