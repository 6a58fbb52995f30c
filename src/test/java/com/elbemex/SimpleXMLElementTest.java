/*
 * Checks SimpleXMLElement on small inline documents and one file: path navigation with indexes,
 * deep search and xpath, parent and sibling moves, serialisation with escaping and indentation,
 * and reading a file in the encoding its XML declaration names. Many calls return a result holding
 * several elements that can be queried further; an empty result is returned rather than an error
 * when nothing matches.
 */
package com.elbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SimpleXMLElement's navigation and its main. */
public class SimpleXMLElementTest {

	@Test
	void navigation() throws Exception {
		SimpleXMLElement a = new SimpleXMLElement(
				"<a><b n='1'>x<c v='&lt;1&gt;'/><c v='2'/></b><!-- k --><b n='2'><d><c v='3'/></d></b></a>");
		// Only direct children are matched; the b under nothing else counts, and the comment node
		// is skipped.
		assertEquals(2, a.get("b").size());
		// Indexes in a path are zero-based, so b[1] is the second b.
		assertEquals("2", a.get("b[1]").attr("n"));
		assertEquals("2", a.get("b", 1).attr("n"));
		// c is collected under every b, giving the two direct c children of the first b; index 1
		// is the one with v='2'. The c inside d is not a direct child of a b.
		assertEquals("2", a.get("b/c[1]").attr("v"));
		// The attribute text comes back with its entities decoded.
		assertEquals("<1>", a.get("b -> c").get(0).attr("v"));
		assertTrue(a.get("b", 5).isEmpty());
		assertTrue(a.get("x").get("y").isEmpty());
		// An out-of-range index inside the path throws, while the indexed get above returns an
		// empty result.
		assertThrows(IndexOutOfBoundsException.class, () -> a.get("b[7]"));
		// find searches every depth, so it also reaches the c nested in d.
		assertEquals(3, a.find("c").size());
		assertEquals("3", a.find("c", 2).attr("v"));
		assertTrue(a.find("c", 5).isEmpty());
		assertEquals(3, a.xpath(".//c").size());
		assertEquals("3", a.xpath("b[@n='2']//c").attr("v"));
		assertEquals("", a.attr("none"));
		assertEquals(2, a.children().size());
		assertEquals("d", a.get("b", 1).child(0).getName());
		assertEquals("a", a.get("b", 0).up().getName());
		// up is applied per element, so two b's give two parents.
		assertEquals(2, a.get("b").up().size());
		assertTrue(a.up().isEmpty());
		assertEquals("2", a.get("b", 0).nextSibling().attr("n"));
		assertTrue(a.get("b", 1).nextSibling().isEmpty());
		assertEquals(a.get("b", 0), a.find("b", 0));
		assertEquals("1", a.get("b", 0).attributes().get("n"));
		// getName needs a single element; asking it of a two-element result throws.
		assertThrows(RuntimeException.class, () -> a.get("b").getName());
	}

	@Test
	void toXMLEscapes() throws Exception {
		SimpleXMLElement e = new SimpleXMLElement("<r a=\"&quot;&amp;'\"><s>1 &lt; 2 é</s><t/></r>");
		// Quote, ampersand and apostrophe in attributes become entities, and the non-ASCII é
		// becomes a numeric reference.
		assertEquals("<r a=\"&quot;&amp;&apos;\"><s>1 &lt; 2 &#233;</s><t/></r>", e.toXML());
		// toString indents children by two spaces on new lines but keeps the closing parent tag on
		// the last child's line.
		assertEquals("<r a=\"&quot;&amp;&apos;\">\n  <s>1 &lt; 2 &#233;</s>\n  <t/></r>", e.toString());
		assertEquals("1 < 2 é", e.get("s").getText());
		// CDATA content is written back as ordinary escaped text.
		assertEquals("<r><s>1 &lt; 2</s></r>", new SimpleXMLElement("<r><s><![CDATA[1 < 2]]></s></r>").toXML());
	}

	@Test
	void aFileIsReadInItsDeclaredEncoding(@TempDir Path dir) throws Exception {
		File f = dir.resolve("m.xml").toFile();
		// The bytes are ISO-8859-1 and the declaration says so; é and è come back only if the
		// declared encoding is used.
		Files.write(f.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a v=\"é\">è</a>".getBytes(StandardCharsets.ISO_8859_1));
		SimpleXMLElement a = new SimpleXMLElement(f);
		assertEquals("é", a.attr("v"));
		assertEquals("è", a.getText());
	}

	@Test
	void mainRuns() throws Exception {
		// Only checks that main with no arguments completes without throwing.
		SimpleXMLElement.main(new String[0]);
	}
}
