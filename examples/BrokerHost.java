import java.io.PrintWriter;
import java.util.HashMap;

import framework.ObjectRegister;
import framework.broker.Status;
import framework.broker.iAction;

/**
 * Example host: plays the framework's request broker for one request.
 * Usage: BrokerHost <application properties> <action class> [name=value ...]
 * An action class without a package is taken from oracle.rat.tfa.tnt.provision.
 */
public class BrokerHost {
	public static void main(String[] args) throws Exception {
		ObjectRegister.setApplicationPropertiesFilename(args[0]);
		// An argument with a dot is taken as a full class name; any other is prefixed with the
		// provision package.
		String action = args[1].contains(".") ? args[1] : "oracle.rat.tfa.tnt.provision." + args[1];
		HashMap params = new HashMap();
		params.put("framework.broker.remote_user", System.getProperty("user.name"));
		// Each extra argument splits at its first '=', so a value may itself contain '='.
		for (int i = 2; i < args.length; i++)
			params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		PrintWriter writer = new PrintWriter(System.out, true);
		// The action class needs a no-argument constructor and must implement iAction.
		Status status = ((iAction) Class.forName(action).getDeclaredConstructor().newInstance()).processRequest(params, writer);
		writer.flush();
		System.out.println("Status: " + status);
	}
}
