/*
 * Command-line entry point that passes its arguments and the standard output and error streams to
 * a new Runner.
 */
import oracle.rat.tfa.tnt.Runner;

public class runner {

    public static void main(String[] args) throws Exception {

        new Runner().start(args, System.out, System.err);

    }

}
