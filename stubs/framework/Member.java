package framework;

/**
 * Stand-in for the framework's security Member: a user known by e-mail address.
 */
public class Member {
	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
