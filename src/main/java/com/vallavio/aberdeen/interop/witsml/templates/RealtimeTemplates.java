/*
 * Builds WITSML realtime query templates as XML strings. The basic builder passes a fixed list of
 * empty name, time and depth fields to WITSMLTools.generateTemplate. The full builder accepts
 * either a subscription or a document part and reads well, wellbore and source uids from it. It
 * then fills @...@ placeholders in hand-written realtime and channel markup. When the
 * subscription's first data description item has realtime set to true, it writes one realtime
 * element per curve mnemonic; otherwise it writes a single element with an empty channel followed
 * by the common data template.
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.WITSMLSubscription.engine.SubscriptionDataDescriptionItem;
import com.vallavio.aberdeen.interop.WITSMLSubscription.engine.SubscriptionObject;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class RealtimeTemplates {

	/**
	 * Any exception from generateTemplate yields an empty string instead of propagating, so
	 * callers must treat an empty result as failure.
	 */
	public static String createBasicRealtimeTemplate(WITSMLContext context) {
		String result = "";
		Object wellbore = null;
		Properties wellSpec = new Properties();
		wellSpec.setProperty("uidWell", "");
		wellSpec.setProperty("uidWellbore", "");
		wellSpec.setProperty("uidSource", "");
		String realtimeTemplate = "<nameWell/>" + "<nameWellbore/>"
				+ "<dTim/>" + "<md/>" + "<activityCode/>" + "<activiySubcode/>";
		try {
			result = WITSMLTools.generateTemplate(context, "realtimes",
					realtimeTemplate, wellSpec);
		} catch (Exception e) {
			result = "";
		}

		return result;
	}

	public static String createRealtimeTemplate(WITSMLContext context,
			Object wellboreInfo) throws Exception {
		boolean byCurve = false;
		SubscriptionObject subscription = null;
		WITSMLDocumentPart document = null;
		// A failed cast throws ClassCastException, which is swallowed and leaves the variable
		// null; a null argument casts to null in both, so it reaches the exception below.
		try {
			subscription = (SubscriptionObject) wellboreInfo;
		} catch (Exception e) {
		}
		try {
			document = (WITSMLDocumentPart) wellboreInfo;
		} catch (Exception e) {
		}

		if ((subscription == null) && (document == null)) {
			throw new Exception(
					"No valid information given during Realtime request template generation.");
		} else {
			if ((subscription != null)
					&& (subscription.getSourceDataDescription() != null)
					&& (subscription.getSourceDataDescription().size() > 0)) {
				// Only the first item of the description set decides the mode; a missing property
				// leaves byCurve false, and parseBoolean returns true only for "true" in any
				// letter case.
				try {
					SubscriptionDataDescriptionItem item = subscription
							.getSourceDataDescription().iterator().next();
					String prop = item.getProperty("realtime");
					if (prop != null) {
						byCurve = Boolean.parseBoolean(prop);
					}
				} catch (Exception e) {
				}
			}
		}

		StringBuffer templateBuffer = new StringBuffer();
		// Declared outside the loops, so a uid found in one item carries over to later items that
		// lack that key.
		String uidWell = "";
		String uidWellbore = "";
		String uidSource = "";

		// byCurve can only be true when a subscription with at least one description item was
		// given.
		if ((document == null) && (byCurve)) {
			if ((subscription != null)
					&& (subscription.getSourceDataDescription() != null)
					&& (subscription.getSourceDataDescription().size() > 0)) {
				String opener = "<realtimes xmlns=\""
						+ context.getXmlnsWitsml() + "\" >";
				String closer = "</realtimes>";
				String realtimeTemplate = "<realtime uidWell=\"@UIDWELL@\" uidWellbore=\"@UIDWELLBORE@\" uidSource=\"@UIDSOURCE@\">@CHANNELS@</realtime>";
				String channelTemplate = "<channel mnemonic=\"@CHAN_MNEMONIC@\" classWitsml=\"\" dTim=\"\" md=\"\" uom=\"\" type=\"\" value=\"\">"
						+ "<source/>"
						+ "<densData/>"
						+ "<qualData/>"
						+ "<fet/>"
						+ "<description/>"
						+ "<interval type=\"\" method=\"\" uom=\"\" value=\"\"/>"
						+ "</channel>";

				templateBuffer.append(opener);

				// One realtime element per curve mnemonic of each data description item
				for (SubscriptionDataDescriptionItem item : (Set<SubscriptionDataDescriptionItem>) (Set) subscription
						.getSourceDataDescription()) {
					Vector<String> channelMnemonics = new Vector<String>();

					// Entries are matched by key: well, wellbore and source set the uids, and each
					// key starting with curve (such as curve1 or curve2) adds its value as a
					// mnemonic; other keys are ignored.
					for (Map.Entry entry : (Set<Map.Entry>) (Set) item.entrySet()) {
						String key = (String) entry.getKey();
						String value = (String) entry.getValue();

						if (key.equals("well")) {
							uidWell = value;
						} else if (key.equals("wellbore")) {
							uidWellbore = value;
						} else if (key.equals("source")) {
							uidSource = value;
						} else if (key.startsWith("curve")) {
							channelMnemonics.add(value);
						}
					}

					// Mnemonics are emitted only after all entries are read, so the uids are
					// complete whatever the map's iteration order; for example well=W1, curve1=GR,
					// curve2=ROP gives two realtime elements, each with uidWell W1 and one
					// channel.
					for (String mnemonic : channelMnemonics) {
						String channelsBlock = channelTemplate.replaceAll(
								"@CHAN_MNEMONIC@", mnemonic);
						String realtime = realtimeTemplate
								.replaceAll("@CHANNELS@", channelsBlock)
								.replaceAll("@UIDWELL@", uidWell)
								.replaceAll("@UIDWELLBORE@", uidWellbore)
								.replaceAll("@UIDSOURCE@", uidSource);
						templateBuffer.append(realtime);
					}
				}

				templateBuffer.append(closer);
			}
		} else {
			// An empty description set makes next() throw, which is swallowed and leaves the uids
			// empty; getProperty may also leave them null.
			if (subscription != null) {
				try {
					SubscriptionDataDescriptionItem item = subscription
							.getSourceDataDescription().iterator().next();
					uidWell = item.getProperty("well");
					uidWellbore = item.getProperty("wellbore");
					uidSource = item.getProperty("source");
				} catch (Exception e) {
				}
			} else if (document != null) {
				try {
					uidWell = document.getAttribute("uidWell");
					uidWellbore = document.getAttribute("uidWellbore");
					uidSource = document.getAttribute("uidSource");
				} catch (Exception e) {
				}
			}

			// A single realtime element with an empty channel mnemonic, followed by the common
			// data template built with a null argument.
			templateBuffer
					.append("<realtimes xmlns=\"" + context.getXmlnsWitsml()
							+ "\" >"
							+ "<realtime uidWell=\"@UIDWELL@\" uidWellbore=\"@UIDWELLBORE@\" uidSource=\"@UIDSOURCE@\">"
							+ "<channel mnemonic=\"\" classWitsml=\"\" dTim=\"\" md=\"\" uom=\"\" type=\"\" value=\"\">"
							+ "<source/>" + "<densData/>" + "<qualData/>"
							+ "<fet/>" + "<description/>"
							+ "<interval type=\"\" method=\"\" uom=\"\" value=\"\"/>"
							+ "</channel>"
							+ WITSMLTemplates.createCommonDataTemplate(null,
									context) + "</realtime>" + "</realtimes>");
		}

		String template = templateBuffer.toString();
		// Null uids become empty strings, because replaceAll throws on a null replacement.
		return template.replaceAll("", context.getNameSpace())
				.replaceAll("@UIDWELL@", uidWell == null ? "" : uidWell)
				.replaceAll("@UIDWELLBORE@", uidWellbore == null ? "" : uidWellbore)
				.replaceAll("@UIDSOURCE@", uidSource == null ? "" : uidSource);
	}

}
