package framework.broker;

/**
 * Stand-in for the framework's broker Status: the code ("OK" or an error code) and message of a request.
 */
public class Status {
	private String code;
	private String message;

	public static Status createStatusOk() {
		Status status = new Status();
		status.setCode("OK");
		return status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String toString() {
		return code + (message == null ? "" : ": " + message);
	}
}
