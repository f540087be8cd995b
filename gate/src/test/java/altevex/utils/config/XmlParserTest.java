package altevex.utils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlParserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void textsAndAttributesBecomeKeys() throws Exception {
		File f = tmp.newFile("config.xml");
		// The element text " x " is stored trimmed. Attributes are keyed with "->" after the
		// element path.
		Files.write(f.toPath(), "<config><db port=\"3306\"><host> x </host></db></config>".getBytes("UTF-8"));
		XmlParser.parse(f);
		Map<String, String> paras = XmlParser.getParas();
		assertEquals("x", paras.get("config.db.host"));
		assertEquals("3306", paras.get("config.db->port"));
		// Elements that only contain other elements get no key. The size of 2 shows that only text
		// leaves and attributes are stored.
		assertFalse(paras.containsKey("config.db"));
		assertEquals(2, paras.size());
	}
}
