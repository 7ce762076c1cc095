/*
 * Executes the given HTTP method on a new HttpClient, reads the whole body into a string decoded
 * with the response charset, and releases the connection in a finally block even when execution or
 * reading fails.
 */
package oracle.rat.tfa.tnt;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;

public class WebRequest implements Request
{

	public String getResponse(HttpMethod method) throws HttpException,
			IOException {

		HttpClient client = new HttpClient();

		try {
			client.executeMethod(method);

			InputStream in = method.getResponseBodyAsStream();

			StringBuffer response = new StringBuffer();

			int ch = 0;

			// The cast needs an HttpMethodBase to get the charset. The body is read one char at a
			// time, and try-with-resources closes the reader.
			try (Reader reader = new InputStreamReader(in, ((HttpMethodBase) method).getResponseCharSet())) {
				while ((ch = reader.read()) != -1) {
					response.append((char) ch);
				}
			}

			return response.toString();
		} finally {
			method.releaseConnection();
		}
	}
}
