package framework.broker;

import java.io.PrintWriter;
import java.util.HashMap;

/**
 * Stand-in for the framework's request broker action: the broker hands it the request's
 * parameters and the writer of the response.
 */
public interface iAction {
	Status processRequest(HashMap params, PrintWriter writer) throws Exception;
}
