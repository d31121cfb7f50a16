/*
 * Checks the HTML, XML and URI encoders from CharacterEntity.getEncoder: round trips, reuse of one
 * instance per type, and how decoding treats entities and escapes it does not recognise.
 */
package com.vallavio.aberdeen.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CharacterEntityTest
{
	@Test
	public void htmlEncoderFallsBackToTheShippedEntityList()
	{
		CharacterEntity html = CharacterEntity.getEncoder(CharacterEntity.TYPE_HTML);
		assertNotNull(html);
		assertEquals("caf&eacute; &lt;b&gt; &amp; &copy;", html.encode("caf\u00e9 <b> & \u00a9"));
		assertEquals("caf\u00e9\u00a0<\u00a9>", html.decode("caf&eacute;&nbsp;&lt;&copy;&gt;"));
		// A second request for the same type must return the very same encoder.
		assertSame(html, CharacterEntity.getEncoder(CharacterEntity.TYPE_HTML));
	}

	@Test
	public void xmlAndUriEncodingRoundTrip()
	{
		CharacterEntity xml = CharacterEntity.getEncoder(CharacterEntity.TYPE_XML);
		CharacterEntity uri = CharacterEntity.getEncoder(CharacterEntity.TYPE_URI);
		String plain = "\"Hello\" & <Goodbye>";
		assertEquals("&quot;Hello&quot; &amp; &lt;Goodbye&gt;", xml.encode(plain));
		assertEquals(plain, xml.decode(xml.encode(plain)));
		assertEquals("%22Hello%22%20%26%20%3cGoodbye%3e", uri.encode(plain));
		assertEquals(plain, uri.decode(uri.encode(plain)));
		// An unknown type number yields null, not an exception.
		assertNull(CharacterEntity.getEncoder(99));
	}

	@Test
	public void decodeHandlesChainedNumericAndLoneMarkers()
	{
		CharacterEntity xml = CharacterEntity.getEncoder(CharacterEntity.TYPE_XML);
		// After &lt; decodes, the following "amp;" is expected to decode to & as well.
		assertEquals("<&new>", xml.decode("&lt;amp;new&gt;"));
		assertEquals("A-B", xml.decode("&#65;-&#66;"));
		assertEquals("a & b", xml.decode("a & b"));
		StringBuffer sb = new StringBuffer("a<b");
		// A StringBuffer is encoded in place and returned itself; a String with nothing to escape
		// comes back as the same object.
		assertSame(sb, xml.encode(sb));
		assertEquals("a&lt;b", sb.toString());
		String untouched = "nothing to do";
		assertSame(untouched, xml.encode(untouched));
	}

	@Test
	public void unknownNamesKeepTheirMarker()
	{
		CharacterEntity xml = CharacterEntity.getEncoder(CharacterEntity.TYPE_XML);
		CharacterEntity uri = CharacterEntity.getEncoder(CharacterEntity.TYPE_URI);
		assertEquals("R&D <&nbsp;", xml.decode("R&D &lt;&nbsp;"));
		// Hex numeric references stay as written; only decimal ones like &#65; decode.
		assertEquals("&#x41;", xml.decode("&#x41;"));
		assertEquals("<new", xml.decode("&lt;new"));
		// A percent sign without two hex digits after it stays literal, while %20 still decodes.
		assertEquals("100%zz a", uri.decode("100%zz%20a"));
	}

	@Test
	public void uriEncodingKeepsCharactersBeyondTwoHexDigits()
	{
		CharacterEntity uri = CharacterEntity.getEncoder(CharacterEntity.TYPE_URI);
		// The euro sign needs more than two hex digits, so the round trip checks it survives
		// encoding.
		String plain = "5 \u20ac";
		assertEquals(plain, uri.decode(uri.encode(plain)));
	}
}
