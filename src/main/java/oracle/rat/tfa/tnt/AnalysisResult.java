/*
 * Result type with no fields; toString returns its fully qualified class name.
 */
package oracle.rat.tfa.tnt;

public class AnalysisResult {


    public String toString() {
        return "oracle.rat.tfa.tnt.AnalysisResult";
    }

}
