/**
 * Command-line entry point; main accepts arguments and returns without doing any processing.
 */
public class autosr {

    public static void main(String[] args) throws Exception {

    }

}
