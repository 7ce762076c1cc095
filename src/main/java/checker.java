/*
 * Command-line entry point that passes its arguments and the standard output and error streams to
 * a new Checker.
 */
import oracle.rat.tfa.tnt.check.Checker;

public class checker {

    public static void main(String[] args) throws Exception {

        new Checker().start(args, System.out, System.err);

    }
}
