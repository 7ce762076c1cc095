/*
 * Contract for parsers that read an InputStream; the stream name and entry name are passed so
 * records can be labelled with their source.
 */
package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.IOException;
import java.io.InputStream;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.processors.MessageProcessor;

public interface LogStreamParser {

  public void setTask(Task task);

  public Task getTask();

  public void setMessageProcessor(MessageProcessor messageProcessor);

  public Renderable[] parse(InputStream inStream, String inputStreamName,
      String entryName) throws IOException, InterruptedException;
}
