package com.vallavio.aberdeen.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Characters encoder/decoder for various formats
 */
public final class CharacterEntity
{
   /**
    * XML entities
    */
   public static final int TYPE_XML = 0;
   
   /**
    * All HTML entities
    */
   public static final int TYPE_HTML = 1;
   
   /**
    * Special characters replaced by the DEX lookup
    */
   public static final int TYPE_DEX = 2;
   
   /**
    * URI percent encoded entities
    */
   public static final int TYPE_URI = 3;

   /**
    * Number of memorized encoders
    */
   private static final int TYPE_COUNT = (TYPE_URI+1);
   
   /**
    * Cached encoders to save resources during usage
    */
   private static CharacterEntity[] encodings = new CharacterEntity[TYPE_COUNT];
   
   /**
    * Obtain an Encoder for the requested type
    */
   public static CharacterEntity getEncoder(int type)
   {
      // A type outside the defined range returns null.
      if ((type >= TYPE_XML) && (type < TYPE_COUNT))
      {
         // Each encoder is built on first request and then cached. A failed build leaves the slot
         // null, so the call returns null and the next call tries again.
         if (encodings[type] == null)
         {
            try
            {
               encodings[type] = new CharacterEntity(type);
            }
            catch (Exception ignored)
            {
               ignored.printStackTrace();
               encodings[type] = null;
            }
         }
         return encodings[type];
      }
      else
      {
         return null;
      }
   }
   
   /**
    * Entities look up
    */
   private Lookup lookup;
   
   /**
    * Flag specifying if we should use XML markers for encoding/decoding
    */
   private boolean useEntityMarkers;
   
   /**
    * Constructor used to establish an entities lookup depending on the
    * type requested
    */
   private CharacterEntity(int type)
   {
      switch (type)
      {
         case TYPE_XML:
            lookup = new XMLLookup();
            break;
         case TYPE_HTML:
            // If the reflective Apache lookup cannot be built, its constructor throws and the
            // resource-based table is used instead. If that also fails, the exception reaches
            // getEncoder, which returns null.
            try
            {
               // Try using the Apache version of HTMLdtd
               lookup = new ApacheHTMLLookup();
            }
            catch (Exception | LinkageError ignored)
            {
               // Defaulting to internal HTML entities
               lookup = new HTMLLookup();
            }
            break;
         case TYPE_DEX:
            lookup = new DEXLookup();
            break;
         case TYPE_URI:
            lookup = new URILookup();
            break;
      }
      
      // Only an unknown type leaves lookup unset.
      if (lookup == null)
      {
         throw new RuntimeException("No Lookup could be created for type="+type);
      }
      // The flag is read once here because it is fixed for each lookup.
      useEntityMarkers = lookup.useXMLEntityMarkers();
   }
   
   /**
    * Encode a character sequence replacing entities characters with their
    * equivalents defined by the lookup entities
    * 
    * @param  noEncode  the character sequence to encode
    * @return a String with all entities encoded; if no encoding was necessary
    *         the original string will be returned
    */
   public final String encode(String noEncode)
   {
      StringBuffer answer = null;
      char ch;
      int size = noEncode.length();
      String ref;
      for (int i = 0; i < size; i++)
      {
         ch = noEncode.charAt(i);
         ref = lookup.nameFromChar(ch);
         if (ref != null)
         {
            // The output buffer is created only at the first character that needs encoding, and
            // the untouched prefix is copied then. If no character needs encoding, the input
            // instance itself is returned.
            if (answer == null)
            {
               answer = new StringBuffer(2 * size);
               if (i > 0)
               {
                  for (int j = 0; j < i; j++)
                  {
                     answer.append(noEncode.charAt(j));
                  }
               }
            }
            if (useEntityMarkers)
            {
               answer.append('&');
            }
            answer.append(ref);
            if (useEntityMarkers)
            {
               answer.append(';');
            }
         }
         else if (answer != null)
         {
            answer.append(ch);
         }
      }
      if (answer == null)
      {
         return noEncode;
      }
      else
      {
         return answer.toString();
      }
   }
   
   /**
    * Encode a character sequence replacing entities characters with their
    * equivalents defined by the lookup entities
    * 
    * @param  noEncode  the character sequence to encode
    * @return the same StringBuffer with all entities encoded
    */
   public final StringBuffer encode(StringBuffer noEncode)
   {
      int i = 0;
      char ch;
      StringBuffer answer = null;
      String ref;
      while (i < noEncode.length())
      {
         ch = noEncode.charAt(i);
         ref = lookup.nameFromChar(ch);
         if (ref != null)
         {
            if (useEntityMarkers)
            {
               if (answer == null)
               {
                  answer = new StringBuffer(100);
               }
               answer.append('&');
               answer.append(ref);
               answer.append(';');
               // The scratch buffer holds the full "&name;", so the single character is swapped in
               // one replace call.
               noEncode.replace(i, i+1, answer.toString());
               // The index jumps past the inserted text so that its '&' is not encoded again. For
               // example, "<" at i=0 becomes "&lt;" and i moves to 4.
               i += answer.length();
               answer.setLength(0);
            }
            else
            {
               noEncode.replace(i, i+1, ref);
               i += ref.length();
            }
         }
         else
         {
            i++;
         }
      }
      return noEncode;
   }
   
   /**
    * Decode a String replacing all entities characters with it equivalent
    * defined in the lookup
    *
    * @param  encoded  the string to decode
    * @return  the decoded string
    */
   public final String decode(String encoded)
   {
      int n;
      int k;
      char ch;
      int state = 0;                //  0: outside an entity; >0: characters collected in the entity
      boolean simple = false;
      n = encoded.length();
      StringBuffer answer = new StringBuffer(2 * n);
      StringBuffer entity = new StringBuffer(20);
      for (k = 0; k < n; k++)
      {
         ch = encoded.charAt(k);
         if (state == 0)
         {
            // '&' opens a fragment only for lookups that enable it, and the URI lookup turns it
            // off. '%' opens a fragment for every lookup.
            if ((ch == '&') && lookup.includeAmpMarkers())
            {
               entity.append(ch);
               state = 1;
            }
            else if (ch == '%')
            {
               entity.append(ch);
               state = 1;
               simple = true;
            }
            else
            {
               answer.append(ch);
            }
         }
         else
         {
            // A '%' fragment holds at most two characters after the marker, as state goes from 1
            // to 3. So "%3cnew" splits into "%3c" and the plain text "new".
            if (simple && Character.isLetterOrDigit(ch) && (state < 3))
            {
               entity.append(ch);
               state++;
            }
            else if (!simple && ((ch == '#') || (ch == ';') || Character.isLetterOrDigit(ch)))
            {
               // Named fragments keep collecting past ';', so one '&' can carry chained names. For
               // example, "&lt;amp;new" is one fragment, and decodeFragment splits it into "<",
               // "&" and the text "new".
               entity.append(ch);
               state++;
            }
            else
            {
               decodeFragment(entity, answer);
               entity.setLength(0);
               state = 0;
               // The character that ended the fragment is not consumed. Stepping k back makes the
               // loop read it again in state 0, where it may open a new fragment.
               k--;
               
               // Reset simple flag
               simple = false;
            }
         }
      }
      // A fragment still open at the end of the input is resolved here. Without this step,
      // trailing text such as "&amp" would be dropped.
      if (state > 0)
      {
         decodeFragment(entity, answer);
      }
      return answer.toString();
   }
   
   /**
    * Detects if the received fragment is resolvable or it is just a combination of
    * characters that will not be resolved into an entity
    */
   private final void decodeFragment(StringBuffer fragment, StringBuffer answer)
   {
      // Detect the names on the fragment to decode
      int s;
      int e;
      String cmd;
      int n = fragment.length();
      // A lone marker, such as '&' followed by a space, is copied unchanged.
      if (n == 1)
      {
         answer.append(fragment.charAt(0));
      }
      else
      {
         s = 1;
         while (s < n)
         {
            e = s;
            // A name runs to the next ';' or to the end of the fragment, so a final name without
            // ';' still resolves.
            while ((e < n) && (fragment.charAt(e) != ';'))
            {
               e++;
            }
            
            boolean failed = false;
            if (fragment.charAt(s) == '#')
            {
               // Numeric references are decimal only, so "#x41" fails to parse. The char cast
               // keeps the low 16 bits, so "#65601" yields 'A' (65601 - 65536 = 65).
               try
               {
                  // Decoded character intro
                  answer.append((char)Integer.parseInt(fragment.substring(s+1, e)));
               }
               catch (Exception d)
               {
                  failed = true;
               }
            }
            else
            {
               cmd = fragment.substring(s, e);
               int value = lookup.charFromName(cmd);
               if (value == -1)
               {
                  failed = true;
               }
               else
               {
                  answer.append((char)value);
               }
            }
            
            if (failed)
            {
               // At the first unresolved name, everything from s onward (from the marker when it is
               // the first name) is copied as text and the scan stops.
               answer.append(fragment.substring((s == 1) ? 0 : s, n));
               s = n;
            }
            else
            {
               s = (e + 1);
            }
         }
      }
   }
   
   /**
    * Test method for this class.
    */
   public static void main(String[] args)
   {
      boolean failed;
      CharacterEntity xmlEncoder = getEncoder(TYPE_XML);
      CharacterEntity htmlEncoder = getEncoder(TYPE_HTML);
      CharacterEntity uriEncoder = getEncoder(TYPE_URI);
      
      // Each expected array pairs with plain by index and must keep the same length. Only failing
      // cases are printed.
      String[] plain = new String[]{ "\"Hello\" & Goodbye"
            , "<new>", "random<new>", "<&new>", "<>\"\'&", "test"};
      
      String[] uriEncoded = new String[]{ "%22Hello%22%20%26%20Goodbye"
            , "%3cnew%3e", "random%3cnew%3e", "%3c%26new%3e", "%3c%3e%22%27%26", "test"};
      String[] xmlEncoded = new String[]{ "&quot;Hello&quot; &amp; Goodbye"
            , "&lt;new&gt;", "random&lt;new&gt;", "&lt;amp;new&gt;", "&lt;gt;quot;apos;amp;", "test"};
      String[] htmlEncoded = new String[]{ "&quot;Hello&quot; &amp; Goodbye"
            , "&lt;new&gt;", "random&lt;new&gt;", "&lt;amp;new&gt;", "&lt;gt;quot;\'&amp;", "test"};
      
      System.out.println("URI Encode Tests");
      for (int i = 0; i < plain.length; i++)
      {
         String in = plain[i];
         String out = uriEncoder.encode(in);
         failed = !out.equals(uriEncoded[i]);
         if (failed)
         {
            System.out.println("Input  = " + in);
            System.out.println("Output = " + out);
            System.out.println("Failed!");
            System.out.println();
         }
      }
      
      System.out.println("URI Decode Tests");
      for (int i = 0; i < plain.length; i++)
      {
         String in = uriEncoded[i];
         String out = uriEncoder.decode(in);
         failed = !out.equals(plain[i]);
         if (failed)
         {
            System.out.println("Input  = " + in);
            System.out.println("Output = " + out);
            System.out.println("Failed!");
            System.out.println();
         }
      }
      
      System.out.println("XML Encode Tests");
      for (int i = 0; i < plain.length; i++)
      {
         String in = plain[i];
         String out = xmlEncoder.encode(in);
         failed = !out.equals(xmlEncoded[i]);
         if (failed)
         {
            System.out.println("Input  = " + in);
            System.out.println("Output = " + out);
            System.out.println("Failed!");
            System.out.println();
         }
      }
      
      System.out.println("XML Decode Tests");
      for (int i = 0; i < plain.length; i++)
      {
         String in = xmlEncoded[i];
         String out = xmlEncoder.decode(in);
         failed = !out.equals(plain[i]);
         if (failed)
         {
            System.out.println("Input  = " + in);
            System.out.println("Output = " + out);
            System.out.println("Failed!");
            System.out.println();
         }
      }

      System.out.println("HTML Encode Tests");
      for (int i = 0; i < plain.length; i++)
      {
         String in = plain[i];
         String out = htmlEncoder.encode(in);
         failed = !out.equals(htmlEncoded[i]);
         if (failed)
         {
            System.out.println("Input  = " + in);
            System.out.println("Output = " + out);
            System.out.println("Failed!");
            System.out.println();
         }
      }
      
      System.out.println("HTML Decode Tests");
      for (int i = 0; i < htmlEncoded.length; i++)
      {
         String in = htmlEncoded[i];
         String out = htmlEncoder.decode(in);
         failed = !out.equals(plain[i]);
         if (failed)
         {
            System.out.println("Input  = " + in);
            System.out.println("Output = " + out);
            System.out.println("Failed!");
            System.out.println();
         }
      }
   }
   
   /**
    * Abstract class defining all lookup methods
    */
   protected abstract class Lookup
   {
      /**
       * The base methods throw, so a lookup supports only the operations it overrides. DEXLookup
       * does not override charFromName, so decoding a named fragment with it throws
       * UnsupportedOperationException.
       */
      protected int charFromName(String name)
      {
         throw new UnsupportedOperationException();
      }
      
      protected String nameFromChar(int code)
      {
         throw new UnsupportedOperationException();
      }
      
      protected void defineEntity(String name, char code)
      {
         throw new UnsupportedOperationException();
      }
      
      /**
       * By default, names are written as "&name;".
       */
      protected boolean useXMLEntityMarkers()
      {
         return true;
      }
      
      protected boolean includeAmpMarkers()
      {
         return true;
      }
   }
   
   /**
    * Abstract lookup class implemented with HashTables 
    */
   protected abstract class HashLookup extends Lookup
   {
      /**
       * Main ByChar lookup table
       */
      private Hashtable _byChar = new Hashtable();
      
      /**
       * Main ByName lookup table
       */
      private Hashtable _byName = new Hashtable();

      /**
       * Register an entity name with its character; the first definition of a name wins
       */
      protected void defineEntity(String name, char value)
      {
         // Only the name is checked. A second name for an already defined character therefore
         // replaces that character's entry in _byChar, so encoding uses the last name while
         // decoding accepts both.
         if (_byName.get(name) == null)
         {
            // Create the Integer object representing this value
            Integer code = (int) value;
            
            // Add the new name
            name = name.intern();
            _byName.put(name, code);
            
            // Add the new character
            _byChar.put(code, name);
         }
      }
      
      protected int charFromName(String aName)
      {
         Object result = _byName.get(aName);
         // -1 is the not-found value that decodeFragment tests for.
         int answer = -1;
         if ((result != null) && (result instanceof Integer))
         {
            answer = ((Integer)result).intValue();
         }
         return answer;
      }
      
      protected String nameFromChar(int aChar)
      {
         String answer;
         // Maximum index handled by the hashtable
         if (aChar > 65535)
         {
            answer = null;
         }
         else
         {
            // The int argument boxes to an Integer, which matches the Integer keys stored by
            // defineEntity.
            answer = (String)_byChar.get(aChar);
         }
         return answer;
      }
   }
   
   /**
    * XML entities lookup
    */
   protected final class XMLLookup extends HashLookup
   {
      protected XMLLookup()
      {
         super();
         defineEntity("lt", '<');
         defineEntity("gt", '>');
         defineEntity("quot", '"');
         defineEntity("apos", '\'');
         defineEntity("amp", '&');
      }
   }
   
   /**
    * HTML entities lookup
    */
   protected final class HTMLLookup extends HashLookup
   {
      /**
       * Resource name of the definition of all HTML entities
       */
      private static final String ENTITIES_RESOURCE = "HTMLEntities.res";

      /**
       * Constructor that will load all entity definitions and creates the
       * lookup tables
       */
      protected HTMLLookup()
      {
         super();
         
         InputStream input = null;
         
         try
         {
            // The resource name is relative, so it is resolved against the package of this class.
            input = this.getClass().getResourceAsStream(ENTITIES_RESOURCE);
            if (input == null)
            {
               throw new RuntimeException("ResourceNotFound: " + ENTITIES_RESOURCE);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "ASCII"));
            String line = reader.readLine();
            int len;
            int p;
            String name;
            while (line != null)
            {
               len = line.length();
               if ((len == 0) || (line.charAt(0) == '#'))
               {
                  // Skip blank lines and comments
                  line = reader.readLine();
                  continue;
               }

               p = line.indexOf(' ');
               // p > 1 requires a name of at least two characters, so lines with a one-character
               // name or a leading space are skipped. The value is the decimal code after the
               // first space, and anything after a second space is ignored. A value that does not
               // parse aborts the whole load.
               if (p > 1)
               {
                  name = line.substring(0, p);
                  p++;
                  if (p < line.length())
                  {
                     String value = line.substring(p);
                     int space = value.indexOf(' ');
                     if (space > 0)
                     {
                        value = value.substring(0, space);
                     }
                     defineEntity(name, (char)Integer.parseInt(value));
                  }
               }
               line = reader.readLine();
            }
            input.close();
         }
         catch (Exception e)
         {
            throw new RuntimeException("ResourceNotLoaded: " + ENTITIES_RESOURCE, e);
         }
         finally
         {
            if (input != null)
            {
               try
               {
                  input.close();
               }
               catch (Exception ignored)
               {
               }
            }
         }
      }
   }
   
   /**
    * Hook into the Apache HTMLdtd class for decoding XHTML formatted entities
    */
   protected final class ApacheHTMLLookup extends Lookup
   {
      private Method charFromNameMethod;
      private Method fromCharMethod;
      private Class HTMLdtdClass;
      
      protected ApacheHTMLLookup()
      {
         super();
         // The JDK-internal copy is tried first, then the other package name. If neither the class
         // nor its methods are found, the constructor throws, and CharacterEntity falls back to
         // HTMLLookup.
         try
         {
            // Try loading the HTMLdtd class bundled with the JDK
            HTMLdtdClass = Class.forName("com.sun.org.apache.xml.internal.serialize.HTMLdtd");
         }
         catch (Exception alsoIgnored)
         {
            try
            {
               // Try loading the HTMLdtd class from the Apache package
               HTMLdtdClass = Class.forName("org.apache.xml.internal.serialize.HTMLdtd");
            }
            catch (Exception ignored)
            {
               // Not available to use Apache HTML entities
               throw new RuntimeException("Cannot locate org.apache.xml.internal.serialize.HTMLdtd");
            }
         }
         try
         {
            // The calls below pass null as the invoke target, so these methods must be static.
            charFromNameMethod = HTMLdtdClass.getMethod("charFromName", new Class[]{String.class});
            fromCharMethod = HTMLdtdClass.getMethod("fromChar", new Class[]{Integer.TYPE});
         }
         catch (Exception e)
         {
            throw new RuntimeException("Cannot locate required methods");
         }
      }

      protected int charFromName(String name)
      {
         try
         {
            return ((Integer)charFromNameMethod.invoke(null, name)).intValue();
         }
         catch (Exception e)
         {
            // Any reflective failure is reported as -1, which decode treats as an unresolved name.
            e.printStackTrace();
            return -1;
         }
      }
      
      protected String nameFromChar(int code)
      {
         try
         {
            return (String)fromCharMethod.invoke(null, code);
         }
         catch (Exception e)
         {
            e.printStackTrace();
            return null;
         }
      }
   }

   /**
    * Lookup replacing special markup characters with '?'
    */
   protected final class DEXLookup extends Lookup
   {
      protected DEXLookup()
      {
         super();
      }

      protected boolean useXMLEntityMarkers()
      {
         return false;
      }
      
      protected String nameFromChar(int code)
      {
         String answer;
         switch (code)
         {
            case 34: //"
            case 39: //'
            case 38: //&
            case 60: //<
            case 62: //>
               // No markers are added, so each of these characters becomes a bare '?'. For
               // example, "a<b" gives "a?b".
               answer ="?";
               break;
            default:
               answer = null;
         }
         return answer;
      }
   }
   
   /**
    * Lookup for URI percent encoded characters
    */
   protected final class URILookup extends Lookup
   {
      protected URILookup()
      {
         super();
      }

      /**
       * '&' is plain text in URI decoding, and only '%' opens a fragment.
       */
      protected boolean includeAmpMarkers()
      {
         return false;
      }
      
      protected boolean useXMLEntityMarkers()
      {
         return false;
      }
      
      protected String nameFromChar(int code)
      {
         String answer;
         // Character.isLetterOrDigit is Unicode-aware, so non-ASCII letters pass through
         // unencoded. Codes of 0x100 and above do not fit the two hex digits that decode reads,
         // so they also pass through unencoded.
         if (Character.isLetterOrDigit((char)code) || (code > 0xff))
         {
            // Alphanumeric characters are not encoded
            answer = null;
         }
         else
         {
            // The hex is lower-case and padded to two digits: a tab (9) gives "%09" and a space
            // gives "%20".
            String s = Integer.toHexString(code);
            if (s.length() == 1)
            {
               answer = "%0" + s;
            }
            else
            {
               answer = "%" + s;
            }
         }
         return answer;
      }
      
      protected int charFromName(String name)
      {
         int answer = -1;
         // The name must be exactly two hex digits in either case, so "3c" and "3C" both give 60.
         if (name.length() == 2)
         {
            try
            {
               answer = Integer.parseInt(name, 16);
            }
            catch (NumberFormatException notParsable)
            {
               answer = -1;
            }
         }
         return answer;
      }
   }
}
