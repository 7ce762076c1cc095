/*
 * Writes text lines to one file: open creates or truncates the file, writeln prints a line through
 * an auto-flushing PrintWriter, and close releases both writers quietly. open must run before
 * writeln, since both writer fields start out null.
 */
package oracle.rat.tfa.tnt.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.io.IOUtils;

/**
 * Default text file writer.
 * 
 *
 */
public class DefaultTextFileWriter implements TextFileWriter {
  private FileWriter fw = null;
  private PrintWriter pw = null;

  /*
   * (non-Javadoc)
   * 
   * @see
   * oracle.rat.tfa.tnt.util.TextFileWriter#open(java.lang.String)
   */
  @Override
  public void open(String file) throws IOException {
    // false means the file is overwritten, not appended to.
    fw = new FileWriter(file, false);
    pw = new PrintWriter(fw, true);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * oracle.rat.tfa.tnt.util.TextFileWriter#writeln(java.lang.String)
   */
  @Override
  public void writeln(String line) throws IOException {
    pw.println(line);
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.rat.tfa.tnt.util.TextFileWriter#close()
   */
  @Override
  public void close() throws IOException {
    IOUtils.closeQuietly(pw);
    IOUtils.closeQuietly(fw);
  }
}
