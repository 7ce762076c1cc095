package framework;

/**
 * Stand-in for the framework's Menu: a named menu and its items.
 */
public class Menu {
	private String name;
	private String summary;
	private MenuItem[] items = new MenuItem[0];

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public MenuItem[] getItems() {
		return items;
	}

	public void setItems(MenuItem[] items) {
		this.items = items;
	}
}
