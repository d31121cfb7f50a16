/*
 * Builds a tree of WITSMLDocumentPart nodes from WITSML XML using a SAX parser, and works out the
 * WITSML version context along the way. Each parse call resets the shared parse state and hands
 * this handler to the parser. startElement creates a part for each element, links it under the
 * part on top of the stack and pushes it. endElement pops it, stores its trimmed text and passes
 * it to DynamicParseTools.identify with the current context, so children are identified before
 * their parents. The first element becomes the returned root.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class DynamicWitsmlParser extends DefaultHandler {

	/**
	 * Root part of the current parse, set by the first start tag.
	 */
	private WITSMLDocumentPart document = null;
	/**
	 * Cleared only in endElement, so it holds all text read since the previous end tag.
	 */
	private StringBuffer characterdata = new StringBuffer();
	/**
	 * Open elements, innermost on top; it is a raw type and its entries are WITSMLDocumentPart.
	 */
	private Stack stack = new Stack();
	/**
	 * Version context used for identification; once it is non-null, startElement stops looking for
	 * one in attributes.
	 */
	private WITSMLContext witsmlContext = null;

	public DynamicWitsmlParser() {
		super();
	}

	// parses into the unified WITSML document grammar
	public WITSMLDocumentPart parse(InputSource in) {
		try {
			// Resets what an earlier parse left behind, but not the context, so a value from
			// setWitsmlContext or a previous document stays in force.
			document = null;
			characterdata.setLength(0);
			stack.clear();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(true);
			// Namespace awareness makes startElement receive the local name and namespace URI that
			// version detection relies on.
			spf.setNamespaceAware(true);
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = spf.newSAXParser();
			saxParser.parse(in, this);
			return document;
		} catch (Exception e) {
			// Any setup or parse failure prints its trace and yields null, even if part of the
			// tree was already built.
			e.printStackTrace();
		}
		return null;
	}

	// parses into the unified WITSML document grammar
	public WITSMLDocumentPart parse(InputSource in, WITSMLContext witsmlContext) {
		try {
			document = null;
			// Unlike the one-argument form, the given context replaces any earlier one; passing
			// null lets the attributes decide again.
			this.witsmlContext = witsmlContext;
			characterdata.setLength(0);
			stack.clear();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(true);
			spf.setNamespaceAware(true);
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = spf.newSAXParser();
			saxParser.parse(in, this);
			return document;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// an external DTD is never fetched; it reads as empty
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		// The parent is read before this part is pushed, so the root gets none.
		WITSMLDocumentPart parent = null;
		if (stack.size() > 0) {
			parent = (WITSMLDocumentPart) stack.peek();
		}
		WITSMLDocumentPart dp = new WITSMLDocumentPart(localName);
		if (atts != null) {
			// Each start tag checks again: attributes are scanned for a version only while no
			// context is known.
			boolean needContext = witsmlContext == null;
			int length = atts.getLength();
			allAtts: for (int i = 0; i < length; i++) {
				String qname = atts.getQName(i);
				String value = atts.getValue(i);
				dp.setAttribute(qname, value);
				if (needContext) {
					// An xmlns value equal to a known version's WITSML namespace selects that
					// version and moves on to the next attribute.
					if (qname.equals("xmlns")) {
						int length2 = WITSMLContext.VERSIONS.length;
						for (int j = 0; j < length2; j++) {
							if (WITSMLContext.VERSIONS[j].getXmlnsWitsml().equals(value)) {
								witsmlContext = WITSMLContext.VERSIONS[j];
								needContext = false;
								continue allAtts;
							}
						}
					} else if (qname.equals("version")) {
						// A version attribute is looked up directly; if the lookup fails the
						// context stays null, and later attributes may still set it.
						try {
							witsmlContext = WITSMLContext.getContext(value); // may throw passthrough exception
						} catch (Exception e) {
						}
						needContext = witsmlContext == null;
					} else if (qname.equals("xsi:schemaLocation")) {
						int length2 = WITSMLContext.VERSIONS.length;
						// schemaLocation holds space-separated tokens; the first version in
						// VERSIONS order whose location equals any token wins.
						String[] values = value.split(" ");
						int length3 = values.length;
						versions: for (int j = 0; j < length2; j++) {
							for (int k = 0; k < length3; k++) {
								if (WITSMLContext.VERSIONS[j].getXsiLocation().equals(values[k])) {
									witsmlContext = WITSMLContext.VERSIONS[j];
									needContext = false;
									break versions;
								}
							}
						}
					}
				}
			}
			// As a fallback, the element's own namespace URI is matched against each version's
			// namespace.
			if (witsmlContext == null) {
				int length2 = WITSMLContext.VERSIONS.length;
				for (int j = 0; j < length2; j++) {
					if (WITSMLContext.VERSIONS[j].getXmlnsWitsml().equals(namespaceURI)) {
						witsmlContext = WITSMLContext.VERSIONS[j];
						break;
					}
				}
			}
		}
		if (document == null) {
			document = dp;
		}
		if (parent != null) {
			// A failure to attach a child is ignored; the child is still pushed and identified,
			// but it is not linked.
			try {
				parent.addPart(dp);
			} catch (Exception e) {
			}
		}
		stack.push(dp);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		characterdata.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String data = characterdata.toString().trim();
		characterdata.setLength(0);
		WITSMLDocumentPart dp = (WITSMLDocumentPart) stack.pop();
		// Whitespace-only text leaves the part's text unset.
		if (data.length() > 0) {
			dp.setTextdata(data);
		}
		DynamicParseTools.identify(dp, getWitsmlContext());
	}

	public WITSMLContext getWitsmlContext() {
		return witsmlContext;
	}

	public void setWitsmlContext(WITSMLContext witsmlContext) {
		this.witsmlContext = witsmlContext;
	}

}
