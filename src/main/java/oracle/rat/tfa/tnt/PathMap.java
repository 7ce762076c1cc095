/*
 * Reads a mount configuration file into a map from mount path to target name.
 */
package oracle.rat.tfa.tnt;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import oracle.rat.tfa.tnt.util.StringUtils;

public class PathMap extends HashMap{

  
  
  public PathMap() {
    super();
  }
  
  /**
   * Processes lines one at a time; a later line with the same path replaces the earlier value.
   */
  public void load(String filename)  throws IOException{
     if (!StringUtils.hasValue(filename)) {
       throw new IllegalArgumentException("PathMap.load called with null or empty filename");
     }
     try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename)))) {
     for (String line = br.readLine();line != null; line =br.readLine()) {
       String key = null;
       String val = null;
       String lowerLine = line.trim().toLowerCase();
       // The prefix test ignores case and surrounding spaces, but the tokens are split from the
       // original line, so their case is kept.
       if(lowerLine.startsWith("oc4jmount") || lowerLine.startsWith("map")) {
         String[] lineArray = org.apache.commons.lang3.StringUtils.split(line);
         if(lineArray.length > 1) {
          val = lineArray[1];
          if(val.endsWith("/*")) {
            key = val.substring(0,val.length()-2);
            val = "home";
            // Without a third token the value stays "home"; otherwise only the text after its last
            // colon is kept, so "x:ctx1" gives "ctx1".
            if( lineArray.length > 2) {
              val = lineArray[2];
              if(val.lastIndexOf(":") > -1)
                val = val.substring(val.lastIndexOf(":")+1);              
            }
            put(key,val);      
        
          }
          
         }
       }
       
     }
     }
  }
  
  
}
