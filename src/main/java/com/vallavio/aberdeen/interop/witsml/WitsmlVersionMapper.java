/*
 * Rewrites a WITSML XML string with the classpath stylesheet conversion.xsl and returns the
 * transformed text. The input is parsed into a namespace-aware DOM with external entities and
 * external DTD loading switched off. A transformer is taken from StylesheetCache for
 * VERSION_1_2_0, and four ancillary dictionary URLs are passed in as stylesheet parameters. When
 * the system property com.vallavio.aberdeen.debug.xslt parses as true, Xalan trace events are
 * written to xslt_events.log in java.io.tmpdir. A failure at any step is logged and rethrown,
 * wrapped in a plain Exception.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.WITSMLSubscription.ui.descriptionPanels.StylesheetCache;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xalan.trace.PrintTraceListener;
import org.apache.xalan.trace.TraceManager;
import org.apache.xalan.transformer.TransformerImpl;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class WitsmlVersionMapper {

	/**
	 * Returns exactly what convert returns; the target version is not passed on.
	 */
	public static String convertTo120(String witsml) throws Exception{
		return convert(witsml);
	}
	
	/**
	 * Like convertTo120, a direct call to convert with the same stylesheet.
	 */
	public static String convertTo131(String witsml) throws Exception{
		return convert(witsml);
	}
	
	public static String convert(String witsml) throws Exception{
		Transformer transformer = null;
		String result = null;
		final URL xsl = WitsmlVersionMapper.class.getResource("/com/vallavio/aberdeen/interop/witsml/mappings/witsml/conversion.xsl");
		Document source = null;
		StringWriter out = null;
		DOMSource domSource = null;
		
		final String sDebug = System.getProperty("com.vallavio.aberdeen.debug.xslt");
		// An unset property, or any value other than a case-insensitive "true", leaves tracing
		// off.
		final boolean bDebug = (sDebug != null) ? Boolean.parseBoolean(sDebug) : false;
		FileWriter fileOut = null;
		PrintWriter writer = null;
		PrintTraceListener traceListener = null;
		try{
			if (bDebug){
				final String sTmpDir = System.getProperty("java.io.tmpdir");
				// FileWriter opens the log without append, so each debug call overwrites the
				// previous log.
				fileOut = new FileWriter(new File(sTmpDir, "xslt_events.log"));
				writer = new PrintWriter(fileOut);
				traceListener = new PrintTraceListener(writer);
				// Turns on the element, generation, selection, template and extension traces so
				// the log records each kind of event.
				traceListener.m_traceElements=true;
				traceListener.m_traceGeneration=true;
				traceListener.m_traceSelection=true;
				traceListener.m_traceTemplates=true;
				traceListener.m_traceExtension=true;
			}

			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// Do not resolve external entities from the incoming document.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			source = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(witsml)));

			// The transformer comes from StylesheetCache, keyed by the stylesheet URL and
			// VERSION_1_2_0.
			transformer = StylesheetCache.newTransformer(xsl, WITSMLContext.VERSION_1_2_0);
			
			// Only a Xalan TransformerImpl is run; with any other Transformer nothing is
			// transformed and convert returns null.
			if (transformer instanceof TransformerImpl){
				final TransformerImpl impl = (TransformerImpl)transformer;
				
				final URL xmlDictURL = 			WitsmlVersionMapper.class.getResource("/com/vallavio/aberdeen/interop/witsml/context/v120/ancillary/witsmlDict.xml");
				final URL unitURL = 			WitsmlVersionMapper.class.getResource("/com/vallavio/aberdeen/interop/witsml/context/v131/ancillary/schemaDiff_witsml_v120-v131.xml");
				final URL dataFileVer131URL = 	WitsmlVersionMapper.class.getResource("/com/vallavio/aberdeen/interop/witsml/context/v131/ancillary/witsmlUnitDict.xml");				
				final URL enumFile131 = 		WitsmlVersionMapper.class.getResource("/com/vallavio/aberdeen/interop/witsml/context/v131/ancillary/enumValues.xml");				

				// getResource returns null for a missing resource, so a missing dictionary file
				// fails here with a NullPointerException that the catch wraps. The parameter names
				// bind to xsl:param names in the stylesheet and must stay as written.
				transformer.setParameter("unitDictionary120", xmlDictURL.toString());
				transformer.setParameter("schemaDiff120-131", unitURL.toString());
				transformer.setParameter("unitDictionary131", dataFileVer131URL.toString());				
				transformer.setParameter("enumFile", enumFile131.toString());				

            	// The listener has to be registered before transform runs, or no events are
            	// recorded.
            	if (bDebug){
					final TraceManager manager = impl.getTraceManager();
					manager.addTraceListener(traceListener);            		
            	}
            	
				domSource = new DOMSource(source);
				out = new StringWriter();
				final StreamResult stream = new StreamResult(out);
				transformer.transform(domSource, stream);
				result = out.toString();
			}
			
			// On success the log is closed here; the catch block closes it on failure.
			if (bDebug){
	            writer.close();
	            fileOut.close();
			}
		}catch(Exception e){
			InteropLogger.getLogger(WitsmlVersionMapper.class).error("convert(String)", e);
			if (bDebug){
				if (writer != null){
					writer.close();
				}
				if (fileOut != null){
					try{
						fileOut.close();
					}catch (IOException ioe){
						InteropLogger.getLogger(WitsmlVersionMapper.class).error("convert(String)", ioe);
					}
				}
			}
			// The original exception stays as the cause, after being logged once above.
			throw new Exception("Failed to convert WITSML", e);
		}
		return result;
	}
}
