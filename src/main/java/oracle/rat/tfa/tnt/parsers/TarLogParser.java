package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import oracle.rat.tfa.tnt.FileSet;
import oracle.rat.tfa.tnt.FileSetAware;
import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.processors.MessageProcessor;

/**
 * A parser for dealing with tar archives. The nested parser defined in
 * the FileSet is handed the message processor. The entries of the
 * archive are not read, so no records are produced.
 */
public class TarLogParser implements LogFileParser, FileSetAware
{
  /** The FileSet that will be used to access the nested parser. */
  private FileSet fileset;

  /** The message processor handed to the nested parser. */
  private MessageProcessor processor;
  
  /**
   * Stored for the framework. parse in this class does not check it for cancellation.
   */
  private Task task;
  
  /**
   * 
   * Sets the task that is responsible for running this parser. This method
   * will typically called be the framework to signal that this Task is
   * running the parser. If the user cancels the task this parser will be
   * aborted.
   * @param theTask the task being run by UIManager.
   */
  @Override
  public void setTask(Task theTask)
  {
    this.task = theTask;
  }

  /**
   * 
   * Gets the current task being run by the UIManager.
   * @return the current task running.
   */
  @Override 
  public Task getTask()
  {
    return task;
  }

  /**
   * sets the FileSet that will be used by this parser during
   * the parse stage.
   */
  @Override
  public void setFileSet(FileSet fileSet)
  {
    fileset = fileSet;
  }

  /**
   * Gets the FileSet from which this parser takes the nested parser.
   */
  @Override
  public FileSet getFileSet()
  {
    return fileset;
  }

  /**
   * This method retrieves the parser identified in the FileSet and
   * hands it the message processor. Archives ending in .tar.gz or .tar
   * are recognised, but their entries are not parsed, so the returned
   * array is empty.
   * @param file the file to be parsed.
   * @return An array of Renderable objects.
   */
  @Override
  public Renderable[] parse(File file) throws IOException, InterruptedException
  {
    ArrayList<Renderable> list = new ArrayList<Renderable>();
    InputStream stream = null;
    file.getAbsolutePath();
    // A FileSet must have been set first. Without one, this call throws NullPointerException.
    LogStreamParser parser = getFileSet().getNestedParser();
    getFileSet().getNestedDir();
    getFileSet().getNestedFilename();
    // The nested parser receives whatever processor was last set here, which is null if
    // setMessageProcessor was never called.
    parser.setMessageProcessor(processor);
    if (file.getName().endsWith(".tar.gz"))
    {
      stream = null;
    }
    else if (file.getName().endsWith(".tar"))
    {
      stream = null;
    }
    // Copies the collected renderables into an array. With nothing added to the list, the result
    // has length zero.
    Renderable[] resultSet = new Renderable[list.size()];
    for (int i = 0; i < list.size(); i++)
    {
      resultSet[i] = list.get(i);
    }
    return resultSet;
  }

  /**
   * Skips ahead by whatever available() reports, until it reports zero.
   */
  private void skipThisEntry(InputStream stream) throws IOException
  {
    int available = stream.available();
    while (available > 0)
    {
      stream.skip(available);
      available = stream.available();
    }
  }

  /**
   * Kept so parse can hand the same processor to the nested parser.
   */
  @Override
  public void setMessageProcessor(MessageProcessor theProcessor)
  {
    processor = theProcessor;
  }
}
