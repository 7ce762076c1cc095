/*
 * Command-line entry point that runs a new Toaster with the given arguments and the standard
 * output and error streams.
 */
package oracle.rat.tfa;

import oracle.rat.tfa.tnt.Toaster;

public class toaster {

		
	public static void main(String[] args) throws Exception {
		
	Toaster sniffer = new Toaster();
	
	sniffer.start(args, System.out, System.err);

}
	
}
