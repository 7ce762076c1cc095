/*
 * Help application that prints a list of the tools in the jar, then each tool's own help by
 * starting it with -h and sharing the same output streams.
 */
package oracle.rat.tfa.tnt;

import java.io.PrintStream;

import oracle.rat.tfa.tnt.check.Checker;

public class Help extends Application {
  public static final String BANNER = "help, show tnt options.";
  public static final String SYNTAX = "java -jar oracle.rat.tfa.tnt.jar";

  private static final String[] desc = {
      "",
      "oracle.rat.tfa.tnt.jar contains a number of applications.",
        "",
      "help (which is what you have just run and is the default application for oracle.rat.tfa.tnt.jar)",
      "scraper which is used to extract message text information from ODL logs",
      "toaster which is used to analyze application server logs for common errors and usage statistics",
      "tester which is used to test a regular expression against content in a text file, useful for debugging issues with toaster configuration",
      "autosr which is used to create teleservice SRs",
      "checker which is used to check services and metrics on a host", "",
      "help for most of the applications within tnt is shown below."

  };

  public void start(String[] args, PrintStream out, PrintStream err) throws Exception {

      // Descriptions and tool help are printed only when parseCommandLineArguments returns true.
      if(parseCommandLineArguments(args, out, err, SYNTAX, BANNER)){

        for (int i = 0; i < desc.length; i++) {
          out.println(desc[i]);
        }

        // starting each application with -h shows its help below the description
        new Scraper().start(new String[] { "-h" }, out, err);
        new Toaster().start(new String[] { "-h" }, out, err);
        new Tester().start(new String[] { "-h" }, out, err);
        new Checker().start(new String[] { "-h" }, out, err);

      }

  }

  /**
   * Left empty because help accepts no options beyond the common ones handled by the base class.
   */
  protected void validateNonHelpOptions()  {

  }

}
