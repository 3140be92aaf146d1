/*
 * Short codes choosing between MENTOR and HORR, plus short no/yes flags.
 */
package branefen.constants;

public class ConstantsIntegrador {
	
	public static final Short MENTOR							= 0;
	public static final Short HORR								= 1;

    public static final Short NAO_SHORT = 0;
    public static final Short SIM_SHORT = 1;
}
