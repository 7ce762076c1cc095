/*
 * Writes text lines into one entry of a new zip archive; open must come first, then any writeln
 * calls, then close, which ends the entry and then the archive.
 */
package oracle.rat.tfa.tnt.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFileWriter implements iZipFileWriter
{
    private ZipOutputStream out;
    
    public void open(String zipFileName,String fileName) throws IOException
    {
        out = new ZipOutputStream(new FileOutputStream(zipFileName));
        
        ZipEntry zipEntry = new ZipEntry(fileName);
        out.putNextEntry(zipEntry);
    }
    
    public void writeln(String name) throws IOException
    {
        // Line ending and byte encoding both follow the platform defaults.
        byte[] bytes = (name+System.getProperty("line.separator")).getBytes();
        out.write(bytes,0,bytes.length);
    }
    
    public void close() throws IOException
    {
        out.closeEntry();
        out.close();
    }
}
