/*
 * Command-line entry point that passes its arguments and the standard output and error streams to
 * a new Tester.
 */
import oracle.rat.tfa.tnt.Tester;

public class tester {

    public static void main(String[] args) throws Exception {

        new Tester().start(args, System.out, System.err);

    }
}
