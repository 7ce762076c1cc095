package framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's Security: the modules and roles of a system.
 */
public class Security {
	private final List<Module> modules = new ArrayList<Module>();
	private final List<Role> roles = new ArrayList<Role>();

	public void addModule(Module module) {
		modules.add(module);
	}

	public void addRole(Role role) {
		roles.add(role);
	}

	public List<Module> getModules() {
		return modules;
	}

	public List<Role> getRoles() {
		return roles;
	}
}
