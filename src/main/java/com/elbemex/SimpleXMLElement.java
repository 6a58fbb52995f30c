/*
 * Wraps an ordered list of DOM elements (none, one or many) behind a small query interface. The
 * parsing constructors turn a stream, file or string into the document's root element. Each
 * navigation method (get, find, child, children, up, nextSibling, xpath) applies its step to every
 * wrapped element and returns a new wrapper over all matches, so chains keep working after a step
 * that matches nothing. getElement, getName and attributes throw unless exactly one element is
 * wrapped, while getText and attr return an empty string instead. toString and toXML serialize
 * through the recursive append, with indentation or without.
 */
package com.elbemex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SimpleXMLElement implements Iterable<SimpleXMLElement> {
	/**
	 * Starts as an unmodifiable empty list, so a null Element gives an empty wrapper; the list
	 * constructor replaces it with its own copy.
	 */
	private List<Element> elts=Collections.emptyList(); 
	
	public boolean isEmpty() { return elts.isEmpty(); }
	public boolean isNotEmpty() { return !isEmpty(); }
	public boolean isSingleton() {
		if (elts.size()==1) return true;
		return false;
	}
	public boolean isMany() {
		if (elts.size()>1) return true;
		return false;
	}
	public int size() { return elts.size(); }
	/**
	 * Shared guard for the one-node accessors: zero or several wrapped elements raise a
	 * RuntimeException rather than picking the first.
	 */
	private Element getSingleton() {
		if (!isSingleton())
			throw new RuntimeException("This operation is only available on singletons");
		return elts.get(0);
	}
	/**
	 * Two wrappers are equal when they hold the same count of elements and each pair at the same
	 * position is the same DOM node by isSameNode, so two distinct subtrees with identical content
	 * compare unequal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof SimpleXMLElement) {
			SimpleXMLElement other=(SimpleXMLElement) obj;
			int len=elts.size();
			if (other.elts.size()!=len) return false;
			for (int i=0;i<len;i++) {
				if (!elts.get(i).isSameNode(other.elts.get(i))) return false;
			}
			return true;
		}
		return false;
	}
	public int hashCode() { return elts.hashCode(); }
	@Override
	public Iterator<SimpleXMLElement> iterator() {
		// Each step yields a fresh one-element wrapper around the next DOM element.
		return new Iterator<SimpleXMLElement>() {
			Iterator<Element> i;
			{ i=elts.iterator(); }
			@Override
			public boolean hasNext() { return i.hasNext(); }
			@Override
			public SimpleXMLElement next() {
				return new SimpleXMLElement(i.next());
			}
			@Override
			public void remove() { throw new UnsupportedOperationException(); }
		};
	}
	public SimpleXMLElement(Element elt) { if (elt!=null) elts=Collections.singletonList(elt); }
	public SimpleXMLElement(List<Element> elts) {
		// Copies the list, so later changes to the caller's list do not alter this wrapper.
		this.elts=new ArrayList<Element>(elts);  
	}
	public SimpleXMLElement get(int index) {
		return new SimpleXMLElement(elts.get(index));
	}
	public Element getElement() {
		return getSingleton();
	}
	/**
	 * Builds a non-validating, namespace-aware parser and returns only the root element; the
	 * Document stays reachable through that element's owner document.
	 */
	static private Element parseElt(InputSource is) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setNamespaceAware(true);
		DocumentBuilder db=dbf.newDocumentBuilder();
		db.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
				// external entities and DTDs resolve to nothing
				return new InputSource(new StringReader(""));
			}
		});
		Document document=db.parse(is);
		return document.getDocumentElement();
	}
	public SimpleXMLElement(InputStream file) throws ParserConfigurationException, SAXException, IOException {
		this(parseElt(new InputSource(file)));
	}
	public SimpleXMLElement(File file) throws ParserConfigurationException, FileNotFoundException, SAXException, IOException {
		// The file is passed as a URI system id, so the parser opens and reads it itself.
		this(parseElt(new InputSource(file.toURI().toString())));
	}
	public SimpleXMLElement(CharSequence str) throws ParserConfigurationException, SAXException, IOException {
		this(parseElt(new InputSource(new StringReader(str.toString()))));
	}
	@Override
	public String toString() {
		// Depth 0 turns on pretty printing: each element after the start of the output begins on a
		// new line, indented two spaces per level.
		StringBuffer sb=new StringBuffer();
		for (Element elt: elts) {
			append(sb,elt,0);
		}
		return sb.toString();
	}
	public String toXML() {
		StringBuffer sb=new StringBuffer();
		// The XML declaration is written only for a single wrapped element whose parent node is
		// null; for a parsed root the parent is the Document, so no declaration is added there.
		if (isSingleton() && elts.get(0).getParentNode()==null)
			sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		for (Element elt: elts) {
			// Depth -1 keeps the whole output on one line.
			append(sb,elt,-1);
		}
		return sb.toString();
	}
	/**
	 * Returns the literal string "null" for null input; otherwise it escapes the five markup
	 * characters, e.g. a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
	 */
	static String escapeXML(String s) {
		if (s==null)
		return "null";
		final int length=s.length();
		StringBuffer sb=new StringBuffer(length);
		for (int i=0;i<length;i++) {
			char c=s.charAt(i);
			switch (c) {
			case '\'':
				sb.append("&apos;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				// Characters above 127 are written as decimal references, so the output stays
				// ASCII whatever the declared charset, e.g. 'é' becomes "&#233;"; a surrogate pair
				// gives one reference to its code point.
				if (c<128) 
					sb.append(c);
				else {
					int cp=s.codePointAt(i);
					sb.append("&#").append(cp).append(";");
					// Skips the low surrogate that codePointAt has already consumed.
					i+=Character.charCount(cp)-1;
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Reverses only the five named entities that escapeXML produces. Numeric references such as
	 * "&#233;" are left as they are.
	 */
	public static String unescape(String s) {
		s=s.replaceAll("&quot;","\"");
		s=s.replaceAll("&apos;","'");
		s=s.replaceAll("&lt;","<");
		s=s.replaceAll("&gt;",">");
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<"; running this step
		// first would unescape twice.
		s=s.replaceAll("&amp;","&");
		return s;
	}
	/**
	 * Recursive serializer shared by toString and toXML. A negative depth stays negative through
	 * newDepth and disables line breaks, while a depth of 0 or more indents nested start tags.
	 * Closing tags stay on the line of the last child, e.g. <a><b/></a> at depth 0 gives "<a>", a
	 * newline, then "  <b/></a>".
	 */
	private void append(StringBuffer sb, Node nd, int depth) {
		switch (nd.getNodeType()) {
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			String t=escapeXML(nd.getNodeValue());
			// Text and CDATA are escaped and trimmed, so whitespace-only text between tags
			// disappears and CDATA is written as ordinary escaped text.
			sb.append(t.trim());
			break;
		case Node.COMMENT_NODE:
			sb.append("<!-- ");
			sb.append(escapeXML(nd.getNodeValue()));
			sb.append(" -->");
			break;
		default:
			// No newline is written before the very first element, so the output never starts with
			// a blank line.
			if (sb.length()>0 && depth>=0) {
				sb.append("\n");
				for (int i=0;i<depth;i++)
					sb.append("  ");
			}
			NamedNodeMap nnm=nd.getAttributes();
			NodeList childs=nd.getChildNodes();
			int length=childs.getLength();
			sb.append("<");
			sb.append(nd.getNodeName());
			if (nnm!=null)
				for  (int i=0;i<nnm.getLength();i++) {
					Attr attr=(Attr) nnm.item(i);
					sb.append(" ");
					sb.append(attr.getName());
					sb.append("=\"");
					sb.append(escapeXML(attr.getValue()));
					sb.append("\"");
				}
			// An element with no child nodes of any kind is written self-closed.
			if (length==0) {
				sb.append("/>");
				return;
			}
			final int newDepth=depth<0?depth:1+depth;
			sb.append(">");
			for (int i=0;i<length;i++)
				append(sb,childs.item(i),newDepth);
			sb.append("</");
			sb.append(nd.getNodeName());
			sb.append(">");
			return;
		}
	}
	protected void appendOLD(StringBuffer sb, Node nd, int depth) {
		if (sb.length()>0 && depth>=0) {
			sb.append("\n");
			for (int i=0;i<depth;i++)
				sb.append("  ");
		}
		switch (nd.getNodeType()) {
		case Node.TEXT_NODE:
			sb.append(escapeXML(nd.getNodeValue()));
			break;
		case Node.COMMENT_NODE:
			sb.append("<!-- ");
			sb.append(escapeXML(nd.getNodeValue()));
			sb.append(" -->");
			break;
		default:
			NamedNodeMap nnm=nd.getAttributes();
			NodeList childs=nd.getChildNodes();
			int length=childs.getLength();
			sb.append("<");
			sb.append(nd.getNodeName());
			if (nnm!=null)
				for  (int i=0;i<nnm.getLength();i++) {
					Attr attr=(Attr) nnm.item(i);
					sb.append(" ");
					sb.append(attr.getName());
					sb.append("=\"");
					sb.append(escapeXML(attr.getValue()));
					sb.append("\"");
				}
			if (length==0) {
				sb.append("/>");
				return;
			}
			final int newDepth=depth<0?depth:1+depth;
			sb.append(">");
			for (int i=0;i<length;i++)
				append(sb,childs.item(i),newDepth);
			if (newDepth>=0) sb.append("\n");
			for (int i=0;i<depth;i++) sb.append("  ");
			sb.append("</");
			sb.append(nd.getNodeName());
			sb.append(">");
			return;
		}
	}
	/**
	 * For a single element this is its text content, with all descendant text concatenated; empty
	 * and multi-element wrappers give an empty string.
	 */
	public String getText() {
		return isSingleton()?getSingleton().getTextContent():"";
	}
	public String attr(String attr) {
		// DOM getAttribute returns an empty string for a missing attribute, so absent and empty
		// values look alike here.
		return isSingleton()?getSingleton().getAttribute(attr):"";
	}
	/**
	 * Searches descendants at any depth and takes the i-th match, in document order, inside each
	 * wrapped element. Elements with too few matches add nothing.
	 */
	public SimpleXMLElement find(String tag, int i) {
		List<Element> l=new ArrayList<Element>();
		for (Element e: elts) {
			NodeList nl=e.getElementsByTagName(tag);
			if (nl.item(i)!=null)
				l.add((Element)nl.item(i));
		}
		return new SimpleXMLElement(l);
	}
	/**
	 * Matches descendants at every depth, not only children; when wrapped elements nest, the same
	 * node can be collected more than once.
	 */
	public SimpleXMLElement find(String tag) {
		List<Element> l=new ArrayList<Element>();
		for (Element e: elts) {
			NodeList nl=e.getElementsByTagName(tag);
			int length=nl.getLength();
			for (int i=0;i<length;i++)
				l.add((Element)nl.item(i));
		}
		return new SimpleXMLElement(l);
	}
	/**
	 * Takes, per wrapped element, the index-th direct child whose name equals tag, counting only
	 * matching element children; e.g. index 1 over children b, c, b picks the second b.
	 */
	public SimpleXMLElement get(String tag, int index) {
		List<Element> l=new ArrayList<Element>();
		for (Element elt: elts) {
			NodeList nl=elt.getChildNodes();
			// The countdown restarts for each wrapped element.
			int i = index;
			int length=nl.getLength();
			for (int j=0;j<length;j++) {
				final Node nd = nl.item(j);
				if (nd.getNodeType()==Node.ELEMENT_NODE && tag.equals(nd.getNodeName()))
					if (i--==0) {
						l.add((Element)nd);
						break;
					}
			}
		}
		return new SimpleXMLElement(l);
	}
	public SimpleXMLElement get(String tag) {
		if (isEmpty()) return this;
		// The bracket form applies only to names of letters, digits and underscores. For example,
		// "b[1]" takes get("b") and then entry 1 of that combined list across all parents,
		// throwing IndexOutOfBoundsException when the list is too short, while "my-tag[1]" falls
		// through and is compared as a literal name.
		if (tag.matches("^[a-zA-Z_0-9]+\\[\\d+\\]")) {
			int i=tag.indexOf('[');
			int idx=Integer.valueOf(tag.substring(i+1, tag.length()-1));
			return get(tag.substring(0, i)).get(idx);
		}
		// "->" is checked before "/", so "a -> b/c" splits into "a" and "b/c", and the second part
		// is split again on "/"; the split pattern drops spaces around the arrow.
		if (tag.contains("->")) {
			String[] split = tag.split("\\s*->\\s*");
			SimpleXMLElement t=this;
			for (String string : split) {
				t=t.get(string);
			}
			return t; 
		}
		// A leading or doubled slash yields an empty segment, which no child name equals, so the
		// result is empty.
		if (tag.contains("/")) {
			String[] split = tag.split("/");
			SimpleXMLElement t=this;
			for (String string : split) {
				t=t.get(string);
			}
			return t; 
		}
			
		// Plain step: direct element children with exactly this node name, from each wrapped
		// element in turn.
		List<Element> l=new ArrayList<Element>();
		for (Element elt: elts) {
			NodeList nl=elt.getChildNodes();
			int length=nl.getLength();
			for (int i=0;i<length;i++) {
				final Node nd = nl.item(i);
				if (nd.getNodeType()==Node.ELEMENT_NODE && tag.equals(nd.getNodeName()))
					l.add((Element)nd);
			}
		}
		return new SimpleXMLElement(l);
	}
	/**
	 * Walks up to the nearest ancestor that is an element. The root's parent is the Document, so
	 * the root adds nothing, and siblings sharing a parent each add that parent.
	 */
	public SimpleXMLElement up() {
		List<Element> l=new ArrayList<Element>();
		for (Element elt: elts) {
			Node nd=elt.getParentNode();
			while (nd!=null) {
				if (nd.getNodeType() == Node.ELEMENT_NODE)
					break;
				nd=nd.getParentNode();
			}
			if (nd!=null)
				l.add((Element)nd);
		}
		return new SimpleXMLElement(l);
	}
	/**
	 * Skips text, comment and other non-element siblings to reach the next element; the last
	 * element child adds nothing.
	 */
	public SimpleXMLElement nextSibling() {
		List<Element> l=new ArrayList<Element>();
		for (Element elt: elts) {
			Node nd=elt.getNextSibling();
			while (nd!=null) {
				if (nd.getNodeType() == Node.ELEMENT_NODE)
					break;
				nd=nd.getNextSibling();
			}
			if (nd!=null)
				l.add((Element)nd);
		}
		return new SimpleXMLElement(l);
	}
	
	/**
	 * Created on the first xpath call under this instance's lock, then reused by this wrapper
	 * only; wrappers returned by navigation create their own.
	 */
	private XPathFactory xpathFactory=null;
	public SimpleXMLElement xpath(String xpath) {
		List<Element> l=new ArrayList<Element>();
		synchronized(this) {
			if (xpathFactory==null)
				xpathFactory = XPathFactory.newInstance();
		}
		// A new XPath object is made per call. The expression is compiled once and evaluated with
		// each wrapped element as context node, and only Element results are kept, so attribute or
		// text matches are dropped.
		XPath xpa=xpathFactory.newXPath();
		try {
			XPathExpression compiled = xpa.compile(xpath);
			for (Element elt: elts) {
				NodeList nl=(NodeList) compiled.evaluate(elt,XPathConstants.NODESET);
				int len=nl.getLength();
				for(int i=0;i<len;i++) {
					Object o=nl.item(i);
					if (o instanceof Element)
						l.add((Element) o);
				}
			}
		} catch (XPathExpressionException e) {
			// Compile and evaluation failures, including a result that cannot be returned as a
			// node set, surface as IllegalArgumentException carrying the expression.
			throw new IllegalArgumentException(xpath, e);
		}
		return new SimpleXMLElement(l);
	}
	/**
	 * Copies the attributes into a HashMap keyed by qualified name, so their document order is not
	 * kept.
	 */
	public Map<String, String> attributes() {
		Map<String, String> res = new HashMap<String, String>();
		NamedNodeMap attributes = getSingleton().getAttributes();
		int length = attributes.getLength();
		for (int i=0;i<length;i++) {
			Attr attr=(Attr) attributes.item(i);
			res.put(attr.getName(), attr.getValue());
		}
		return res;
	}
	public String getName() {
		return getSingleton().getNodeName();
	}
	public SimpleXMLElement children() {
		List<Element> l=new ArrayList<Element>();
		for (Element elt: elts) {
			NodeList nl=elt.getChildNodes();
			int length=nl.getLength();
			for (int i=0;i<length;i++) {
				final Node nd = nl.item(i);
				if (nd.getNodeType()==Node.ELEMENT_NODE)
					l.add((Element)nd);
			}
		}
		return new SimpleXMLElement(l);
	}
	/**
	 * Counts only element children, so whitespace text does not shift the index; e.g. child(1) on
	 * <a> <b/> <c/></a> picks c, and elements with too few children add nothing.
	 */
	public SimpleXMLElement child(int no) {
		List<Element> l=new ArrayList<Element>();
		for (Element elt: elts) {
			NodeList nl=elt.getChildNodes();
			int length=nl.getLength();
			int cpt=no;
			for (int i=0;i<length;i++) {
				final Node nd = nl.item(i);
				if (nd.getNodeType()==Node.ELEMENT_NODE && cpt--==0) {
					l.add((Element)nd);
					break;
				}
			}
		}
		return new SimpleXMLElement(l);
	}
	
	/**
	 * get("b") gathers both b elements and get("c") then finds a c only under the first, so the
	 * result is a singleton and attr("v") can read it.
	 */
	public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException {
		SimpleXMLElement elt = new SimpleXMLElement("<a><b>éé<c v='é'/></b><b>coucou</b></a>");
		System.out.println("SimpleXMLElement.main() : "+elt);
		System.out.println("SimpleXMLElement.main() : "+elt.get("b",1).getText());
		System.out.println("SimpleXMLElement.main() : "+elt.getText());
		System.out.println("SimpleXMLElement.main() : "+elt.get("b").get("c").attr("v"));
	}
	
}
