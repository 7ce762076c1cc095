package oracle.rat.tfa.tnt;

import java.io.IOException;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;

/**
 * Interface for objects that perform an HTTP request
 * and return the response.
 */
public interface Request {

    /**
     * Returns the response as a string; HTTP and I/O failures are thrown to the caller.
     */
    public String getResponse(HttpMethod method)
                         throws HttpException, 
                                IOException;
}
