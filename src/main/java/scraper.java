/*
 * Command-line entry point that passes its arguments and the standard output and error streams to
 * a new Scraper.
 */
import oracle.rat.tfa.tnt.Scraper;

public class scraper {

    public static void main(String[] args) throws Exception {

        new Scraper().start(args, System.out, System.err);

    }

}
