/*
 * Reads an XML document with dom4j and flattens it into a static map of path keys to string
 * values, using a reader with external entities and external DTD loading turned off. Each parse
 * overload reads the root element, installs a fresh map and then walks the tree recursively, so
 * getParas returns only the results of the latest successful parse. Element keys join names with
 * dots from the root; attribute keys append "->" and the attribute name.
 */
package altevex.utils.config;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 得到xml配置参数键值对结果
 */
public class XmlParser {
	/**
	 * When true, parse(File) and getNodes print tracing to standard output.
	 */
	private static boolean DEBUG = false;
	/**
	 * Null until a parse succeeds; volatile so a newly installed map is visible to other threads.
	 */
	private static volatile Map<String, String> paras = null;

	public static void parse(File f) throws DocumentException {
		if (DEBUG)
			System.out.println("begin");
		SAXReader reader = newReader();
		Element root = reader.read(f).getRootElement();
		// Reading happens before this assignment, so a DocumentException leaves the previous
		// results in place; on success old keys never carry over.
		paras = new ConcurrentHashMap();
		getNodes(root, "");

	}

	/**
	 * The string is treated as a local file path.
	 */
	public static void parse(String f) throws DocumentException {// file path
		File file = new File(f);
		SAXReader reader = newReader();
		Element root = reader.read(file).getRootElement();
		paras = new ConcurrentHashMap();
		getNodes(root, "");

	}

	/**
	 * The URL is read directly by dom4j, so any scheme it can open works.
	 */
	public static void parse(URL f) throws DocumentException {// URL path
		SAXReader reader = newReader();
		Element root = reader.read(f).getRootElement();
		paras = new ConcurrentHashMap();
		getNodes(root, "");

	}

	// 禁止加载外部实体和外部DTD
	private static SAXReader newReader() {
		// These features cover general entities, parameter entities and the external DTD that
		// non-validating parsing would otherwise fetch.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// 解析器不支持该特性时沿用默认设置
		}
		return reader;
	}

	private static void getNodes(Element node, String path) {

		// 递归遍历当前节点所有的子节点
		String nodePath = null;
		if (DEBUG) {
			System.out.println("--------------------");
		}
		if (!path.equals("")) {
			// Example: element port under db under config yields the path config.db.port.
			nodePath = path + "." + node.getName().trim();
		} else {
			nodePath = node.getName().trim();
		}

		if (DEBUG) {
			System.out.println("\u8930\u64b3\u58a0\u947a\u509c\u5063\u935a\u5d87\u041e\u951b\ufffd" + nodePath);
			System.out.println("\u8930\u64b3\u58a0\u947a\u509c\u5063\u9428\u52eb\u5534\u7039\u7678\u7d30"
					+ node.getTextTrim());
		}
		// 单层结点元素
		if (!node.getText().trim().equals("")) {
			// Whitespace-only text is skipped, so pure container elements get no key of their own;
			// for <port> 3306 </port> the value stored is 3306.
			paras.put(nodePath, node.getTextTrim());
		}

		// 当前节点的属性列表
		@SuppressWarnings("unchecked")
		List<Attribute> list = node.attributes();
		// 遍历属性节点
		for (Attribute attr : list) {
			String key = attr.getName();
			String value = attr.getValue();
			// Example: <db host="h"> under config stores config.db->host = h; attribute values are
			// kept untrimmed.
			paras.put(nodePath + "->" + key, value);
			if (DEBUG)
				System.out.println("\u705e\u70b4\ufffd\u0443\u6095\u7ec9\u5e2e\u7d30" + nodePath + "->" + key
						+ "\u705e\u70b4\ufffd\u0443\ufffd\u7877\u7d30" + value);
		}

		@SuppressWarnings("unchecked")
		List<Element> children = node.elements();

		for (Element child : children) {
			// Depth-first recursion; same-named siblings share a path, so the later one in
			// document order overwrites the earlier value.
			getNodes(child, nodePath);
		}

	}

	public static Map<String, String> getParas() {
		// Returns the shared map itself, or null if nothing has parsed yet.
		return paras;
	}

	/**
	 * 测试入口：解析配置文件并打印参数
	 * 
	 * @param args
	 *            参数
	 * @throws DocumentException
	 *             解析失败时抛出
	 */
	public static void main(String[] args) throws DocumentException,
			MalformedURLException {
		// Parses a fixed local file and prints every key and value, returning quietly when no keys
		// were found.
		XmlParser.parse("d:/xmlfile/config.xml");

		Map<String, String> tmp = XmlParser.getParas();
		if (tmp == null || tmp.isEmpty()) {
			return;
		}
		for (String key : tmp.keySet()) {
			System.out.println("hashmap-------------------------");
			System.out.println("key=" + key + "\u9428\ufffd value \u6d93\ufffd \u951b\ufffd" + tmp.get(key));
		}

	}

}
