/*
 * Caches compiled XSLT stylesheets, so each is parsed once per stylesheet URL and WITSML context,
 * and gives every caller its own Transformer made from the shared Templates.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.ui.descriptionPanels;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLValidatingSAXHelper;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * Compiles each stylesheet once (Xalan) and hands out new transformers from it. Stylesheets that
 * include others find them among the context's stylesheets.
 */
public final class StylesheetCache {

	private static final Map<String, Templates> CACHE = new HashMap<String, Templates>();

	private StylesheetCache() {
	}

	/**
	 * Synchronized so that two first requests for one key compile the stylesheet only once. The
	 * Transformer is new on each call and is not shared.
	 */
	public static synchronized Transformer newTransformer(URL xsl, WITSMLContext context) throws Exception {
		// The context is part of the key because the resolver, and so the included stylesheets it
		// finds, depend on the context's schema location.
		String key = xsl.toExternalForm() + "|" + context;
		Templates templates = CACHE.get(key);
		if (templates == null) {
			TransformerFactory factory = new org.apache.xalan.processor.TransformerFactoryImpl();
			WITSMLValidatingSAXHelper resolver = new WITSMLValidatingSAXHelper();
			resolver.setContextURL(context.getXsiLocation());
			factory.setURIResolver(resolver);
			templates = factory.newTemplates(new StreamSource(xsl.openStream(), xsl.toExternalForm()));
			CACHE.put(key, templates);
		}
		return templates.newTransformer();
	}
}
