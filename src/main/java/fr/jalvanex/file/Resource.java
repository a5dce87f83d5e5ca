/*
 * Builds a map from web resource names to paths by walking the directory tree under the working
 * directory. The constructor records the canonical working directory and finds a path containing
 * "web.xml". It then adds each path containing ".jsp", keyed by its file name with dots turned
 * into underscores. If a web.xml was found, it is parsed with JDOM: servlet-mapping entries are
 * added, and the first display-name becomes the server name. relativePath, absolutePath and
 * toJavaScript only read the finished map.
 */
package fr.jalvanex.file;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class Resource extends HashMap<String, String> {
	private static final long serialVersionUID = -6089814148861329345L;

	/**
	 * location must be set before the scans, because findResource strips it from each stored path.
	 */
	protected String location = null, target = null,
			serverName = null;

	public static void main(String [] args) {
		Resource resources = new Resource();
		System.out.println("relativePath(key) : ");
		for(String key : resources.keySet())
			System.out.println("\tREL : ["+key+" : "+resources.relativePath(key)+"]");
		System.out.println();

		System.out.println("absolutePath(key) : ");
		for(String key : resources.keySet())
			System.out.println("\tABS : ["+key+" : "+resources.absolutePath(key)+"]");
		System.out.println();

		System.out.println("toJavaScript() : ");
		System.out.println("\t"+resources.toJavaScript());
	}

	public Resource() {
		try {
			this.location = new File(".").getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Each match overwrites target, so the last matching path in listing order is the one
		// parsed.
		this.findTarget(location, "web.xml");
		this.findResource(location, ".jsp");
		// Without a web.xml, only the JSP entries are known.
		if(this.target == null)
			return;

		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities or fetch external DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		File xml = new File(this.target);
		try {
			Document document = builder.build(xml);
			Element root = document.getRootElement();

			Map<String,String> map =  findServletsUrlsPatterns(root);
			this.serverName = findServerURI(root);

			// Servlet entries are added after the JSP scan, so a servlet name equal to a JSP key
			// replaces that entry.
			this.putAll(map);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		}
	}

	public String relativePath(String resource) {		
		return get(resource);
	}

	public String absolutePath(String resource) {		
		// For example, server name "shop" and entry "/login" give "/shop/login".
		return '/'+serverName+this.get(resource);
	}

	public String toJavaScript() {
		StringBuilder sb = new StringBuilder();

		sb.append("var ");

		for(String key : this.keySet()) {
			// A JavaScript name holds only letters, digits, _ and $, and does not start with a digit.
			sb.append("\t"+key.replaceAll("^(?=[0-9])|[^\\p{L}\\p{N}_$]", "_")+" = \""+this.get(key)+"\",\n");
		}

		// Marker used to turn the last ",\n" into the closing ";"
		sb.append('#');

		// For example, entries a="x" and b="y" give "var \ta = \"x\",\n\tb = \"y\";".
		return sb.toString().replace(",\n#", ";");
	}

	protected void findTarget(String location, String target) {
		File file = new File(location);
		try {
			// The test is on the whole path string, so a directory whose path contains the name
			// also matches, and the walk still descends into it.
			if(location.contains(target)) {
				this.target = file.getCanonicalPath();
			}

			if(file.isDirectory() && file.canRead()) {
				for(File child : file.listFiles())
					this.findTarget(child.getCanonicalPath(),target);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void findResource(String location, String substring) {
		File file = new File(location);
		try {
			if(location.contains(substring)) {
				// For example, with location "/home/app", the file
				// "/home/app/WebContent/pages/index.jsp" is stored as key "index_jsp" with value
				// "/pages/index.jsp". A later file with the same name replaces it.
				this.put(file.getName().replace(".","_"),
						file.getCanonicalPath()
						.replace(this.location, "")
						.replace("\\", "/")
						.replace("/WebContent", ""));
			}

			if(file.isDirectory() && file.canRead()) {
				for(File child : file.listFiles())
					this.findResource(child.getCanonicalPath(),substring);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected Map<String,String> findServletsUrlsPatterns(Element e) {
		HashMap<String,String> map = new HashMap<String, String>();
		this.findServletsUrlsPatterns(e, map);

		return map;
	}

	protected void findServletsUrlsPatterns(Element e, Map<String,String> map) {
		// Each mapping adds one entry. If it holds several url-pattern children, the last one
		// wins, and nothing nested inside a mapping is searched further.
		if(e.getName().equals("servlet-mapping")) {
			String servletName = null, urlPattern = null;
			for(Element child : e.getChildren()) {
				if(child.getName().equals("servlet-name"))
					servletName = child.getValue();				

				if(child.getName().equals("url-pattern"))
					urlPattern = child.getValue();
			}
						
			// Removes newlines, tabs and spaces that XML formatting leaves inside the pattern.
			map.put(servletName, urlPattern.replaceAll("[\n\t ]", ""));
		}

		else {
			for(Element child : e.getChildren()) {
				this.findServletsUrlsPatterns(child, map);
			}
		}		
	}

	protected String findServerURI(Element e) {
		// The search is depth-first in document order, so the first display-name found wins, and
		// its value is not trimmed.
		if(e.getName().equals("display-name"))
			return e.getValue();

		for(Element child : e.getChildren()) {
			String serverName = this.findServerURI(child);
			if(serverName != null)
				return serverName;
		}

		return null;		
	}
}
