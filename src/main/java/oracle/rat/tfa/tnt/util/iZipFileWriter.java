/*
 * Contract for writing text lines into a named entry of a zip file.
 */
package oracle.rat.tfa.tnt.util;

import java.io.IOException;

public interface iZipFileWriter 
{
    public void open(String zipFileName,String fileName) throws IOException;
    
    public void writeln(String name) throws IOException;
    
    public void close() throws IOException;
}
