package framework;

/**
 * Stand-in for the framework's MenuItem: an entry of a menu and the roles ("~"-joined) that see it.
 */
public class MenuItem {
	private final String id;
	private final String prompt;
	private final String type;
	private final String roles;

	public MenuItem(String id, String prompt, String type, String roles) {
		this.id = id;
		this.prompt = prompt;
		this.type = type;
		this.roles = roles;
	}

	public String getId() {
		return id;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getType() {
		return type;
	}

	public String getRoles() {
		return roles;
	}
}
