/*
 * Reads a LAS well-log text, either from a memory-mapped file or from the system clipboard's
 * plain-text bytes, into one byte buffer and parses it in passes over that buffer. parseSections
 * records the byte range of every line starting with '~'. parseVersionSection then fixes version,
 * wrap and delimiter, and parseWellSection fills the well parameter multimap and the null value.
 * parseBlocks groups parameter, curve and data sections that share a name prefix into Block
 * objects and resolves their association names. All passes share the buffer position and the
 * reusable line builder, so each pass seeks to its section start before reading. Data rows are
 * never held: a Block's DataIterator rereads its data section on demand.
 */
package com.vallavio.aberdeen.interop.las;

import com.vallavio.aberdeen.interop.las.formats.ArrayFormat;
import com.vallavio.aberdeen.interop.las.formats.LasFormat;
import com.vallavio.aberdeen.interop.las.formats.LasFormats;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.map.MultiValueMap;

/**
 * All parsing runs inside the constructors, so a built instance already holds its final results
 * and the public getters only read fields the passes filled.
 */
public final class LasParser {

    /**
     * Initial capacity, in chars, of a freshly created line builder; longer lines simply grow it.
     */
    private static final int LINE_READ_SIZE = 256;

    /**
     * Mnemonics that strict mode requires in the well section; they are matched against
     * upper-cased mnemonics, so the file may use any case.
     */
    private static final String[] REQUIRED_WELL_PARAMETERS = {"STRT", "STOP", "STEP", "NULL",
        "COMP", "WELL", "FLD", "LOC", "SRVC", "CTRY", "DATE"
    };

    /**
     * Extra well mnemonics required in strict version 3.0 parsing when the first CTRY value equals
     * "ca", ignoring case.
     */
    private static final String[] REQUIRED_WELL_PARAMETERS_CANADA = {"PROV", "UWI", "LIC"};

    /**
     * Extra well mnemonics required in strict version 3.0 parsing when the first CTRY value equals
     * "us", ignoring case.
     */
    private static final String[] REQUIRED_WELL_PARAMETERS_US = {"STAT", "CNTY", "API"};

    /**
     * Versions are stored as the version number times ten, so ordinary integer comparisons such as
     * version < VERSION_3_0 order them correctly.
     */
    public static final int VERSION_1_2 = 12;
    public static final int VERSION_2_0 = 20;
    public static final int VERSION_3_0 = 30;

    /**
     * Column delimiters for data rows; versions below 3.0 are forced to DELIM_SPACE whatever their
     * DLM line says.
     */
    public static final char DELIM_SPACE = ' ';
    public static final char DELIM_COMMA = ',';
    public static final char DELIM_TAB = '\t';

    /**
     * Holds the default until a VERS line in the version section sets it; parseVersionSection
     * throws if no VERS line is found.
     */
    private int version = VERSION_2_0;
    /**
     * When true, many irregularities (missing required items, duplicates, unknown names or
     * associations) throw IOException instead of being tolerated.
     */
    private boolean strict;
    private char delimiter = DELIM_SPACE;
    /**
     * Set from the WRAP line (true only for "yes") and forced false for version 3.0.
     */
    private boolean wrap;
    /**
     * Raw trimmed text of the well section's NULL value, for example "-999.25"; data fields are
     * compared to it by exact string equality, and it stays null when NULL has no value.
     */
    private String nullValue;
    /**
     * Non-comment lines of an ~Other section joined with newlines, or null when there is none.
     */
    private String comments;
    /**
     * Whole input; every parse pass and every DataIterator moves its position, so each reader
     * seeks before it reads.
     */
    private ByteBuffer buffer;
    /**
     * Builder reused by getNextLine for every line; its contents are overwritten on the next read,
     * so callers turn the parts they need into Strings first.
     */
    private StringBuilder line;
    /**
     * Keyed by the lower-cased section name in file order; a repeated name replaces the earlier
     * Section but keeps the key's first position.
     */
    private LinkedHashMap<String, Section> sections;
    /**
     * Keyed by block name such as "ascii" or "log", in the order each block's first section
     * appears.
     */
    private LinkedHashMap<String, Block> blocks;
    /**
     * Keyed by upper-cased mnemonic; a MultiValueMap so a repeated mnemonic keeps every Parameter
     * rather than replacing the first.
     */
    private MultiValueMap wellParameters;

    /**
     * Returns the first offered flavor that is text/plain with a ByteBuffer representation, or
     * null when none is offered; the clipboard constructor's catch handles the resulting failure.
     */
    private static DataFlavor getBestDataFlavor(DataFlavor[] dfs) {
        for (int i = 0; i < dfs.length; i++) {
            DataFlavor df = dfs[i];
            if (df.getPrimaryType().equals("text")
                    && df.getSubType().equals("plain")
                    && df.isRepresentationClassByteBuffer()) {
                return df;
            }
        }
        return null;
    }

    /**
     * Takes the current system clipboard contents as a ByteBuffer and parses it like a file, so
     * the clipboard must offer text/plain as a ByteBuffer.
     */
    public LasParser() throws IOException {
        try {
            Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            buffer = (ByteBuffer) t.getTransferData(getBestDataFlavor(t.getTransferDataFlavors()));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Unable to access clipboard");
        }
        parseSections();
    }

    /**
     * Maps the whole file read-only, so the buffer covers exactly the file's bytes from position 0
     * to its size, then runs every parse pass.
     */
    public LasParser(String path) throws IOException {
        FileChannel fc = new FileInputStream(path).getChannel();
        buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
        parseSections();
    }

    /**
     * One scan over all lines builds the section table: a line starting with '~' opens a section
     * whose content begins at the next line and ends where the next '~' line begins, or at the end
     * of the buffer. The name is the lower-cased text after '~' up to '|' and then up to its first
     * space; text after '|' becomes the section's association. For example "~Log_Parameter |
     * Log_Definition" yields name "log_parameter" with association "log_definition", and "~Curve
     * Information" yields "curve".
     */
    private void parseSections() throws IOException {
        buffer.rewind();
        sections = new LinkedHashMap<String, Section>();
        Section section = null;
        do {
            // Start of the line about to be read; if that line is a header it becomes the previous
            // section's end position.
            int pos = buffer.position();
            line = getNextLine(line);
            if (line != null) {
                // getNextLine drops leading blanks, so an indented header such as "  ~A" is still
                // recognised.
                if (line.length() > 0 && line.charAt(0) == '~') {
                    String name;
                    String associations = null;
                    int i = line.indexOf("|");
                    if (i == -1) {
                        // A header with nothing after '~', or with '|' right after it, gives an
                        // empty range and getLowerTrimmedString throws IndexOutOfBoundsException.
                        name = getLowerTrimmedString(line, 1, -1);
                    } else {
                        name = getLowerTrimmedString(line, 1, i);
                        // Trailing blanks are already trimmed, so "~A | " ends at the pipe and
                        // leaves associations null.
                        if (i + 1 < line.length()) {
                            associations = getLowerTrimmedString(line, i + 1, -1);
                        }
                    }
                    // Keeps only the first word of the name, so "curve information" becomes
                    // "curve".
                    i = name.indexOf(' ');
                    if (i != -1) {
                        // Reusing the line builder here does no harm because the loop only tests
                        // it for null after this point.
                        line.setLength(0);
                        line.append(name, 0, i);
                        name = getTrimmedString(line, 0, -1);
                    }
                    // The previous section ends where this header line starts, so section ranges
                    // never overlap and never include a header.
                    if (section != null) {
                        section.endPosition = pos;
                    }
                    // The buffer now sits just past the header's newline, which is the first byte
                    // of the section's content.
                    section = new Section(buffer.position(), name, associations);
                    // A repeated section name replaces the earlier entry, so only the last section
                    // with that name is parsed later.
                    sections.put(name, section);
                }
            } else if (section != null) {
                section.endPosition = pos;
            }
        } while (line != null);
        // The order matters: the version pass sets the version and delimiter that the well pass
        // (the 1.2 value swap) and curve parsing read, and the well pass sets nullValue, which
        // DataIterator uses.
        parseVersionSection();
        parseWellSection();
        parseBlocks();
    }

    /**
     * Reads lines of the form MNEM.DATA:DESCRIPTION from the "version" or "v" section, taking the
     * text between the first '.' and the first ':' as the value. For example "VERS.   2.0 : CWLS
     * LOG ASCII STANDARD" gives mnemonic "vers" and data "2.0", so version becomes VERSION_2_0. An
     * empty value written with no spaces, as in "DLM.:", throws IndexOutOfBoundsException from
     * getLowerTrimmedString, while "DLM. :" yields an empty string and selects space.
     */
    private void parseVersionSection() throws IOException {
        Section versionSection = sections.get("version");
        if (versionSection == null) {
            versionSection = sections.get("v");
        }
        if (versionSection == null) {
            throw new IOException("Unable to find section: ~Version");
        }
        boolean foundVersion = false;
        boolean foundWrap = false;
        boolean foundDelim = false;
        buffer.position(versionSection.startPosition);
        while (buffer.position() < versionSection.endPosition) {
            line = getNextLine(line);
            // Blank lines and lines starting with '#' are comments and are skipped.
            if (line.length() > 0 && line.charAt(0) != '#') {
                int iDot = line.indexOf(".");
                int iColon = line.indexOf(":");
                // Lines without a '.' before the first ':' carry no mnemonic and are ignored.
                if (iDot != -1 && iColon != -1 && iDot < iColon) {
                    String mnemonic = getLowerTrimmedString(line, 0, iDot);
                    String data = getLowerTrimmedString(line, iDot + 1, iColon);
                    if (mnemonic.equals("vers")) {
                        // Only these exact spellings are accepted, after lower-casing; any other
                        // VERS value, such as "2.1", throws even in lenient mode.
                        if (data.equals("1.2") || data.equals("1.20")) {
                            version = VERSION_1_2;
                        } else if (data.equals("2") || data.equals("2.0") || data.equals("2.00")) {
                            version = VERSION_2_0;
                        } else if (data.equals("3") || data.equals("3.0") || data.equals("3.00")) {
                            version = VERSION_3_0;
                        } else {
                            throw new IOException("Invalid version: " + data);
                        }
                        foundVersion = true;
                    } else if (mnemonic.equals("wrap")) {
                        // The value is lower-cased, so "YES" also turns wrapping on; anything
                        // else, such as "NO", turns it off.
                        wrap = data.equals("yes");
                        foundWrap = true;
                    } else if (mnemonic.equals("dlm")) {
                        // An empty DLM value means space, the same as "space".
                        if (data.length() == 0 || data.equals("space")) {
                            delimiter = DELIM_SPACE;
                        } else if (data.equals("comma")) {
                            delimiter = DELIM_COMMA;
                        } else if (data.equals("tab")) {
                            delimiter = DELIM_TAB;
                        } else {
                        	// In lenient mode an unknown delimiter keeps the current one: the
                        	// space default, or the value from an earlier DLM line.
                        	if (strict) {
                                throw new IOException("Invalid delimiter: " + data);
                        	}
                        }
                        foundDelim = true;
                    }
                }
            }
        }
        if (!foundVersion) {
            throw new IOException("Version block contains no version");
        }
        if (strict && !foundWrap) {
            throw new IOException("Version block contains no wrap");
        }
        // Versions below 3.0 always use space whatever DLM said, and version 3.0 never wraps, so
        // after this pass wrap can only be true below 3.0.
        if (version < VERSION_3_0) {
            delimiter = DELIM_SPACE;
        } else {
            wrap = false;
            if (!foundDelim && strict) {
                throw new IOException("Version block contains no delimiter");
            }
        }
    }

    /**
     * Parses the "well" or "w" section. Each line reads MNEM.UNIT VALUE : DESCRIPTION {FORMAT},
     * where the unit is present only when a non-blank character directly follows the dot. For
     * example "STRT.M   1670.0 : START DEPTH" gives mnemonic STRT, unit "M", value "1670.0" parsed
     * with FLOAT_FORMAT, and description "START DEPTH". Parsed Parameters go into wellParameters
     * and the NULL value goes into nullValue.
     */
    private void parseWellSection() throws IOException {
        wellParameters = MultiValueMap.decorate(new LinkedHashMap<String, Parameter>());
        Section section = sections.get("well");
        if (section == null) {
            section = sections.get("w");
        }
        if (section == null) {
            throw new IOException("Unable to find section: ~Well");
        }
        buffer.position(section.startPosition);
        while (buffer.position() < section.endPosition) {
            line = getNextLine(line);
            if (line.length() > 0 && line.charAt(0) != '#') {
                int iDot = line.indexOf(".");
                int iColon = line.indexOf(":");
                if (iDot != -1 && iColon != -1 && iDot < iColon) {
                    String mnemonic = getUpperTrimmedString(line, 0, iDot);
                    String format = null;
                    String dataValue = null;
                    LasFormat dataFormat = null;
                    // iDot + 1 is at most iColon, so this charAt stays inside the line; a blank
                    // right after the dot means there is no unit and the whole span up to the
                    // colon is the value.
                    if (line.charAt(iDot + 1) == ' ' || line.charAt(iDot + 1) == '\t') {
                        dataValue = getTrimmedString(line, iDot + 1, iColon);
                        if (dataValue.length() == 0) {
                            dataValue = null;
                        }
                    } else {
                        // With a unit, it runs from the dot to the first blank before the colon,
                        // and whatever follows up to the colon is the value; "DEPT.FT:" gives unit
                        // "FT" and no value.
                        int iSpace = iDot + 1;
                        for (; iSpace < iColon; iSpace++) {
                            char c = line.charAt(iSpace);
                            if (c == ' ' || c == '\t') {
                                break;
                            }
                        }
                        format = getTrimmedString(line, iDot + 1, iSpace);
                        if (iSpace < iColon) {
                            dataValue = getTrimmedString(line, iSpace, iColon);
                            if (dataValue.length() == 0) {
                                dataValue = null;
                            }
                        }
                    }
                    String description;
                    // Only a '{' after the colon counts as a format spec; the text from the last
                    // '{' to the end of the line goes to LasFormats.getFormat, and the description
                    // stops before it.
                    int iBracket = line.lastIndexOf("{");
                    if (iBracket > iColon) {
                        description = getTrimmedString(line, iColon + 1, iBracket);
                        dataFormat = LasFormats.getFormat(getTrimmedString(line, iBracket, -1));
                    } else {
                        description = getTrimmedString(line, iColon + 1, -1);
                    }

                    // there are special handling rules for a few parameters
                    if (mnemonic.equals("STRT") || mnemonic.equals("STOP")
                            || mnemonic.equals("STEP") || mnemonic.equals("NULL")) {
                        if (dataFormat == null) {
                            dataFormat = LasFormats.FLOAT_FORMAT;
                        }
                        if (mnemonic.equals("NULL")) {
                            // The trimmed text is kept as written, not the parsed number, because
                            // data fields are compared against it as text.
                            nullValue = dataValue;
                        }
                    } else if (version == VERSION_1_2) {
                        // Version 1.2 well lines put the value after the colon, so the two fields
                        // are swapped: "COMP.   COMPANY : XYZ" gives value "XYZ" and description
                        // "COMPANY".
                        String temp = description;
                        description = dataValue;
                        dataValue = temp;
                    } else if (version == VERSION_3_0 && dataFormat == null) {
                        if (mnemonic.equals("LATI") || mnemonic.equals("LONG")) {
                            if (dataValue != null && dataValue.indexOf('\u00b0') != -1) {
                                dataFormat = LasFormats.DMS_FORMAT;
                            } else {
                                dataFormat = LasFormats.FLOAT_FORMAT;
                            }
                        } else if (mnemonic.equals("X") || mnemonic.equals("Y")) {
                            dataFormat = LasFormats.FLOAT_FORMAT;
                        }
                    }

                    // A unit with no brace spec implies a number: an uppercase 'E' in the value,
                    // as in "1.5E3", selects exponent format, otherwise float; a lowercase 'e'
                    // still selects float.
                    if (format != null && dataFormat == null) {
                        if (dataValue != null && dataValue.indexOf('E') != -1) {
                            dataFormat = LasFormats.EXPONENT_FORMAT;
                        } else {
                            dataFormat = LasFormats.FLOAT_FORMAT;
                        }
                    }
                    // Lines with neither a unit nor a brace spec, and no special mnemonic, keep
                    // their value as a string.
                    if (dataFormat == null) {
                        dataFormat = LasFormats.STRING_FORMAT;
                    }
                    // In lenient mode a repeated mnemonic is added alongside the earlier one, so
                    // getWellParameters can return several entries.
                    if (wellParameters.containsKey(mnemonic)) {
                        if (strict) {
                            throw new IOException("Duplicate parameter: " + mnemonic);
                        }
                    }
                    Parameter well = new Parameter(mnemonic, dataFormat);
                    if (dataValue != null) {
                        // A value that fails to parse leaves value null, but the unit and
                        // description are still stored.
                        try {
                            well.value = dataFormat.parseObject(dataValue);
                        } catch (ParseException e) {
                            well.value = null;
                        }
                    }
                    well.unit = format;
                    well.description = description;
                    wellParameters.put(mnemonic, well);
                }
            }
        }

        // Required mnemonics are checked only after the whole section is read, so their order in
        // the file does not matter.
        if (strict) {
            for (int i = 0; i < REQUIRED_WELL_PARAMETERS.length; i++) {
                if (!wellParameters.containsKey(REQUIRED_WELL_PARAMETERS[i])) {
                    throw new IOException("Missing required Well Parameter: " + REQUIRED_WELL_PARAMETERS[i]);
                }
            }
            if (version == VERSION_3_0) {
                // v3.0 check for some additional required parameters based on country
                Parameter ctry = null;
                // Only the first CTRY entry is used; its value is cast to String and compared
                // ignoring case.
                Collection<ParameterObject> params = (Collection<ParameterObject>) wellParameters.get("CTRY");
                if (params != null) {
                    Iterator<ParameterObject> iter = params.iterator();
                    if (iter.hasNext()) {
                        ctry = (Parameter) iter.next();
                    }
                }
                if (ctry.value != null) {
                    String[] arr = null;
                    if ("ca".equalsIgnoreCase((String) ctry.value)) {
                        arr = REQUIRED_WELL_PARAMETERS_CANADA;
                    } else if ("us".equalsIgnoreCase((String) ctry.value)) {
                        arr = REQUIRED_WELL_PARAMETERS_US;
                    }
                    if (arr != null) {
                        for (int i = 0; i < arr.length; i++) {
                            if (!wellParameters.containsKey(arr[i])) {
                                throw new IOException("Missing required Well Parameter: " + arr[i]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Assigns each section a role and a block by its name: a name ending in "_parameter" or equal
     * to "parameter"/"p" is a parameter section, "_definition"/"curve"/"c" a curve section, and
     * "_data"/"ascii"/"a" a data section. The block name is the section name with the suffix
     * removed, or "ascii" for the short forms, so "log_parameter", "log_definition" and "log_data"
     * all join block "log". A second pass then replaces association names with the objects they
     * name, and a trial read of each data section assigns formats that were still unknown.
     */
    private void parseBlocks() throws IOException {
        blocks = new LinkedHashMap<String, Block>();
        for (Section section : sections.values()) {
            String name = section.name;
            // 3.0 arrays
            int i1 = name.indexOf('[');
            int i2 = name.indexOf(']');
            // In strict mode a bracketed name such as "log_data[2]" must end with ']' and hold an
            // integer; the bracket part is dropped only for matching the role.
            if (i1 != -1 && i2 != -1) {
                if (strict) {
                    if (i1 > i2 || i2 != name.length() - 1) {
                        throw new IOException("Invalid section name: " + name);
                    }
                    try {
                        Integer.valueOf(name.substring(i1 + 1, i2));
                    } catch (Exception e) {
                        throw new IOException("Invalid section array index: " + name);
                    }
                }
                name = name.substring(0, i1);
            }
            String assocParamName;
            char assocParamType;
            if (name.endsWith("_parameter")) {
                // The block name comes from the full section name, so a bracket index stays part
                // of it: "log_parameter[1]" joins block "log[1]".
                assocParamName = section.name.replace("_parameter", "");
                assocParamType = 'p';
            } else if (name.equals("parameter") || name.equals("p")) {
                assocParamName = "ascii";
                assocParamType = 'p';
            } else if (name.endsWith("_definition")) {
                assocParamName = section.name.replace("_definition", "");
                assocParamType = 'c';
            } else if (name.equals("curve") || name.equals("c")) {
                assocParamName = "ascii";
                assocParamType = 'c';
            } else if (name.endsWith("_data")) {
                assocParamName = section.name.replace("_data", "");
                assocParamType = 'd';
            } else if (name.equals("ascii") || name.equals("a")) {
                assocParamName = "ascii";
                assocParamType = 'd';
            } else if (name.equals("other") || name.equals("o")) {
                // A version 3.0 file with ~Other is rejected only in strict mode; otherwise its
                // lines become comments, and a later ~Other section replaces an earlier one's
                // text.
                if (strict) {
                    if (version == VERSION_3_0) {
                        throw new IOException("~OTHER section no longer permitted");
                    }
                }
                parseCommentsSection(section);
                continue;
            } else {
                // The version and well sections were parsed already; any other name is skipped, or
                // rejected in strict mode.
                if (strict) {
                    if (!name.equals("version") && !name.equals("v")
                            && !name.equals("well") && !name.equals("w")) {
                        throw new IOException("Invalid section name: " + section.name);
                    }
                }
                continue;
            }
            // A block is created by whichever of its sections comes first in the file.
            Block block = blocks.get(assocParamName);
            if (block == null) {
                block = new Block(assocParamName);
                blocks.put(assocParamName, block);
            }
            switch (assocParamType) {
                case 'p':
                    // In lenient mode a second parameter section for the same block replaces the
                    // map, while objectLookup keeps the names from both sections.
                    block.parameterSection = section;
                    if (strict && block.parameters != null) {
                        throw new IOException("Parameters already exist for block: " + assocParamName);
                    }
                    block.parameters = MultiValueMap.decorate(new LinkedHashMap<String, ParameterObject>());
                    parseParameterSection(section, block.parameters, block.objectLookup);
                    break;
                case 'c':
                    block.curveSection = section;
                    if (strict && block.curves != null) {
                        throw new IOException("Curves already exist for block: " + assocParamName);
                    }
                    block.curves = MultiValueMap.decorate(new LinkedHashMap<String, CurveObject>());
                    parseCurveSection(section, block.curves, block.objectLookup);
                    break;
                // Data sections are only recorded here; their rows are read later through
                // DataIterator.
                case 'd':
                    block.dataSection = section;
                    break;
                // assocParamType is only ever 'p', 'c' or 'd' at this point, so this case is not
                // reached.
                default:
                    throw new IOException("Invalid block type: " + assocParamType);
            }
        }
        // resolve associations
        for (Block block : blocks.values()) {
            if (block.hasParameters()) {
                Iterator<ParameterObject> iter = block.getParameterIterator();
                while (iter.hasNext()) {
                    ParameterObject po = iter.next();
                    Object assoc = po.getAssociations();
                    if (assoc != null) {
                        if (assoc instanceof String) {
                            AssociationObject ao = block.objectLookup.get((String) assoc);
                            if (strict && ao == null) {
                                throw new IOException("Unknown association: " + (String) assoc);
                            }
                            po.setAssociations(ao);
                        } else if (assoc instanceof Vector) {
                            Vector assocs = (Vector) assoc;
                            for (int i = 0, size = assocs.size(); i < size; i++) {
                                String astr = (String) assocs.get(i);
                                AssociationObject ao = block.objectLookup.get(astr);
                                if (strict && ao == null) {
                                    throw new IOException("Unknown association: " + astr);
                                }
                                assocs.setElementAt(ao, i);
                            }
                        }
                    }
                }
            }
            if (block.hasCurves()) {
                Iterator<CurveObject> iter = block.getCurveIterator();
                while (iter.hasNext()) {
                    CurveObject curve = iter.next();
                    Object assoc = curve.getAssociations();
                    if (assoc != null) {
                        if (assoc instanceof String) {
                            AssociationObject ao = block.objectLookup.get((String) assoc);
                            if (strict && ao == null) {
                                throw new IOException("Unknown association: " + (String) assoc);
                            }
                            curve.setAssociations(ao);
                        } else if (assoc instanceof Vector) {
                            Vector assocs = (Vector) assoc;
                            for (int i = 0, size = assocs.size(); i < size; i++) {
                                String astr = (String) assocs.get(i);
                                AssociationObject ao = block.objectLookup.get(astr);
                                if (strict && ao == null) {
                                    throw new IOException("Unknown association: " + astr);
                                }
                                assocs.setElementAt(ao, i);
                            }
                        }
                    }
                }
            }
            // The first row is read once and discarded: this fills in a float or string format for
            // every curve whose format was still null, so callers see curve formats before they
            // iterate, and any read error is ignored.
            if (block.hasData()) {
                try {
                    // validate
                	block.getDataIterator().nextRow();
                } catch (Exception e) {
                	// ignore
                }
            }
        }
    }

    /**
     * Parses a parameter section with the same line grammar as the well section, plus an optional
     * comma-separated association list after the last '|'. It differs from the well pass in three
     * ways: a unit without a brace spec gives string format unless the value contains 'E', there
     * is no version 1.2 swap, and bracketed mnemonics are grouped into a ParameterArray. Every
     * entry is also registered in assocMap under its upper-case name so associations can find it.
     */
    private void parseParameterSection(Section section, MultiValueMap paramMap,
            HashMap<String, AssociationObject> assocMap) throws IOException {
        buffer.position(section.startPosition);
        while (buffer.position() < section.endPosition) {
            line = getNextLine(line);
            if (line.length() > 0 && line.charAt(0) != '#') {
                int iDot = line.indexOf(".");
                int iColon = line.indexOf(":");
                if (iDot != -1 && iColon != -1 && iDot < iColon) {
                    String mnemonic = getUpperTrimmedString(line, 0, iDot);
                    String format = null;
                    String dataValue = null;
                    LasFormat dataFormat = null;
                    if (line.charAt(iDot + 1) == ' ' || line.charAt(iDot + 1) == '\t') {
                        dataValue = getTrimmedString(line, iDot + 1, iColon);
                        if (dataValue.length() == 0) {
                            dataValue = null;
                        }
                    } else {
                        int iSpace = iDot + 1;
                        for (; iSpace < iColon; iSpace++) {
                            char c = line.charAt(iSpace);
                            if (c == ' ' || c == '\t') {
                                break;
                            }
                        }
                        format = getTrimmedString(line, iDot + 1, iSpace);
                        if (iSpace < iColon) {
                            dataValue = getTrimmedString(line, iSpace, iColon);
                            if (dataValue.length() == 0) {
                                dataValue = null;
                            }
                        }
                    }
                    String description;
                    int iBracket = line.lastIndexOf("{");
                    int iPipe = line.lastIndexOf("|");
                    if (iBracket > iColon) {
                        description = getTrimmedString(line, iColon + 1, iBracket);
                        // The format spec runs from the last '{' up to the last '|', or to the end
                        // of the line when there is no pipe, since -1 means end of line to
                        // getTrimmedString.
                        dataFormat = LasFormats.getFormat(getTrimmedString(line, iBracket, iPipe));
                    } else {
                        description = getTrimmedString(line, iColon + 1, iPipe);
                    }
                    Object associations = null;
                    if (iPipe != -1) {
                        // Splits the text after the pipe at commas, reusing iDot as the comma
                        // index, and upper-cases each trimmed item; "| c1, c2" gives a Vector
                        // ["C1", "C2"], while "| c1" stays the single String "C1". A pipe at the
                        // end of the line yields no associations, and an empty item between two
                        // commas throws IndexOutOfBoundsException.
                        for (int istart = iPipe + 1, llen = line.length(); istart < llen; istart = iDot + 1) { //-V7034, -V7050
                        	iDot = line.indexOf(",", istart);
                            String value = getUpperTrimmedString(line, istart, iDot);
                            if (associations == null) {
                                associations = value;
                            } else if (associations instanceof Vector) {
                                ((Vector) associations).add(value);
                            } else {
                                Vector v = new Vector();
                                v.add(associations);
                                v.add(value);
                                associations = v;
                            }
                            if (iDot == -1) {
                                break;
                            }
                        }
                    }
                    // Unlike the well and curve sections, a unit alone does not make the value
                    // numeric here; only an uppercase 'E' selects exponent format.
                    if (format != null && dataFormat == null) {
                        if (dataValue != null && dataValue.indexOf('E') != -1) {
                            dataFormat = LasFormats.EXPONENT_FORMAT;
                        } else {
                            dataFormat = LasFormats.STRING_FORMAT;
                        }
                    }
                    if (dataFormat == null) {
                        dataFormat = LasFormats.STRING_FORMAT;
                    }
                    // In both modes a repeated mnemonic is added alongside the earlier one rather
                    // than rejected.
                    if (strict) {
                        if (paramMap.containsKey(mnemonic)) {
                            // FIXME : warning on duplicate parameters
                        }
                    }
                    Parameter param = new Parameter(mnemonic, dataFormat);
                    if (dataValue != null) {
                        try {
                            param.value = dataFormat.parseObject(dataValue);
                        } catch (ParseException e) {
                            param.value = null;
                        }
                    }
                    param.unit = format;
                    param.description = description;
                    param.associations = associations;
                    // Mnemonics such as "RUN[1]" and "RUN[2]" are collected into one
                    // ParameterArray named "RUN", stored under the base name in both maps. Each
                    // element is also registered in assocMap under its full bracketed name, so an
                    // association can target either the whole array or one element.
                    iBracket = mnemonic.indexOf('[');
                    int iBracketEnd = iBracket != -1 ? mnemonic.indexOf(']', iBracket) : -1;
                    if (iBracket != -1 && iBracketEnd != -1) {
                        String name = mnemonic.substring(0, iBracket);
                        ParameterArray array = null;
                        // Only an existing ParameterArray under the base name is reused; a plain
                        // parameter with the same name does not count, so both can coexist in the
                        // multimap.
                        Collection<ParameterObject> name_list = (Collection<ParameterObject>) paramMap.get(name);
                        if (name_list != null) {
	                        for (ParameterObject param1 : name_list) {
	                        	if (param1 instanceof ParameterArray) {
	                            	array = (ParameterArray) param1;
	                            	break;
	                            }
	                        }
                        }
                        if (array == null) {
                            array = new ParameterArray(name, dataFormat);
                            array.parameters = new Vector<Parameter>();
                            paramMap.put(name, array);
                            assocMap.put(name, array);
                        }
                        array.parameters.add(param);
                        if (array.parameters.size() == 1) {
                            array.unit = format;
                            array.description = description;
                        } else {
                            // Unit, description and format stay set only while every element
                            // agrees; for units M, M, FT the unit becomes null at the third
                            // element and stays null, since later checks skip a null value.
                            if (array.unit != null && !array.unit.equals(format)) {
                                array.unit = null;
                            }
                            if (array.description != null && !array.description.equals(description)) {
                                array.description = null;
                            }
                            // Formats are compared by reference, so two separately built but equal
                            // formats count as different.
                            if (array.format != null && array.format != dataFormat) {
                                array.format = null;
                            }
                        }
                        if (!param.getName().equals(name)) { // -V7063
                            assocMap.put(param.getName(), param);
                        }
                    } else {
                        paramMap.put(mnemonic, param);
                        assocMap.put(mnemonic, param);
                    }
                }
            }
        }
    }

    /**
     * Keeps every non-blank, non-'#' line of the section joined with newlines; a section with no
     * such lines leaves comments null.
     */
    private void parseCommentsSection(Section section) throws IOException {
        comments = null;
        StringBuffer sb = new StringBuffer();
        buffer.position(section.startPosition);
        while (buffer.position() < section.endPosition) {
            line = getNextLine(line);
            if (line.length() > 0 && line.charAt(0) != '#') {
                if (sb.length() > 0) {
                    sb.append("\n"); //-V8025
                }
                sb.append(line);
            }
        }
        if (sb.length() > 0) {
            comments = sb.toString();
        }
    }

    /**
     * Parses a curve section with the same line grammar and association syntax as parameter
     * sections. Each curve line, including each array element, gets the next index from 0 in file
     * order, and that index is its column in data rows. A unit without a brace spec gives float
     * format, or exponent format when the value has an uppercase 'E'; with no unit and no brace
     * spec the format stays null until the first data row decides it. The text between unit and
     * colon is kept as the curve's log codes rather than parsed.
     */
    private void parseCurveSection(Section section, MultiValueMap paramMap,
            HashMap<String, AssociationObject> assocMap) throws IOException {
        paramMap.clear();
        int curveIndex = 0;
        buffer.position(section.startPosition);
        while (buffer.position() < section.endPosition) {
            line = getNextLine(line);
            if (line.length() > 0 && line.charAt(0) != '#') {
                int iDot = line.indexOf(".");
                int iColon = line.indexOf(":");
                if (iDot != -1 && iColon != -1 && iDot < iColon) {
                    String mnemonic = getUpperTrimmedString(line, 0, iDot);
                    String format = null;
                    String dataValue = null;
                    LasFormat dataFormat = null;
                    if (line.charAt(iDot + 1) == ' ' || line.charAt(iDot + 1) == '\t') {
                        dataValue = getTrimmedString(line, iDot + 1, iColon);
                        if (dataValue.length() == 0) {
                            dataValue = null;
                        }
                    } else {
                        int iSpace = iDot + 1;
                        for (; iSpace < iColon; iSpace++) {
                            char c = line.charAt(iSpace);
                            if (c == ' ' || c == '\t') {
                                break;
                            }
                        }
                        format = getTrimmedString(line, iDot + 1, iSpace);
                        if (iSpace < iColon) {
                            dataValue = getTrimmedString(line, iSpace, iColon);
                            if (dataValue.length() == 0) {
                                dataValue = null;
                            }
                        }
                    }
                    String description;
                    int iBracket = line.lastIndexOf("{");
                    int iPipe = line.lastIndexOf("|");
                    if (iBracket > iColon) {
                        description = getTrimmedString(line, iColon + 1, iBracket);
                        dataFormat = LasFormats.getFormat(getTrimmedString(line, iBracket, iPipe));
                    } else {
                        description = getTrimmedString(line, iColon + 1, iPipe);
                    }
                    Object associations = null;
                    if (iPipe != -1) {
                        for (int istart = iPipe + 1, llen = line.length(); istart < llen; istart = iDot + 1) { //-V7034, -V7050
                        	iDot = line.indexOf(",", istart);
                            String value = getUpperTrimmedString(line, istart, iDot);
                            if (associations == null) {
                                associations = value;
                            } else if (associations instanceof Vector) {
                                ((Vector) associations).add(value);
                            } else {
                                Vector v = new Vector();
                                v.add(associations);
                                v.add(value);
                                associations = v;
                            }
                            if (iDot == -1) {
                                break;
                            }
                        }
                    }
                    if (format != null && dataFormat == null) {
                        if (dataValue != null && dataValue.indexOf('E') != -1) {
                            dataFormat = LasFormats.EXPONENT_FORMAT;
                        } else {
                            dataFormat = LasFormats.FLOAT_FORMAT;
                        }
                    }
                    Curve curve = new Curve(mnemonic, dataFormat);
                    curve.logCodes = dataValue;
                    curve.unit = format;
                    curve.description = description;
                    // Indices count lines in file order, so for DEPT, GR, SPEC[1], SPEC[2] the
                    // indices are 0, 1, 2 and 3.
                    curve.index = curveIndex++;
                    curve.associations = associations;
                    iBracket = mnemonic.indexOf('[');
                    int iBracketEnd = iBracket != -1 ? mnemonic.indexOf(']', iBracket) : -1;
                    // Bracketed curves such as "SPEC[1]" are grouped into a CurveArray named
                    // "SPEC" stored under the base name; elements are also registered under their
                    // full names for association lookup.
                    if (iBracket != -1 && iBracketEnd != -1) {
                        String name = mnemonic.substring(0, iBracket);
                        CurveArray array = null;
                        Collection<CurveObject> name_list = (Collection<CurveObject>) paramMap.get(name);
                        if (name_list != null) {
	                        for (CurveObject curve1 : name_list) {
	                        	if (curve1 instanceof CurveArray) {
	                            	array = (CurveArray) curve1;
	                            	break;
	                            }
	                        }
                        }
                        // When the element format is an ArrayFormat, the array as a whole uses the
                        // format that ArrayFormat wraps.
                        LasFormat format0 = dataFormat;
                        if (format0 instanceof ArrayFormat) {
                        	format0 = (LasFormat) ((ArrayFormat) format0).getWrapFormat();
                        }
                        if (array == null) {
                            array = new CurveArray(name, format0);
                            // The array takes the first element's index; data lookup adds the
                            // element position to it, so element k is read from column index + k.
                            array.index = curve.index;
                            array.curves = new Vector<Curve>();
                            paramMap.put(name, array);
                            assocMap.put(name, array);
                        }
                        array.curves.add(curve);
                        if (array.curves.size() == 1) {
                            array.unit = format;
                            array.description = description;
                        } else {
                            if (array.unit != null && !array.unit.equals(format)) {
                                array.unit = null;
                            }
                            if (array.description != null && !array.description.equals(description)) {
                                array.description = null;
                            }
                            if (array.format != null && array.format != format0) {
                                array.format = null;
                            }
                        }
                        if (!curve.getName().equals(name)) { // -V7063
                            assocMap.put(curve.getName(), curve);
                        }
                    } else {
                        paramMap.put(mnemonic, curve);
                        assocMap.put(mnemonic, curve);
                    }
                }
            }
        }
        if (version < VERSION_3_0) {
            // Version <3.0 curve sections have explicit indices
            if (strict) {
                int arraySize = paramMap.size();
                Vector<Curve> vector = new Vector<>(arraySize);
                for (Curve p : (Collection<Curve>) paramMap.values()) {
                    if (p.index < 0 || p.index >= arraySize) {
                        throw new IOException("Curve \"" + p.name
                                + "\" has invalid index" + p.index);
                    }
                    Curve p2 = vector.get(p.index);
                    if (p2 != null) {
                        throw new IOException("Curve \"" + p.name + "\" and \""
                                + p2.name + "\" have duplicate index: " + p.index);
                    }
                    vector.set(p.index, p);
                }
            }
        }
    }

    /**
     * Prints every value of the given map with its dump method, one per line; a null map prints
     * nothing, and values must implement AssociationObject or the cast throws.
     */
    protected void dumpAssociationObjects(Map blockmap, PrintStream ps) {
        if (blockmap != null) {
            Iterator iter = blockmap.values().iterator();
            while (iter.hasNext()) {
                AssociationObject ao = (AssociationObject) iter.next();
                ao.dump(ps);
                ps.println();
            }
        }
    }

    /**
     * Reads one line from the buffer's current position, reusing sb when given. Each byte becomes
     * the char with the same code in 0..255, '\r' is dropped and '\n' ends the line, leading
     * blanks are never stored and trailing blanks are cut off. It returns null only when no bytes
     * remain at the call; a blank line returns an empty builder. For example, the bytes "  AB
     * \t\r\n" give "AB".
     */
    private StringBuilder getNextLine(StringBuilder sb) throws IOException {
        if (sb != null) {
            sb.setLength(0);
        }
        if (buffer.remaining() == 0) {
            return null;
        }
        int wsc = -1;
        while (buffer.remaining() > 0) {
            int i = (int) buffer.get();
            // Bytes are signed, so adding 256 maps -128..-1 to 128..255; byte 0xB0 (-80) becomes
            // char 176, the degree sign.
            if (i < 0) {
                i = 256 + i;
            }
            char c = (char) i;
            // A builder is created only when the caller passed none; remaining() was checked
            // above, so a non-null builder is always returned from here.
            if (sb == null) {
                sb = new StringBuilder(LINE_READ_SIZE);
            }
            switch (c) {
                case '\r':
                    break;
                case '\n':
                    // -1 cannot be a byte value after the adjustment above, so it serves as the
                    // signal to leave the loop after the switch.
                    i = -1;
                    break;
                case ' ':
                case '\t':
                    // remember where the trailing whitespace starts
                    if (wsc == -1) {
                        wsc = sb.length();
                    }
                    if (sb.length() > 0) {
                        sb.append(c);
                    }
                    break;
                default:
                    sb.append(c);
                    wsc = -1;
                    break;
            }
            if (i == -1) {
                break;
            }
        }
        if (sb != null && wsc != -1) {
            sb.setLength(wsc);
        }
        return sb;
    }

    /**
     * Returns the text between start and end with spaces and tabs trimmed from both ends. Callers
     * pass indexOf results directly, so end == -1 (not found) means the end of the line. An empty
     * range returns "", and start > end throws IndexOutOfBoundsException.
     */
    private String getTrimmedString(StringBuilder sb, int start, int end) {
        if (end == -1) {
            end = sb.length();
        }
        if (start > end) {
            throw new IndexOutOfBoundsException(start + ">=" + end);
        } else if (start == end) {
            return "";
        }
        for (; start < end; end--) {
            char c = sb.charAt(end - 1);
            if (c != ' ' && c != '\t') {
                break;
            }
        }
        for (; start < end; start++) {
            char c = sb.charAt(start);
            if (c != ' ' && c != '\t') {
                break;
            }
        }
        return sb.substring(start, end);
    }

    /**
     * Like getTrimmedString but lower-cases the result; an empty range throws instead of returning
     * "", while a range of only blanks returns "".
     */
    private String getLowerTrimmedString(StringBuilder sb, int start, int end) {
        if (end == -1) {
            end = sb.length();
        }
        if (start >= end) {
            throw new IndexOutOfBoundsException();
        }
        for (; start < end; end--) {
            char c = sb.charAt(end - 1);
            if (c != ' ' && c != '\t') {
                break;
            }
        }
        for (; start < end; start++) {
            char c = sb.charAt(start);
            if (c != ' ' && c != '\t') {
                break;
            }
        }
        char[] c = new char[end - start];
        sb.getChars(start, end, c, 0);
        for (int i = 0; i < c.length; i++) {
            c[i] = Character.toLowerCase(c[i]);
        }
        return new String(c);
    }

    /**
     * Upper-casing variant used for mnemonics and association names, so names stored in the maps
     * and names used to look them up match regardless of the file's case.
     */
    private String getUpperTrimmedString(StringBuilder sb, int start, int end) {
        if (end == -1) {
            end = sb.length();
        }
        if (start >= end) {
            throw new IndexOutOfBoundsException();
        }
        for (; start < end; end--) {
            char c = sb.charAt(end - 1);
            if (c != ' ' && c != '\t') {
                break;
            }
        }
        for (; start < end; start++) {
            char c = sb.charAt(start);
            if (c != ' ' && c != '\t') {
                break;
            }
        }
        char[] c = new char[end - start];
        sb.getChars(start, end, c, 0);
        for (int i = 0; i < c.length; i++) {
            c[i] = Character.toUpperCase(c[i]);
        }
        return new String(c);
    }

    // Methods
    public final int getVersion() {
        return version;
    }

    public final char getDelimiter() {
        return delimiter;
    }

    public final boolean isWrap() {
        return wrap;
    }

    public final String getComments() {
        return comments;
    }

    /**
     * Blocks come out in the order of each block's first section in the file.
     */
    public Iterator<Block> getBlockIterator() {
        return blocks.values().iterator();
    }

    public final boolean hasWellParameters() {
        return wellParameters != null && !wellParameters.isEmpty();
    }

    /**
     * Keys are upper-cased mnemonics, so callers must pass names such as "STRT"; repeated
     * mnemonics come back together in one collection.
     */
    final public Collection<ParameterObject> getWellParameters(String name) {
        if (wellParameters != null) {
            return (Collection<ParameterObject>) wellParameters.getCollection(name);
        }
        return null;
    }

    /**
     * MultiValueMap.values() flattens all keys, so this iterates every stored Parameter in
     * insertion order rather than one collection per mnemonic.
     */
    public final Iterator<ParameterObject> getWellParameterIterator() {
        if (wellParameters != null) {
            return wellParameters.values().iterator();
        }
        return null;
    }

    public final String getNullValue() {
        return nullValue;
    }

    // ============================= TESTING ====================================
    public static void main(String[] args) {
        // Demonstration that parses a file and prints version, null value, comments, well
        // parameters, then each block's parameters, curves and data rows, printing numeric curves
        // as doubles, other curves as strings, and every element of array curves.
        try {
            LasParser lp = new LasParser("d:/temp/mimetest/1517_Pali.las");
            System.out.print("Version: ");
            System.out.println(lp.getVersion());
            System.out.print("Null Value: ");
            System.out.println(lp.getNullValue());
            if (lp.getComments() != null) {
                System.out.print("Comments: ");
                System.out.println(lp.getComments());
            }
            Iterator iter;
            if (lp.hasWellParameters()) {
                System.out.println("Block: well");
                iter = lp.getWellParameterIterator();
                while (iter.hasNext()) {
                    ParameterObject po = (ParameterObject)iter.next();
                    System.out.print("\tWell Parameter: ");
                    po.dump(System.out);
                    System.out.println();
                }
            }
            iter = lp.getBlockIterator();
            while (iter.hasNext()) {
                LasParser.Block block = (LasParser.Block) iter.next();
                System.out.print("Block: ");
                block.dump(System.out);
                System.out.println();
                // Dump Parameters
                if (block.hasParameters()) {
                    Iterator iter2 = block.getParameterIterator();
                    while (iter2.hasNext()) {
                        ParameterObject po = (ParameterObject)iter2.next();
                        System.out.print("\tParameter: ");
                        po.dump(System.out);
                        System.out.println();
                    }
                }
                // Dump Curves
                if (block.hasCurves()) {
                    Iterator iter2 = block.getCurveIterator();
                    while (iter2.hasNext()) {
                        CurveObject co = (CurveObject)iter2.next();
                        System.out.print("\tCurve: ");
                        co.dump(System.out);
                        System.out.println();
                    }
                }
                // Dump Data
                if (block.hasData()) {
                    LasParser.Block.DataIterator iter2 = block.getDataIterator();
                    int curveCount = iter2.getCurveCount();
                    // Loops until nextRow returns false, which happens at the end of the data or
                    // at the first incomplete row; a parse error throws out to the catch below.
                    while (iter2.nextRow()) {
                        System.out.print("\tData: ");
                        for (int i = 0; i < curveCount; i++) {
                            CurveObject curve = iter2.getCurve(i);
                            boolean f = curve.getFormat().isFloat();
                            if (curve instanceof CurveArray) {
                                int arraySize = ((CurveArray)curve).size();
                                for (int j = 0; j < arraySize; j++) {
                                    if (f) {
                                        System.out.print(iter2.getCurveAsDouble(i, j));
                                    } else {
                                        System.out.print(iter2.getCurveAsString(i, j));
                                    }
                                    System.out.print('\t');
                                }
                            } else {
                                if (f) {
                                    System.out.print(iter2.getCurveAsDouble(i));
                                } else {
                                    System.out.print(iter2.getCurveAsString(i));
                                }
                                System.out.print('\t');
                            }
                        }
                        System.out.println();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ====================== ASSOCIATION RELATED CLASSES =======================
    /**
     * This represents a section in a LAS file.  If valid, sections will
     * always have a name and begin with a '~' character.  There is an
     * optional association section.
     *
     * Sections are information only.  Nothing else is held in memory for them.
     * All data referred to by properties are referenced directly from
     * the Buffer.
     **/
    private final class Section extends Association {

        /**
         * Byte offset of the first line after the header; with endPosition it forms the half-open
         * range each pass reads, ending where the next header starts or at the end of the buffer.
         */
        protected int startPosition = -1;
        protected int endPosition = -1;

        private Section(int pos, String name, String association) {
            super(name);
            this.startPosition = pos;
            this.associations = association;
        }

        /**
         * Prints the name and association first, then each position only once it has been set.
         */
        public void dump(PrintStream ps) {
            super.dump(ps);
            if (startPosition != -1) {
                ps.print("startPosition=");
                ps.print(startPosition);
                ps.print("; ");
            }
            if (endPosition != -1) {
                ps.print("endPosition=");
                ps.print(endPosition);
                ps.print("; ");
            }
        }
    }

    /**
     * @see LasParser#Association
     * @see LasParser#Parameter
     * @see LasParser#CurveObject
     * @see LasParser#ParameterObject
     * @see LasParser#ParameterArrayObject
     **/
    public interface AssociationObject {

        public String getName();

        /**
         * Before parseBlocks resolves them, parameters and curves hold a String or a Vector of
         * upper-case names; afterwards they hold an AssociationObject or a Vector of them, with
         * null for names not found in lenient mode.
         */
        public Object getAssociations();

        public void setAssociations(Object associations);

        public void dump(PrintStream ps);

        /**
         * The parser instance that created the object.
         */
        public LasParser getParser();
    }

    /**
     * This is a better base implementation for classes that use associations.
     * It stores the name and associations and provides a setter for them.
     *
     * @see LasParser#AssociationObject
     **/
    public abstract class Association implements AssociationObject {

        protected String name;
        protected Object associations;

        /**
         * Private, so only classes nested in LasParser can create or extend it, and every instance
         * is bound to a parser.
         */
        private Association(String name) {
            this.name = name;
        }

        /* ==== CLASS METHODS === */
        final public String getName() {
            return name;
        }

        final public Object getAssociations() {
            return associations;
        }

        final public void setAssociations(Object newAssociations) {
            associations = newAssociations;
        }

        @Override
        public String toString() {
            // Falls back to the default Object text when there is no name.
            return name != null ? name : super.toString();
        }

        /**
         * Prints only the fields that are set, each as "key=value; ", so subclasses can append
         * their own fields after calling this.
         */
        public void dump(PrintStream ps) {
            if (name != null) {
                ps.print("name=");
                ps.print(name);
                ps.print("; ");
            }
            if (associations != null) {
                ps.print("association=");
                ps.print(associations);
                ps.print("; ");
            }
        }

        final public LasParser getParser() {
            // These classes are non-static inner classes, so the enclosing parser is always
            // available through LasParser.this.
            return LasParser.this;
        }
    }

    public final class Parameter extends ParameterBase {

        /**
         * Object parsed by the parameter's format, or null when the line had no value or the value
         * did not parse.
         */
        protected Object value;

        private Parameter(String name, LasFormat format) {
            super(name, format);
        }

        public void dump(PrintStream ps) {
            super.dump(ps);
            if (value != null) {
                ps.append("value=");
                ps.append(value.toString());
                ps.append("; ");
            }
        }

        /*==== CLASS FUNCTION ====*/
        public final Object getValue() {
            return value;
        }
    }

    /**
     * @see LasParser#CurveObject
     **/
    public final class CurveArray extends ParameterBase implements CurveObject, ParameterArrayObject<Curve> {
    	
    	/**
    	 * Column of the array's first element in a data row; element k sits at index + k.
    	 */
    	protected int index = -1;
    	/**
    	 * Element curves in file order, which is also their column order.
    	 */
    	protected Vector<Curve> curves;
    	protected String logCodes;


		private CurveArray(String name, LasFormat format) {
            super(name, format);
        }

		@Override
		public Curve getElement(int position) {
			return curves.get(position);
		}

		@Override
		public int size() {
			// Returns 0 when no element list has been attached.
			return curves == null ? 0 : curves.size();
		}

		@Override
		public int getIndex() {
			return index;
		}
		
		@Override
		public String getOptionalIndices() {
			// Arrays carry no optional indices, so this always returns null.
			return null;
		}

		@Override
		public Object getLogCodes() {
			return logCodes;
		}

		/**
		 * Prints the shared fields and then each element on its own indented line, prefixed with
		 * its position.
		 */
		public void dump(PrintStream ps) {
            super.dump(ps);
            if (unit != null) {
                ps.print("unit=");
                ps.print(unit);
                ps.print("; ");
            }
            if (curves != null) {
                for (int i = 0, size = curves.size(); i < size; i++) {
                	Curve a = curves.get(i);
                	ps.println();
                    ps.print("\t\t[");
                    ps.print(i);
                    ps.print("]\t");
                	a.dump(ps);
                }
            }
        }
    }

    /**
     * @see LasParser#CurveObject
     **/
    public final class Curve extends ParameterBase implements CurveObject {
    	
    	/**
    	 * Zero-based column of this curve in each data row, assigned in file order by
    	 * parseCurveSection.
    	 */
    	protected int index = -1;
    	/**
    	 * Raw text between the unit and the colon of the curve line, kept unparsed.
    	 */
    	protected String logCodes;
    	/**
    	 * Copied from an ArrayFormat at construction; stays null for any other format.
    	 */
    	protected String optionalIndices;
    	
        private Curve(String name, LasFormat format) {
            super(name, format);
            if (format != null && format instanceof ArrayFormat) {
            	optionalIndices = ((ArrayFormat) format).getOptionalIndices();
            }
        }
        
        /**
         * Adds index, log codes and optional indices to the shared fields, printing each only when
         * set.
         */
        public void dump(PrintStream ps) {
            super.dump(ps);
            if (index != -1) {
                ps.print("index="); //0 //-V641
                ps.print(index);
                ps.print("; ");
            }
            if (logCodes != null) {
                ps.print("logCodes="); //$NON-NLS-1$
                ps.print(logCodes);
                ps.print("; "); //$NON-NLS-1$
            }
            if (optionalIndices != null) {
                ps.print("optionalIndices="); //$NON-NLS-1$
                ps.print(optionalIndices);
                ps.print("; "); //$NON-NLS-1$
            }
        }

		public final Object getLogCodes() {
			return logCodes;
		}

		public final int getIndex() {
			return index;
		}
		
		public final String getOptionalIndices() {
			return optionalIndices;
		}
    }

    public final class ParameterArray extends ParameterBase implements ParameterArrayObject<Parameter> {

        protected int maxSize = -1;
    	/**
    	 * Element parameters in the order they appear in the section.
    	 */
    	protected Vector<Parameter> parameters;
    	
        private ParameterArray(String name, LasFormat format) {
            super(name, format);
        }

        @Override
		public Parameter getElement(int position) {
			return parameters.get(position);
		}

        @Override
		public int size() {
        	return parameters == null ? 0 : parameters.size();
        }        

        /**
         * Prints the shared fields and then each element on its own indented line, prefixed with
         * its position.
         */
        public void dump(PrintStream ps) {
            super.dump(ps);
            if (unit != null) {
                ps.print("unit=");
                ps.print(unit);
                ps.print("; ");
            }
            if (parameters != null) {
                for (int i = 0, size = parameters.size(); i < size; i++) {
                    Parameter a = parameters.get(i);
                    ps.println();
                    ps.print("\t\t[");
                    ps.print(i);
                    ps.print("]\t");
                    a.dump(ps);
                }
            }
        }
    	
    }
    
    public abstract class ParameterBase extends Association implements ParameterObject {

        /**
         * Text directly after the mnemonic's dot, or null when a blank follows the dot.
         */
        protected String unit;
        protected String description;
        /**
         * May be null for curves until the first data row assigns float or string format through
         * DataIterator.
         */
        protected LasFormat format;

        private ParameterBase(String name, LasFormat format) {
            super(name);
            this.format = format;
        }

        public void dump(PrintStream ps) {
            super.dump(ps);
            if (unit != null) {
                ps.print("unit=");
                ps.print(unit);
                ps.print("; ");
            }
            if (description != null) {
                ps.print("description=");
                ps.print(description);
                ps.print("; ");
            }
            if (format != null) {
                ps.print("format=");
                ps.print(format);
                ps.print("; ");
            }
        }

        /*==== CLASS FUNCTION ====*/
        public final String getUnit() {
            return unit;
        }
        
        public final String getDescription() {
            return description;
        }

        public final LasFormat getFormat() {
            return format;
        }
    }
    
    /**
     * This interface is used by both Curve and Parameter objects.
     * Although the classes cannot be merged, this interface is somewhat
     * of a shortcut.
     *
     * @see LasParser#Parameter
     * @see LasParser#ParameterBase
     **/
    public interface ParameterObject extends AssociationObject {

        public String getUnit();

        public String getDescription();

        public LasFormat getFormat();
    }
    
    /**
     * A group of same-named bracketed entries whose elements are reached by position from 0 to
     * size() - 1.
     */
    public interface ParameterArrayObject<T extends ParameterObject> extends AssociationObject {

        public int size();
        public T getElement(int position);

    }
    
    /**
     * getIndex gives the zero-based data column, or for arrays the column of the first element.
     */
    public interface CurveObject extends ParameterObject {

        Object getLogCodes();
    	int getIndex();
    	String getOptionalIndices();
    }
    
    /**
     * A block is a combination of sections of various types.  In a LAS 2.0/3.0
     * file, a Parameter, Curve, and Data section may share the same name
     * prefix.  A block makes those connections.
     *
     * Considerable data about a LAS file is composed of Blocks.  Block names
     * are parsed out of section names, and are truly only an abstraction.
     **/
    public final class Block extends Association {

        protected Section parameterSection;
        protected Section curveSection;
        protected Section dataSection;
        /**
         * Maps upper-case names, including full bracketed element names, to parameters and curves
         * from all sections of this block; parseBlocks uses it to resolve association names.
         */
        protected HashMap<String, AssociationObject> objectLookup = new HashMap<String, AssociationObject>();
        /**
         * Keyed by upper-case mnemonic; array elements appear only inside their ParameterArray
         * under the base name.
         */
        protected MultiValueMap parameters;
        /**
         * Keyed by upper-case mnemonic in file order, which DataIterator relies on to lay out
         * columns; array elements appear only inside their CurveArray.
         */
        protected MultiValueMap curves;

        private Block(String blockName) {
            super(blockName);
        }

        public final boolean hasParameters() {
            return (parameters != null && !parameters.isEmpty());
        }

        /**
         * Uses upper-case mnemonics as keys; arrays are found under their base name.
         */
        public final Collection<ParameterObject> getParameters(String name) {
            if (parameters != null) {
                return (Collection<ParameterObject>) parameters.getCollection(name);
            }
            return null;
        }

        public final Iterator<ParameterObject> getParameterIterator() {
            if (parameters != null) {
                return parameters.values().iterator();
            }
            return null;
        }

        public final boolean hasCurves() {
            return (curves != null && !curves.isEmpty());
        }

        public final Collection<CurveObject> getCurves(String name) {
            if (curves != null) {
                return (Collection<CurveObject>) curves.get(name);
            }
            return null;
        }

        public final Iterator<CurveObject> getCurveIterator() {
            if (curves != null) {
                return curves.values().iterator();
            }
            return null;
        }

        /**
         * Data can be read only when curves exist too, because the iterator builds its columns
         * from them.
         */
        public final boolean hasData() {
            return (dataSection != null && curves != null);
        }

        /**
         * Each call returns a fresh iterator at the start of the data section; iterators keep
         * their own position and seek the shared buffer before each read, so several can be used
         * in turn.
         */
        public DataIterator getDataIterator() {
            return new DataIterator();
        }

        /**
         * A class for iterating a LAS data set (ASCII).  <code>nextRow()</code>
         * should be called first to buffer a data row.
         * <code>getCurve()</code> provides methods to retrieve a Curve.
         * If a row cannot be completely read, its values are dropped and
         * <code>nextRow()</code> returns false.
         **/
        public final class DataIterator {

            /**
             * Byte offset of the next unread line; it advances after each line consumed, even
             * comment lines.
             */
            private int startPosition;
            private int endPosition;
            private StringBuilder lineBuffer;
            /**
             * One entry per curve map value, with arrays counted once; getCurve and
             * getCurveAsObject index into this.
             */
            private CurveObject[] curvesByIndex;
            /**
             * One entry per data column, with array elements expanded, lined up with formats and
             * values.
             */
            private CurveObject[] curvesByColumn;
            /**
             * Current row's parsed values by column; null before the first row and after an
             * incomplete row.
             */
            private Object[] values;
            /**
             * Per-column formats; a null entry is filled from the first value seen in that column.
             */
            private Format[] formats;
            private int columnCount;
            private final String delimiterString;

            /**
             * Flattens the curve map into columns: for DEPT, GR and SPEC with two elements,
             * curvesByIndex has 3 entries while curvesByColumn and formats have 4, and columnCount
             * is 4.
             */
            private DataIterator() {
                this.delimiterString = Character.toString(delimiter);
                this.startPosition = dataSection.startPosition;
                this.endPosition = dataSection.endPosition;
                Vector<CurveObject> byIndex = new Vector<CurveObject>(curves.size() * 2);
                Vector<CurveObject> byCol = new Vector<CurveObject>(curves.size() * 2);
                Vector<Format> formatVector = new Vector<Format>(curves.size() * 2);
                for (CurveObject curve : (Collection<CurveObject>) curves.values()) {
                	if (curve instanceof CurveArray) {
                		CurveArray array = (CurveArray)curve;
                		for (int i = 0, size = array.size(); i < size; i++) {
                            Curve c = array.getElement(i);
                            formatVector.add((Format) c.format);
                            byCol.add(c);
                		}
                	} else {
                        formatVector.add((Format) curve.getFormat());
                        byCol.add(curve);
                	}
                	byIndex.add(curve);
                }
                this.curvesByIndex = byIndex.toArray(new CurveObject[byIndex.size()]);
                this.curvesByColumn = byCol.toArray(new CurveObject[byCol.size()]);
                this.columnCount = formatVector.size();
                this.formats = formatVector.toArray(new Format[columnCount]);
            }

            /**
             * Records a format detected from data both here and on the column's Curve, so later
             * iterators and callers see it; columns hold Curve objects, with arrays expanded into
             * elements.
             */
            private void setCurveFormat(int col, LasFormat format) {
                formats[col] = format;
                (((Curve) curvesByColumn[col])).format = format;
            }

            /**
             * Parses the next data row of this data set into the current
             * values.
             *
             * @return true if a complete row was read; false at the end of
             * the data, or if the row was incomplete, in which case the row
             * values are dropped.
             **/
            public boolean nextRow() throws IOException, ParseException {
                // Reads lines until columnCount values are collected, so a row wrapped over
                // several lines is joined and one line can fill several columns; extra fields on a
                // line are ignored. For delimiter ' ', nullValue "-999.25" and line "100.5  20
                // -999.25": "100.5" is read, the doubled space is skipped, then "20", then the
                // last field runs to the end of the line and becomes null. A field starting with
                // '"' before the next delimiter runs to the closing quote, so it may contain
                // delimiters.
                if (startPosition >= endPosition) {
                    return false;
                }
                int col = 0;
                int len;
                // Other passes or iterators may have moved the shared buffer, so reading always
                // resumes from this iterator's own offset.
                buffer.position(startPosition);
                while (col < columnCount && startPosition < endPosition) {
                    lineBuffer = getNextLine(lineBuffer);
                    len = lineBuffer.length();
                    if (len > 0 && lineBuffer.charAt(0) != '#') {
                        int i = 0, j;
                        while (i != -1 && col < columnCount) {
                            j = lineBuffer.indexOf(delimiterString, i);
                            int k = lineBuffer.indexOf("\"", i);
                            String data;
                            if (k != -1 && k < j) {
                                i = k + 1;
                                j = lineBuffer.indexOf("\"", i);
                                data = getTrimmedString(lineBuffer, i, j);
                                i = j != -1 ? lineBuffer.indexOf(delimiterString, j) : -1;
                            } else {
                                data = getTrimmedString(lineBuffer, i, j);
                                i = j;
                            }
                            if (values == null) {
                                values = new Object[columnCount];
                            }
                            // Matching is exact text, so "-999.250" does not match a null value of
                            // "-999.25" and is parsed as a number.
                            if (nullValue != null && data.equals(nullValue)) {
                                values[col] = null;
                            } else {
                                // A column with no known format tries float first and falls back
                                // to string if that throws, and the choice is kept for later rows.
                                if (formats[col] == null) {
                                    try {
                                        values[col] = LasFormats.FLOAT_FORMAT.parseObject(data, new ParsePosition(0));
                                        setCurveFormat(col, LasFormats.FLOAT_FORMAT);
                                    } catch (Exception e) {
                                        values[col] = LasFormats.STRING_FORMAT.parseObject(data, new ParsePosition(0));
                                        setCurveFormat(col, LasFormats.STRING_FORMAT);
                                    }
                                } else {
                                    values[col] = formats[col].parseObject(data, new ParsePosition(0));
                                }
                            }
                            col++;
                            // Steps past the delimiter, unless the field ended the line.
                            i = i + (i == -1 ? 0 : 1);
                            // getNextLine trims trailing blanks, so a space delimiter is never the
                            // last character and i stays inside the line; runs of spaces are
                            // skipped, and reaching the end sets i to -1 to finish the line.
                            if (delimiter == DELIM_SPACE && i != -1) {
                                for (;;) {
                                    if (lineBuffer.charAt(i) != ' ') {
                                        break;
                                    }
                                    i++;
                                    if (i == len) {
                                        i = -1;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Saved after each line so the next call resumes on the following line even if
                    // another reader moves the buffer in between.
                    startPosition = buffer.position();
                }
                // Running out of section before all columns are filled drops the partial row;
                // values becomes null, so getters must not be called until a later nextRow returns
                // true.
                if (col < columnCount) {
                    // Parse ERROR
                    // Drop these values -- but do not throw exception
                    // FIXME : I do not think this is the right way.  
                    // FIXME : Need a rethink of data errors
                    values = null; //-V6004
                    return false;
                }
                return true;
            }

            /* ==== CLASS METHODS === */
            public final int getCurveCount() {
                // Counts curves with arrays counted once, so it can be smaller than the number of
                // columns.
                return curvesByIndex.length;
            }

            public final CurveObject getCurve(int index) {
                return curvesByIndex[index];
            }

            public Object getCurveAsObject(int index) {
                return getCurveAsObject(index, 0);
            }

            /**
             * Reads column curve.getIndex() + arrayElement of the current row: for array SPEC at
             * index 2, element 1 reads column 3. A non-array curve accepts only element 0. Call
             * only after nextRow returned true.
             */
            public Object getCurveAsObject(int index, int arrayElement) {
                CurveObject curve = curvesByIndex[index];
                if (curve instanceof CurveArray) {
                    if (arrayElement < -1 || arrayElement >= ((CurveArray)curve).size()) {
                        throw new IndexOutOfBoundsException("Curve[" + index + "][" + arrayElement + "]");
                    }
                } else if (arrayElement != 0){
                    throw new IndexOutOfBoundsException("Curve at index " + index + " is not an array base curve");
                }
                return values[curve.getIndex() + arrayElement];
            }

            /**
             * Retrieve a Curve from the current data row as a String.
             *
             * @param index The column/index of the curve to retrieve.
             * @return The curve value, as an ASCII String.
             * If the curve has a null value, an empty String will be returned.
             **/
            public String getCurveAsString(int index) {
                Object object = getCurveAsObject(index, 0);
                return object == null ? "" : object.toString();
            }

            public String getCurveAsString(int index, int arrayElement) {
                Object object = getCurveAsObject(index, arrayElement);
                return object == null ? "" : object.toString();
            }

            /**
             * Retrieve a Curve from the current data row as a double.
             *
             * @param index The column/index of the curve to retrieve.
             * @return The curve value, as a floating point double.
             * If the curve has a null value, <code>Double.NaN</code> will
             * be returned.
             **/
            public double getCurveAsDouble(int index) {
                // The column must hold a Number, as float or exponent formats produce; a string
                // column makes the cast throw ClassCastException.
                Number number = (Number) getCurveAsObject(index, 0);
                return number == null ? Double.NaN : number.doubleValue();
            }

            /**
             * Same as the single-argument form but reads one element of an array curve; a null
             * value gives Double.NaN.
             */
            public double getCurveAsDouble(int index, int arrayElement) {
                Number number = (Number) getCurveAsObject(index, arrayElement);
                return number == null ? Double.NaN : number.doubleValue();
            }

            /**
             * Retrieve a Curve from the current data row as an int.
             *
             * @param index The column/index of the curve to retrieve.
             * @return The curve value, as a 32-bit integer.
             * If the curve has a null value, <code>Integer.MAX_VALUE</code>
             * will be returned.
             **/
            public int getCurveAsInteger(int index) {
                Number number = (Number) getCurveAsObject(index, 0);
                return number == null ? Integer.MAX_VALUE : number.intValue();
            }

            /**
             * Same as the single-argument form but reads one element of an array curve; a null
             * value gives Integer.MAX_VALUE.
             */
            public int getCurveAsInteger(int index, int arrayElement) {
                Number number = (Number) getCurveAsObject(index, arrayElement);
                return number == null ? Integer.MAX_VALUE : number.intValue();
            }

            /**
             * The column's format must produce Date objects, otherwise the cast throws; a null
             * value returns null.
             */
            public Date getCurveAsDate(int index) {
                return (Date) getCurveAsObject(index, 0);
            }

            public Date getCurveAsDate(int index, int arrayElement) {
                return (Date) getCurveAsObject(index, arrayElement);
            }
            
        }
    }
}
