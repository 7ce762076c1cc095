/*
 * Line-by-line text file output contract: open a named file, write lines, close.
 */
package oracle.rat.tfa.tnt.util;

import java.io.IOException;

public interface TextFileWriter {

    void open(String filename) throws IOException;

    void writeln(String line) throws IOException;

    void close() throws IOException;

}
