/*
 * Base for the file parsers: it holds the MessageProcessor that subclasses send records to and
 * turns a File into a stream for the abstract stream parse. Files whose names end in ".gz" are
 * read through gzip decompression. The stream is closed once the subclass parse returns or throws,
 * and the absolute path is passed as the resource name with no detail.
 */
package oracle.rat.tfa.tnt.parsers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.processors.MessageProcessor;

public abstract class BaseFileParser implements LogFileParser, LogStreamParser {

  public static final String ERROR_PROCESSING_EXCEPTION = "ERROR! Unable to complete parsing of file {0}, exception: {1}";
  protected MessageProcessor processor;
  protected BufferedReader reader;
  protected File currentFile;
  
  public void setMessageProcessor(MessageProcessor processor) {
    this.processor = processor;
  }

  protected InputStream getInputStream(File f) throws IOException {
    currentFile = f;
    if (f.getName().endsWith(".gz")) {
      return new GZIPInputStream(new FileInputStream(f));
    } else {
      return new FileInputStream(f);     
    }
    
  }
  
  public Renderable[] parse(File f) throws IOException, InterruptedException {
    try (InputStream is = getInputStream(f)) {
      return parse(is, f.getAbsolutePath(), null);
    }
  }

  public abstract Renderable[] parse(InputStream is, String resourceName, String resourceDetail) throws IOException, InterruptedException;
  
}
