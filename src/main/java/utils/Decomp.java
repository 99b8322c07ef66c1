/*
 * Breaks a nonnegative integer matrix into a sum of 0/1 matrices, each with a coefficient, and
 * reports the coefficient total and the number of terms. getDecomp loops on a copy: findViable
 * picks the next term, subtract_matrices removes it in place, and a null term ends the loop. While
 * every entry is positive, findViable peels off the smallest entry everywhere at once. Otherwise
 * it takes the smallest positive entry, and getMatrixFor keeps its marked cells only if isViable
 * sees tnmu_complexity fall by exactly that coefficient.
 */
package utils;

import java.util.Random;

public class Decomp {
		public static int[] copy(int[] t){
			int[] t2=new int[t.length];
			System.arraycopy(t, 0, t2, 0, t.length);
			return t2;
		}
		
	/**
	 * Returns {coefficient total, term count}; the caller's matrix stays unchanged because
	 * subtract_matrices writes into the array it is given.
	 */
	public int[] getDecomp(int[][] I){
		int[][] dupe_I=new int[I.length][I[0].length];
		for(int i=0;i<I.length;i++){
			for(int j=0;j<I[0].length;j++){
				dupe_I[i][j]=I[i][j];
			}
		}
		I=dupe_I;
		int cardinality=0;
		int tnmu=0;
		Tuple next=findViable(I);
		while(next!=null){
			cardinality++;
			tnmu+=next.getCoef();
			subtract_matrices(I,next);
			next=findViable(I);
		}
		return new int[]{tnmu,cardinality};
	}
		
	/**
	 * Each row scores its first entry plus every rise between neighbours, and the result is the
	 * largest row score; e.g. row [2,1,3] scores 2+0+2=4.
	 */
	public int tnmu_complexity(int[][] I){
		int complexity=0;
		for(int i=0;i<I.length;i++){
			int row_complexity=I[i][0];
			for(int j=1;j<I[0].length;j++){
				row_complexity+=Math.max(0, I[i][j]-I[i][j-1]);
			}
			complexity=Math.max(row_complexity,complexity);
		}
		return complexity;
	}
	
    public int tnmuRowComplexity(int[][]I,int i){
    	int row_complexity=I[i][0];
		for(int j=1;j<I[0].length;j++){
			row_complexity+=Math.max(0, I[i][j]-I[i][j-1]);
		}
		return row_complexity;		
	}
	

	private Tuple findViable(int[][] I){
		int test_coefficient=min_element(I);
        if(test_coefficient>0){
            return new Tuple(remove_min(I,test_coefficient),test_coefficient);
        }
        test_coefficient=min_element_not_zero(I);
		// Only an all-zero matrix has no positive entry, and null here ends the decomposition.
		if(test_coefficient==Integer.MAX_VALUE) return null;
        int[][] I_prime=new int[I.length][I[0].length];
        return getMatrixFor(test_coefficient,I_prime,I);
    }
			
	private Tuple getMatrixFor(int coef, int[][] possible, int[][] I){
		for(int i=0;i<I.length;i++){
			boolean viable=true;
			for(int j=0;j<I[0].length;j++){
				// Once a zero follows a positive cell, viable stays false for the rest of the row,
				// so only the first positive run is marked; at j=0 the cell is compared with
				// itself. E.g. row [0,2,0,3] with coef 2 marks only the 2.
				if(I[i][j]==0&&I[i][j>0?j-1:0]>0){
					viable=false;
				}
				if(viable&&I[i][j]>=coef){
					possible[i][j]=1;
				}
			}				
		}
		if(isViable(I,coef,possible)){
			return new Tuple(possible,coef);
		}
		else {
			return null;
		}
	}
	
	private boolean isViable(int[][] I, int coef, int[][] A){
		// check to make sure that it results in a TnM-valid matrix
		// imidiately reject
		int[][] I_prime=new int[I.length][I[0].length];
		
		for(int i=0;i<I.length;i++){
			for(int j=0;j<I[0].length;j++){
				I_prime[i][j]=I[i][j]-coef*A[i][j];
				if(I_prime[i][j]<0){
                    return false;
				}
			}
		}
		return tnmu_complexity(I_prime)==tnmu_complexity(I)-coef;
	}

	private int min_element(int[][] I){
		int min=Integer.MAX_VALUE;
		for(int i=0;i<I.length;i++){
			for(int j=0;j<I[0].length;j++){
				min=Math.min(min,I[i][j]);
			}
		}
		return min;
	}
	public int max_element(int[][] I){
		int max=Integer.MIN_VALUE;
		for(int i=0;i<I.length;i++){
			for(int j=0;j<I[0].length;j++){
				max=Math.max(max,I[i][j]);
			}
		}
		return max;
	}
	
	private void subtract_matrices(int[][] I,Tuple t){
		for(int i=0;i<I.length;i++){
			for(int j=0;j<I[0].length;j++){
				I[i][j]-=t.getMatrix()[i][j]*t.getCoef();
			}
		}
	}
		
	private int min_element_not_zero(int[][] I){
		int min=Integer.MAX_VALUE;
		for(int i=0;i<I.length;i++){
			for(int j=0;j<I[0].length;j++){
				if(I[i][j]>0) min=Math.min(min,I[i][j]);
			}
		}
		return min;
	}
	
	// returns an all-ones matrix of the same shape as I
	private int[][] remove_min(int[][] I, int coef){
		int[][] I_prime=new int[I.length][I[0].length];
		for(int i=0;i<I.length;i++){
			for(int j=0;j<I[0].length;j++){
				I_prime[i][j]=1;
			}
		}
		return I_prime;
	}

    public static void main(String[]args){
        int[][] test=new int[3][3];
        Random rnd=new Random(1);
        for(int i=0;i<test.length;i++){
            for(int j=0;j<test[0].length;j++){
                test[i][j]=rnd.nextInt(9);
            }
        }
         new Decomp().getDecomp(test);
        
    }
}
