/*
 * Short codes for the kind of SQL command: select, update or insert.
 */
package branefen.constants;

public class ConstantsTipoComandoBD {
	
	public static final Short SELECT		= 0;
	public static final Short UPDATE		= 1;
	public static final Short INSERT		= 2;
	
}
