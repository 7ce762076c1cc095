package oracle.rat.tfa.tnt;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;

public class WebRequest implements Request
{

	public String getResponse(HttpMethod method) throws HttpException,
			IOException {

		HttpClient client = new HttpClient();

		client.executeMethod(method);

		InputStream in = method.getResponseBodyAsStream();

		StringBuffer response = new StringBuffer();

		int ch = 0;

		while ((ch = in.read()) != -1) {
			response.append((char) ch);
		}

		in.close();

		return response.toString();
	}
}
