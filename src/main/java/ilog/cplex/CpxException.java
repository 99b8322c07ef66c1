/*
 * Exception carrying a status code and a message; its constructor is package-private, so only this
 * package creates it.
 */
package ilog.cplex;

import java.io.Serializable;

public class CpxException extends IloCplexModeler.Exception implements Serializable {
	private static final long serialVersionUID = 1029265215346013350L;

	CpxException(int status,  String s) {
		super(status, s);
	}


}
