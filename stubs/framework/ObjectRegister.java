package framework;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResource;

/**
 * Stand-in for the framework's ObjectRegister: holds the application properties file name
 * and gives out the beans of the Spring XML application context file.
 */
public class ObjectRegister {
	private static String applicationPropertiesFilename;
	private static String contextFilename;
	private static DefaultListableBeanFactory beans;

	public static String getApplicationPropertiesFilename() {
		return applicationPropertiesFilename;
	}

	public static void setApplicationPropertiesFilename(String filename) {
		applicationPropertiesFilename = filename;
	}

	public static synchronized void setContextFilename(String filename) {
		contextFilename = filename;
		beans = null;
	}

	public static synchronized Object getObject(String name) {
		if (beans == null) {
			beans = new DefaultListableBeanFactory();
			new XmlBeanDefinitionReader(beans).loadBeanDefinitions(new FileSystemResource(contextFilename));
		}
		return beans.getBean(name);
	}
}
