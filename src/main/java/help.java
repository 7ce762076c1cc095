/*
 * Command-line entry point that passes its arguments and the standard output and error streams to
 * a new Help.
 */
import oracle.rat.tfa.tnt.Help;

public class help {

    public static void main(String[] args) throws Exception {

        new Help().start(args, System.out, System.err);

    }

}
