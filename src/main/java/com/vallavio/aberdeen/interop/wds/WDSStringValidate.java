package com.vallavio.aberdeen.interop.wds;

import com.vallavio.aberdeen.interop.InteropLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains methods that will "clean" an input set/log name so that it contains
 * only valid set/log name characters. A valid well name string will contain the 
 * same characters as its input counterpart, except for these invalid characters
 * SPACE	" '	*	,	.	:	<	=	>	?	\
 * which are replaced with underscore (_).
 * 
 */
public class WDSStringValidate
{
    /**
     * Matches valid set/log name patterns; they start with an alphabetic
     * character, optionally followed by any combination of alphabetic, numeric,
     * underscore (_) or percent sign (%).
     */
    private static Pattern VALID_SET_PATTERN = null;
    
    /**
     * Pattern to validate a well name. No invalid chars.
     */
    private static Pattern VALID_WELL_PATTERN = null;
    
    /**
     * A list of illegal well name chars, sorted in ascending order on their decimal value.
     */
    private static char[] INVALID_WELL_CHARS = {' ',   // Space (replaced by an underscore)
                                                '\"',  // double quote
                                                '\'',  // single quote
                                                '*',   // Asterisk
                                                ',',   // Comma
                                                '.',   // Period
                                                ':',   // Colon
                                                '<',   // Less than
                                                '=',   // Equals
                                                '>',   // Greater than 
                                                '?',   // Question mark
                                                '\\',  // backslash
                                                };

    /**
     * Character to use in place of an illegal character
     */
    private static char SUBSTITUTE_CHAR = '_';

    /**
     * Patterns are compiled once at class load and shared by all calls. The well pattern rejects
     * whitespace, '^', '|', double and single quotes, ':', '\', '*', ',', '<', '>', '?', '.' and '='.
     */
    static
    {
        // matches() needs the whole string to fit; for example, "A1_%" passes while "1A" and "A-B"
        // fail.
        VALID_SET_PATTERN = Pattern.compile("(^[A-Za-z][A-Za-z_0-9%]*)");

        /*
         * Can contain virtually anything except for INVALID_WELL_CHARS.
         */
        VALID_WELL_PATTERN = Pattern.compile("[^\\s^\\x7c\\x22\\x27\\x3a\\x5c\\x2a\\x2c\\x3e\\x3c\\x3f\\x2e\\x3d]+");
    }

    /**
     * Returns a cleaned up (if required) version of <code>str</code> that
     * conforms to valid set/log name rules. Valid set/log names must start
     * with an alphabetic character and may be followed by zero or more of the
     * following characters: underscore (_), percent sign (%), numbers or letters.
     * <p>
     * Well names can be anything that does not contain any of the characters
     * from the WDSStringValidate.INVALID_WELL_CHARS char array. WDSStringValidate.isValid( String, int )
     * will check for input validity.
     * 
     * @param str are the String to cleanup
     * 
     * @param type which type of <code>str</code> is it.
     * 
     * @return The cleaned up version of <code>str</code>
     *         (which is always the same as <code>str</code> if no cleanup was
     *         needed).
     * 
     * @throws NullPointerException if <code>str</code> is null
     */
    private static String validate(String str, int type) throws Exception
    {
        StringBuilder out = new StringBuilder();

        int length = str.length();

        // Same 32-character limit as isValid. An empty input becomes a single underscore.
        if (length > 32)
        {
            // Truncate input to 32 characters
            str = str.substring(0, 32);
            length = str.length();
        }
        else if (length == 0)
        {
            return "_";
        }

        // replacementCount holds underscores read but not yet written. lastCharWasIllegal adds one
        // more for a run of illegal characters. Both are flushed only before a kept character, so
        // pending underscores at the end are dropped. For example, type 2 "a_ .b" gives "a__b".
        int replacementCount = 0;

        boolean lastCharWasIllegal = false;

        // Type 2 is a well name: any character not in INVALID_WELL_CHARS is kept as it is.
        if (type == 2)
        {
            for (int i = 0; i < length; i++)
            {
                char input = str.charAt(i);

                // Underscores are held back rather than appended, so trailing ones never reach the
                // output.
                if (input == WDSStringValidate.SUBSTITUTE_CHAR)
                {
                    replacementCount++;
                }
                else
                {
                    boolean illegal = false;

                    // The invalid chars are sorted, so stop at the first one
                    // greater than the input
                    for (int j = 0; j < WDSStringValidate.INVALID_WELL_CHARS.length; j++)
                    {
                        char currentInvalidChar = WDSStringValidate.INVALID_WELL_CHARS[j];

                        if (currentInvalidChar == input)
                        {
                            illegal = true;
                            break;
                        }
                        else if (input < currentInvalidChar)
                        {
                            // Relies on INVALID_WELL_CHARS staying in ascending order. An entry
                            // out of place would stop the scan before later entries are checked.
                            break;
                        }
                    }

                    if (illegal)
                    {
                        lastCharWasIllegal = true;
                    }
                    else
                    {
                        appendReplacement(out, replacementCount, lastCharWasIllegal);
                        replacementCount = 0;
                        lastCharWasIllegal = false;
                        out.append(input);
                    }
                }
            }
        }
        else
        {
            // Other types keep letters, digits, '_' and '%'. Each run of anything else becomes one
            // underscore.
            for (int i = 0; i < length; i++)
            {
                char input = str.charAt(i);

                // Letters are always valid
                if (Character.isLetter(input))
                {
                    appendReplacement(out, replacementCount, lastCharWasIllegal);
                    replacementCount = 0;
                    lastCharWasIllegal = false;
                    out.append(input);
                }
                else if ((Character.isDigit(input)) || (input == WDSStringValidate.SUBSTITUTE_CHAR) || (input == '%'))
                {
                    // These cannot start a name, so prefix one
                    if (out.length() == 0)
                    {
                        // Type 3 gets an 'S' prefix, type 5 none, and all others 'L'. For example,
                        // type 1 "9ab" ends up as "L9AB" after validateName upper-cases it.
                        switch (type)
                        {
                        case 3:
                            out.append('S');
                            break;
                        case 5:
                            break;
                        default:
                            out.insert(0, 'L');
                            } // End of switch type
                        } // End of if length == 0

                    if (input == WDSStringValidate.SUBSTITUTE_CHAR)
                    {
                        /*
                         * Existing underscores are kept, one per input
                         * underscore
                         */
                        replacementCount++;
                    }
                    else
                    {
                        // Flush any pending underscores before the valid
                        // character
                        appendReplacement(out, replacementCount, lastCharWasIllegal);
                        replacementCount = 0;
                        lastCharWasIllegal = false;
                        out.append(input);
                    }
                }
                else
                {
                    /*
                     * Consecutive illegal characters resolve to one underscore
                     */
                    lastCharWasIllegal = true;
                }
            }

        // Done looking for illegal chars
        }

        // Nothing survived; same result as an empty input.
        if (out.length() == 0)
        {
            return "_";
        }

        // Remove trailing underscores
        if (out.charAt(out.length() - 1) == WDSStringValidate.SUBSTITUTE_CHAR)
        {            
            // Stops before index 0, so the first character is never removed.
            for (int i = (out.length() - 1); i > 0; i--)
            {
                if (out.charAt(i) == WDSStringValidate.SUBSTITUTE_CHAR)
                {                    
                    out.deleteCharAt(i);
                } 
                else break;
            }
        }

        return out.toString();
    }

    /**
     * Appends an appropriate number of replacement characters to the builder
     * based on the current value of the <code>replaceCount</code>, plus one
     * more if the last character was illegal.
     * 
     * @param param the String builder object to add to
     * @param replaceCount the count of pending underscores
     * @param lastCharWasIllegal was the last character we were processing
     *            invalid?
     */
    private static void appendReplacement(StringBuilder param, int replaceCount,
            boolean lastCharWasIllegal)
    {
    	// An illegal run adds exactly one underscore on top of the held-back ones; for example, a
    	// count of 2 plus an illegal run writes three.
    	if ( lastCharWasIllegal ) replaceCount++;

        for (int j = 0; j < replaceCount; j++)
        {
            param.append(WDSStringValidate.SUBSTITUTE_CHAR);
        }
    }

    /**
     * Names that already pass isValid come back unchanged, case included; cleaned names are
     * upper-cased. A null str throws NullPointerException from isValid, outside the try.
     */
    public static final String validateName(String str, int type)
    {
        String out = null;

        if (WDSStringValidate.isValid(str, type))
        {
            out =  str;
        }
        else
        {
            // Either the input string is a bad apple or the validation process
            // might chuck an exception
            try
            {
                out = WDSStringValidate.validate(str, type);
            }
            catch (Exception ex)
            {
                InteropLogger.getLogger(WDSStringValidate.class).error(
                  "validateName(String, int)", ex);
                
                System.out.println("Could not validate string: \"" + str + "\" during cleanup.");
                
                if ("true".equalsIgnoreCase(System.getProperty("com.vallavio.aberdeen.debug")))
                {
                    ex.printStackTrace();
                }
            }
        }

        // If validate threw, the original str is returned without upper-casing.
        return (out == null ? str : out.toUpperCase());
    }

    /**
     * Length must be 1 to 32. Type 2 uses the well pattern, every other type uses the set/log
     * pattern, and the whole string must match.
     */
    public static final boolean isValid(String str, int type)
    {
        boolean out = false;

        int length = str.length();

        if ((length == 0) || (length > 32))
        {
            return out;
        }
        else
        {
            Matcher test = null;

            if (type == 2)
            {
                test = VALID_WELL_PATTERN.matcher(str);
            }
            else
            {
                test = VALID_SET_PATTERN.matcher(str);
            }

            out = test.matches();
        }

        return out;
    }

} // End of Class WDSStringValidate
