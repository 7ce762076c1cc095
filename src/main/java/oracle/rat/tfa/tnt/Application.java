/*
 * Base class for command-line tools. It parses dash-prefixed arguments into commandLineMap. If -h
 * or -? is present, it prints help and tells the caller to stop. Otherwise it prints a version
 * banner unless -q is given, and then calls the subclass's option validation.
 */
package oracle.rat.tfa.tnt;

import java.io.PrintStream;
import java.util.HashMap;

public abstract class Application {

    /**
     * Maps each flag, including its dash, to its value, or to an empty string when the flag has no
     * value.
     */
    protected HashMap<String,String> commandLineMap = new HashMap<String,String>();

    /* return value is a flag indicating whether processing should continue or not */
    protected boolean parseCommandLineArguments(String[] args, PrintStream out, PrintStream err, String usage, String command) throws Exception {

        for (int i = 0; i<args.length; i++) {
            if (args[i].startsWith("-")) {
                // A flag takes the next argument as its value only when that argument exists and
                // does not start with "-". For example, "-a 5 -q" gives -a→"5" and -q→"", while a
                // negative number such as -5 is read as a flag of its own.
                boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("-");
                // When a flag repeats, its first occurrence wins; non-flag arguments that do not
                // follow a flag are skipped.
                if (!commandLineMap.containsKey(args[i])) {
                    commandLineMap.put(args[i], hasValue ? args[i + 1] : "");
                }
                if (hasValue) i++;
            }
        }

        boolean continueProcessing = true;

        if (commandLineMap.containsKey("-h") || commandLineMap.containsKey("-?")) {
            showHelp(out, usage, command);
            continueProcessing = false;

        } else {
            if (!commandLineMap.containsKey("-q")) {
                out.println(command + Version.getPackageDescriptionAndVersion());
            }

            // Subclass validation runs only when help was not requested, and any exception it
            // throws propagates to the caller.
            this.validateNonHelpOptions();

        }

        return continueProcessing;

    }

    protected abstract void validateNonHelpOptions() throws Exception;

    private void showHelp(PrintStream out, String usage, String command) {

          out.println("Help -  Syntax:" + usage + ":" + command + "\n version:" + Version.getPackageDescriptionAndVersion());
    }

}
