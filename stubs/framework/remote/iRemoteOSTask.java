package framework.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the framework's remote command interface.
 */
public interface iRemoteOSTask {
	RemoteResult runCommand(int timeout, String cmd, Object ref) throws InterruptedException, RemoteException;
}
