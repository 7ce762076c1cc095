/*
 * Contract for parsers that read a whole file, with an optional Task for cancellation and a
 * MessageProcessor that receives the parsed records.
 */
package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.File;
import java.io.IOException;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.processors.MessageProcessor;

public interface LogFileParser {

  public void setTask(Task task);

  public Task getTask();

  public void setMessageProcessor(MessageProcessor messageProcessor);

  public Renderable[] parse(File file)
      throws IOException, InterruptedException;
}
