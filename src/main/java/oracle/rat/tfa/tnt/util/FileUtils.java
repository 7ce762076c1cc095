/*
 * Small file helpers: wrapping a stream between fixed prefix and suffix text, reading a whole text
 * file into one string, checking a file against size and age rules, and checking that a property
 * names a readable file.
 */
package oracle.rat.tfa.tnt.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class FileUtils {

    public static final String REQUIRED_PROPERTY_MISSING = "Required property \"{0}\" is missing.";
    public static final String FILE_MISSING = "Property \"{0}\" refers to invalid or unreadable file: \"{1}\"";

    public static InputStream getCompositeInputStream(String prefix, InputStream stream, String suffix) {
        // Prefix and suffix are encoded with the platform default charset; the returned stream
        // reads prefix, then stream, then suffix.
        SequenceInputStream sis = new SequenceInputStream(new ByteArrayInputStream(prefix.getBytes()), stream);
        return new SequenceInputStream(sis, new ByteArrayInputStream(suffix.getBytes()));
    }

    public static String getFileAsString(String name) {
        String ret = null;
        int count = 0;
        StringBuffer sb = null;

        if (null != name) {
            try (BufferedReader rdr = new BufferedReader(new FileReader(name))) {
                sb = new StringBuffer();

                // A line separator goes between lines but not after the last, so a trailing
                // newline in the file is not kept in the result.
                while (rdr.ready()) {
                    if (0 < count) {
                        sb.append(System.getProperty("line.separator"));
                    }

                    count++;
                    sb.append(rdr.readLine());
                }

                // A null name or any IOException, such as a missing file, leaves ret null; an
                // empty file gives an empty string.
                ret = sb.toString();
            } catch (IOException ignored) {
            }
        }

        return ret;
    }

    public static boolean isFileValid(File f, long cutoffTime, boolean isCrs) {
        // null and 0-length files are never valid
        // CRS files are not checked against the cutoff time
        if (null == f) {
            return false;
        } else if (f.length() < 1) {
            return false;
        } else if (!isCrs && f.lastModified() < cutoffTime) {
            return false;
        } else {
            return true;
        }
    }
    
    
    public static void isFilePropertyValid(Properties props, String keyName)
    {
    	String path = props.getProperty(keyName);
    	// Throws with the key name when the property has no value per StringUtils.hasValue, and
    	// with key and path when the file is missing or unreadable; otherwise returns normally.
    	if (!StringUtils.hasValue(path))
    	{
    	    MessageFormat mf = new MessageFormat(FileUtils.REQUIRED_PROPERTY_MISSING);
    	    throw new IllegalArgumentException(mf.format(new Object[]{keyName}));
    	}
    	File f = new File(path);
    	if (!f.exists() || !f.canRead())
    	{
    	    MessageFormat mf = new MessageFormat(FileUtils.FILE_MISSING);
    	    throw new IllegalArgumentException(mf.format(new Object[]{keyName, path}));
    	}	
    }
    
}
