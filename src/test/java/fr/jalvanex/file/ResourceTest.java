/*
 * Tests Resource against the example project: relative and context-prefixed paths per name, its
 * main method from a folder without web.xml, and rendering of every entry as one JavaScript var
 * statement.
 */
package fr.jalvanex.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

// Surefire runs these in example/, the web project that the program scans.
public class ResourceTest {
	private final Resource resources = new Resource();

	@Test
	public void relativePathsStripWebContentAndServletsReplaceJsps() {
		assertEquals("/index.jsp", resources.relativePath("index_jsp"));
		assertEquals("/admin/users.jsp", resources.relativePath("users_jsp"));
		assertEquals("/cart/*", resources.relativePath("Cart"));
		assertEquals("/login", resources.relativePath("login_jsp"));
		// Five entries: these four plus my_account_jsp, which the toJavaScript test lists.
		assertEquals(5, resources.size());
	}

	@Test
	public void absolutePathsFindDisplayNameAfterDescription() {
		assertEquals("/shop/admin/users.jsp", resources.absolutePath("users_jsp"));
		assertEquals("/shop/login", resources.absolutePath("login_jsp"));
	}

	@Test
	public void startsInAFolderWithoutWebXml() throws Exception {
		// A child JVM on the same classpath lets main run with a different working directory.
		Process process = new ProcessBuilder(System.getProperty("java.home")+"/bin/java",
				"-cp", System.getProperty("java.class.path"), Resource.class.getName())
				.directory(new File("WebContent/admin")).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		// The captured output doubles as the failure message, showing stdout and stderr together.
		assertEquals(output, 0, process.waitFor());
		assertTrue(output, output.contains("REL : [users_jsp : /users.jsp]"));
	}

	@Test
	public void toJavaScriptDeclaresEveryEntryAndClosesTheLast() {
		// Each entry ends with a comma except the last, which closes the statement with a
		// semicolon.
		assertEquals("var \tmy_account_jsp = \"/my-account.jsp\",\n"
				+ "\tindex_jsp = \"/index.jsp\",\n"
				+ "\tlogin_jsp = \"/login\",\n"
				+ "\tusers_jsp = \"/admin/users.jsp\",\n"
				+ "\tCart = \"/cart/*\";", resources.toJavaScript());
	}
}
