/*
 * Checks C and C++ sources for misuse of the vex exception macros by splitting each line into
 * tokens and tracking nesting on one shared stack. Loop and switch keywords push entries tagged
 * with the brace depth at which they appear, and a later brace or semicolon back at that depth
 * pops them; vex start and clause macros push entries that the matching end macro must pop in
 * order. Any of these is printed to standard output as a failure: a return anywhere inside a vex
 * block, a break or continue whose innermost entry is a vex entry, a malformed vex sequence, or a
 * non-empty stack at end of file. checkDir walks directories and main combines the results into
 * the exit code.
 */
package com.vallavio.aberdeen.util;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final
class GalaxyExceptionCheck
{
    /**
     * The ten vex macro names below all go into vexTokenNames; the other constants are the C
     * keywords, iterator macros and punctuation tokens that checkFile reacts to.
     */
    private static final String VEX_M_START     = "vexWITH_MATCHING";
    private static final String VEX_M_EX        = "vexMATCH";
    private static final String VEX_M_EXA       = "vexMATCH_ALL";
    private static final String VEX_M_STOP      = "vexEND_MATCHING";
    private static final String VEX_H_START     = "vexWITH_HANDLING";
    private static final String VEX_H_EX        = "vexON_EXCEPTION";
    private static final String VEX_H_STOP      = "vexEND_HANDLING";
    private static final String VEX_U_START     = "vexUNWIND_PROTECT";
    private static final String VEX_U_EX        = "vexON_UNWIND";
    private static final String VEX_U_STOP      = "vexEND_UNWIND";
    private static final String DEFINE          = "#define";
    private static final String RETURN          = "return";
    private static final String BREAK           = "break";
    private static final String CONTINUE        = "continue";
    private static final String SWITCH          = "switch";
    private static final String FOR             = "for";
    private static final String FOREVER         = "forever";
    private static final String WHILE           = "while";
    private static final String DO              = "do";
    private static final String WTABLE_EVERY_VIEW = "_wtableEveryView";
    private static final String WTABLE_EVERY_TABLE = "_wtableEveryTable";
    private static final String SEMICOLON       = ";";
    private static final String BRACE_OPEN      = "{";
    private static final String BRACE_CLOSE     = "}";
    private static final String BRACKET_OPEN    = "(";
    private static final String BRACKET_CLOSE   = ")";

    /**
     * Raw set of the vex macro names, filled once in the static initializer; membership decides
     * whether a token or stack entry belongs to a vex block.
     */
    private final static HashSet vexTokenNames = new HashSet();
    
    
    /**
     * Stack entry for a keyword or vex macro, keeping the line it was read on for error output.
     */
    private
    class Token
    {
        public String name;
        public int lineNumber;
        /**
         * Despite its name, this holds the brace depth at the moment the entry was pushed; vex
         * entries use the two-argument constructor and keep 0. checkFile pops a loop or switch
         * entry at a } or ; once the current depth is back to or below this value.
         */
        public int bracketCount;

        public
        Token(String name, int lineNumber)
        {
            this.name = name;
            this.lineNumber = lineNumber;
        }
        
        public
        Token(String name, int lineNumber, int bracketCount)
        {
            this.name = name;
            this.lineNumber = lineNumber;
            this.bracketCount = bracketCount;
        }

        public final
        String getName() {
            return name;
        }

        public final
        int getLineNumber() {
            return lineNumber;
        }

        public final
        int getBracketCount() {
            return bracketCount;
        }

        public
        String toString() {
            StringBuilder buff = new StringBuilder();
            buff.append(lineNumber);
            buff.append(":");
            buff.append(name);
            return buff.toString();
        }

        /**
         * Comparing a Token with a String compares its name, which is how every stack check such
         * as parent.equals(FOR) works; any other argument falls back to identity.
         */
        public
        boolean equals(Object obj) 
        {
            if (obj instanceof String) {
                String str = (String)obj;
                return name.equals(str);
            }
            else {
                return super.equals(obj);
            }
        }
    }
    
    
    /**
     * Nesting state shared by checkFile, handleVexToken and stackHasVexBlock; it is cleared after
     * every file, so one instance can check many files.
     */
    private Stack<Token> stack = new Stack();
    private Vector<File> exclusions = new Vector();
    /**
     * Set for the duration of checkFile and used only in messages; null between calls.
     */
    private File currentFile;
    /**
     * Set only by main from -debug, -verbose and -recurse; debug prints every token, and verbose
     * prints a line for each file that passes.
     */
    private boolean debug;
    private boolean verbose = false;
    private boolean recurse = true;
    /**
     * Splits a line at double-quoted text (from the first to the last quote on the line, so
     * keywords inside strings are not seen), character literals, a single space, tab, brace,
     * parenthesis or semicolon, and the comment markers.
     */
    private Pattern PATTERN = Pattern.compile("\".+\"|'.'|'\\.'|[ {}();\t]{1}|//|/\\*|\\*/");
    
    

    static {
        vexTokenNames.add(VEX_M_START);
        vexTokenNames.add(VEX_M_EX);
        vexTokenNames.add(VEX_M_EXA);
        vexTokenNames.add(VEX_M_STOP);
        vexTokenNames.add(VEX_H_START);
        vexTokenNames.add(VEX_H_EX);
        vexTokenNames.add(VEX_H_STOP);
        vexTokenNames.add(VEX_U_START);
        vexTokenNames.add(VEX_U_EX);
        vexTokenNames.add(VEX_U_STOP);
    }
    

    /**
     * Checks one vex macro against the stack top, then pushes or pops entries. WITH_MATCHING needs
     * at least one MATCH or MATCH_ALL before END_MATCHING; WITH_HANDLING and UNWIND_PROTECT need
     * exactly one clause each before their end macro. Any other order throws with a message naming
     * the block kind. A clause or end macro on an empty stack makes peek throw
     * EmptyStackException, whose null message makes checkFile print a stack trace instead.
     */
    private
    void handleVexToken(Token token) throws Exception
    {
        if (debug) {
            System.out.println(currentFile.toString() + ":" + token.toString());
        }
        if (token.equals(VEX_M_START)) {
            stack.push(token);
        }
        else if (token.equals(VEX_M_EX)) {
            // A following MATCH clause stays on the existing MATCH entry
            Token parent = stack.peek();
            // Repeated MATCH clauses are not pushed again, so END_MATCHING only ever pops one
            // clause entry; for example WITH_MATCHING, MATCH, MATCH, END_MATCHING leaves the stack
            // as it was before.
            if (!parent.equals(VEX_M_EX)) {
                if (parent.equals(VEX_M_START)) {
                    stack.push(token);
                }
                else {
                    throw new Exception("Bad vexWITH_MATCHING block");
                }
            }
        }        
        else if (token.equals(VEX_M_EXA)) {
            // A following MATCH clause stays on the existing MATCH entry
            Token parent = stack.peek();
            if (!parent.equals(VEX_M_EX)) {
                if (parent.equals(VEX_M_START)) {
                    stack.push(token);
                }
                else {
                    throw new Exception("Bad vexWITH_MATCHING block");
                }
            }
        }        
        else if (token.equals(VEX_M_STOP)) {
            Token parent = stack.peek();
            // The end macro pops two entries, clause then start, and rejects the block if either
            // is the wrong kind, so an END_MATCHING straight after WITH_MATCHING fails.
            if (parent.equals(VEX_M_EX) ||
                parent.equals(VEX_M_EXA)) {
                stack.pop();
                parent = stack.peek();
            }
            else {
                throw new Exception("Bad vexWITH_MATCHING block");
            }
            if (parent.equals(VEX_M_START)) {
                stack.pop();
            }
            else {
                throw new Exception("Bad vexWITH_MATCHING block");
            }
        }        
        else if (token.equals(VEX_H_START)) {
            stack.push(token);
        }
        else if (token.equals(VEX_H_EX)) {
            Token parent = stack.peek();
            if (parent.equals(VEX_H_START)) {
                stack.push(token);
            }
            else {
                throw new Exception("Bad vexWITH_HANDLING block");
            }
        }
        else if (token.equals(VEX_H_STOP)) {
            Token parent = stack.peek();
            // Only one ON_EXCEPTION is allowed: a second one finds ON_EXCEPTION on top instead of
            // WITH_HANDLING and throws.
            if (parent.equals(VEX_H_EX)) {
                stack.pop();
                parent = stack.peek();
            }
            else {
                throw new Exception("Bad vexWITH_HANDLING block");
            }
            if (parent.equals(VEX_H_START)) {
                stack.pop();
            }
            else {
                throw new Exception("Bad vexWITH_HANDLING block");
            }
        }        
        else if (token.equals(VEX_U_START)) {
            stack.push(token);
        }
        else if (token.equals(VEX_U_EX)) {
            Token parent = stack.peek();
            if (parent.equals(VEX_U_START)) {
                stack.push(token);
            }
            else {
                throw new Exception("Bad vexUNWIND_PROTECT block");
            }
        }        
        else if (token.equals(VEX_U_STOP)) {
            Token parent = stack.peek();
            // The same two-step pop as the other end macros: ON_UNWIND first, then UNWIND_PROTECT.
            if (parent.equals(VEX_U_EX)) {
                stack.pop();
                parent = stack.peek();
            }
            else {
                throw new Exception("Bad vexUNWIND_PROTECT block");
            }
            if (parent.equals(VEX_U_START)) {
                stack.pop();
            }
            else {
                throw new Exception("Bad vexUNWIND_PROTECT block");
            }
        }        
    }


    /**
     * Fills tokens with the pieces of str in order: each stretch of text before a PATTERN match,
     * then the match itself. For example "for (i=0; i<n; i++) {" yields for, space, (, i=0, ;,
     * space, i<n, ;, space, i++, ), space, {. A null or empty string leaves tokens empty.
     */
    private
    void getTokens(String str, Vector<String> tokens)
    {
        tokens.clear();
        
        if (str == null) {
            return;
        }

        int len = str.length();
        if (len > 0) {
            Matcher m = PATTERN.matcher(str);
            int start = 0;
            // Once no further match exists, the rest of the text becomes the final token and the
            // loop ends.
            while (start < len) {
                if (m.find()) {
                    int idx = m.start();  
                    if (idx > start) {
                        // String up to match
                        tokens.add(str.substring(start, idx));
                   }
                   // The match itself
                   tokens.add(m.group());
                   start = m.end();
                }
                else {
                    // Remainder of the string
                    tokens.add(str.substring(start));
                    start = len;
                }
            }
        }
    }
    

    /**
     * Searches the whole stack, not just the top, so a return is rejected even when a loop sits
     * between it and the enclosing vex block.
     */
    private
    boolean stackHasVexBlock()
    {
        int n = stack.size();
        for (int i=0; i<n; i++) {
            Token token = stack.get(i);
            if (vexTokenNames.contains(token.getName())){
                return true;
            }
        }
        return false;
    }


    /**
     * Checks one file and returns 0 if it passes, -1 for any reported problem or read failure, and
     * 1 when only non-vex entries are left on the stack at end of file. Problems are printed, not
     * thrown, together with the reader's line number at the time of failure.
     */
    public
    int checkFile(File file)
    {        
        int error = 0;
        currentFile = file;
        LineNumberReader  reader = null;
        try {
            reader = new LineNumberReader(new FileReader(file));

            String line = null;
            Vector<String> tokens = new Vector(10);

            int n;
            // Current brace depth; stack entries record this value when pushed.
            int braceCount = 0;
            boolean isInBlockComment = false;
            // Set after for, while and switch so that their parenthesised header is skipped;
            // bracketCount tracks parenthesis depth inside it, so the semicolons of a for header
            // do not close the loop.
            boolean isInBrackets = false;
            // True while the continuation lines of a #define are being skipped.
            boolean isDefine = false;
            int bracketCount = 0;
                                
            do {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                line = line.trim();

                // Handle #define
                if (isDefine) {
                    if (!line.endsWith("\\")) {
                        isDefine = false;
                    }
                    continue;
                }
                getTokens(line, tokens);

                n = tokens.size();
                for (int i=0; i<n; i++) {
                    String token = tokens.get(i);
                    if (debug) {
                        System.out.println(reader.getLineNumber() + ":" + token + ":" + isInBlockComment + ":" + isInBrackets);
                    }

                    // Handle brackets as a special case
                    if (isInBrackets) {
                        if (token.equals(BRACKET_OPEN)) {
                            bracketCount++;
                        }
                        else if (token.equals(BRACKET_CLOSE)) {
                            bracketCount--;
                            if (bracketCount <= 0) {
                                bracketCount = 0;
                                isInBrackets = false;
                            }
                        }
                        continue;
                     }

                     // Handle the exceptional block comments
                     if (isInBlockComment) {
                         if (token.endsWith("*/")) {
                             isInBlockComment = false;
                             if (debug) {
                                 System.out.println(currentFile.toString() + ":" + reader.getLineNumber() + ":" + "*/" + ":" + isInBlockComment);
                             }
                         }
                         continue;
                    }

                    // Check to see if this is a vex block
                    if (vexTokenNames.contains(token)) {

                        // Peek to see if this is the closure of a loop condition
                        if (!stack.isEmpty()) {
                            Token parent = stack.peek();
                            if (parent.equals(WHILE) || parent.equals(FOR)) {
                                if (braceCount <= parent.getBracketCount()) {
                                    stack.pop();
                                }
                            }
                        }
                        
                        // Now push
                        handleVexToken(new Token(token, reader.getLineNumber()));
                    }

                    else if (token.equals(RETURN)) {
                        // If we are in a vex block then we error out
                        if (stackHasVexBlock()) {
                            throw new Exception("Return detected within a vex block");
                        }
                    }

                    else if (token.equals(SWITCH)) {
                        // This is a switch clause
                        stack.push(new Token(token, reader.getLineNumber(), braceCount));
                        // The switch expression in parentheses is skipped, so its tokens cannot
                        // push or pop entries.
                        isInBrackets = true;
                    }

                    else if (token.equals(WTABLE_EVERY_VIEW) || token.equals(WTABLE_EVERY_TABLE)) {
                        // This is a for clause
                        stack.push(new Token(FOR, reader.getLineNumber(), braceCount));
                    }

                    else if (token.equals(FOR)) {
                        // This is a for clause
                        stack.push(new Token(token, reader.getLineNumber(), braceCount));
                        // The iterator macros and forever are pushed as FOR entries without
                        // skipping any parentheses, while a real for header is skipped; all of
                        // them are closed and accept break and continue like a for.
                        isInBrackets = true;
                    }

                    else if (token.equals(FOREVER)) {
                        // This is a for clause
                        stack.push(new Token(FOR, reader.getLineNumber(), braceCount));
                    }

                    else if (token.equals(DO)) {
                        // This is a do clause
                        stack.push(new Token(token, reader.getLineNumber(), braceCount));
                    }

                    else if (token.equals(WHILE)) {

                        // A while whose top entry is a do at this depth or deeper closes that do,
                        // is not pushed, and has its condition scanned normally; any other while
                        // starts a loop whose condition is skipped. For example, in do { x; }
                        // while (y); the do is pushed at depth 0, the braces bring the depth back
                        // to 0, and the while pops it.
                        if (!stack.isEmpty()) {
                            // Peek to see if this is the closure of a do
                            Token parent = stack.peek();
                            if (parent.equals(DO) && braceCount <= parent.getBracketCount()) {
                                stack.pop();
                            }
                            else {
                                // This is a while clause
                                stack.push(new Token(token, reader.getLineNumber(), braceCount));
                                isInBrackets = true;
                            }
                        }
                        else {
                            // This is a while clause
                            stack.push(new Token(token, reader.getLineNumber(), braceCount));
                            isInBrackets = true;
                        }
                    }

                    else if (token.equals(CONTINUE)) {
                        // If we are not in a for, while or switch clause then we error out
                        if (!stack.isEmpty()) {
                            // A continue is accepted under the nearest for or while, fails
                            // directly under a vex entry, and passes unchecked under a switch or
                            // do; an empty stack means it is outside any construct.
                            Token switchToken = stack.peek();
                            if (switchToken.equals(WHILE) || switchToken.equals(FOR)) {
                            }
                            else if (vexTokenNames.contains(switchToken.getName())) {
                                throw new Exception("continue detected within a vex block");
                            }
                        }
                        else {
                            throw new Exception("continue detected outwith block");
                        }
                    }

                    else if (token.equals(BREAK)) {
                        // If we are not in a for, while, do or switch clause then we error out
                        if (!stack.isEmpty()) {
                            // A break is accepted under switch, while or for, rejected directly
                            // under a vex entry, and passes unchecked under a do.
                            Token switchToken = stack.peek();
                            if (switchToken.equals(SWITCH) || switchToken.equals(WHILE) || switchToken.equals(FOR)) {
                            }
                            else if (vexTokenNames.contains(switchToken.getName())) {
                                throw new Exception("break detected within a vex block");
                            }
                        }
                        else {
                            throw new Exception("break detected outwith block");
                        }
                    }

                    else if (token.equals(BRACE_OPEN)) {
                        braceCount++;
                    }

                    else if (token.equals(BRACE_CLOSE)) {
                        // A closing brace can end several brace-less constructs at once: the loop
                        // pops switch, while and for entries from the top while their recorded
                        // depth is at least the new depth, and stops at the first do, vex entry or
                        // entry from a shallower depth. For example, a for pushed at 1 with {
                        // going to 2 is popped when } returns to 1.
                        braceCount--;

                        if (!stack.isEmpty()) {
                            // Peek to see if we need to pop
                            boolean popped = false;
                            do {
                                Token parent = stack.peek();
                                popped = false;
                                if (braceCount <= parent.getBracketCount()) {
                                    if (parent.equals(SWITCH) ||
                                        parent.equals(WHILE) ||
                                        parent.equals(FOR)) {
                                        stack.pop();
                                        popped = true;
                                    }
                                }
                            } while (popped && !stack.isEmpty());
                        }
                    }

                    else if (token.equals(SEMICOLON)) {
                        // A semicolon ends brace-less loops and switches in the same way, and
                        // inside a braced body the current depth exceeds the entry's depth, so
                        // nothing is popped. For example, while (a) for (b) x; at depth 0 pops
                        // both entries at the ;.
                        if (!stack.isEmpty()) {
                            // Peek to see if we need to pop
                            boolean popped = false;
                            do {
                                Token parent = stack.peek();
                                popped = false;
                                if (braceCount <= parent.getBracketCount()) {
                                    if (parent.equals(SWITCH) ||
                                        parent.equals(WHILE) ||
                                        parent.equals(FOR)) {
                                        stack.pop();
                                        popped = true;
                                    }
                                }
                            } while (popped && !stack.isEmpty());
                        }
                    }

                    else if (token.startsWith("//")) {
                        if (debug) {
                            System.out.println(currentFile.toString() + ":" + reader.getLineNumber() + ":" + "/" + "/" + ":" + isInBlockComment);
                        }
                        // Comment until EOL - go to next line
                        break;
                    }

                    else if (token.startsWith("/*")) {
                        if (!token.endsWith("*/")) {
                            isInBlockComment = true;
                            if (debug) {
                                System.out.println(currentFile.toString() + ":" + reader.getLineNumber() + ":" + "/*" + ":" + isInBlockComment);
                            }
                        }
                    }

                    else if (token.equals(DEFINE)) {
                        // The rest of a #define line is ignored, so macro bodies containing vex or
                        // keyword text do not touch the stack; a trailing backslash switches to
                        // skipping continuation lines.
                        isDefine = line.endsWith("\\");
                        break;
                    }
                }
            } while (line != null);

            // Leftover vex entries count as a failure (-1); any other leftover sets error to 1
            // before throwing, and the catch block keeps that value.
            if (!stack.isEmpty()) {
                if (stackHasVexBlock()) {
                    throw new Exception("Incomplete vex block");
                }
                error = 1; // We shouldn't see anything else on the stack
                throw new Exception("Bad compilation unit");
            }
         }
        catch (Exception exc) {
            // Only the 1 set for leftover non-vex entries survives; every other exception becomes
            // -1.
            if (error == 0) {
                error = -1;
            }
            // The line number is where reading stopped; it is 0 when the file could not be opened.
            System.out.println(currentFile.toString() + ":" + (reader != null ? reader.getLineNumber() : 0) + ":" + exc.getMessage());

            if (exc.getMessage() == null) {
                exc.printStackTrace();
            }
            else {
                // Prints the open entries from innermost to outermost as line:name, which also
                // empties the stack.
                if (!stack.isEmpty()) {
                    do {
                        Token parent = stack.pop();
                        System.out.println(parent);
                    } while (!stack.isEmpty());
                }
            }
        }
        finally {
            if (verbose && error == 0) {
                System.out.println(currentFile.toString() + ":OK");
            }

            if (reader != null) {
                try {
                    reader.close();
                }
                catch (Exception exc) {
                }
            }
            // Resetting the per-file state lets checkDir call this method again and again on the
            // same instance.
            currentFile = null;
            stack.clear();
        }
        return error;
    }


    /**
     * Checks every .c or .cpp file directly in dir, matching the extension without regard to case,
     * then, when recurse is set, checks each subdirectory in a second pass. Returns -1 if any
     * check failed, otherwise 0; only a -1 from checkFile marks the directory as failed.
     */
    public
    int checkDir(File dir)
    {        
        int error = 0;
        File[] files = dir.listFiles();
        int iLoop1 = files.length;
        for (int i=0; i<iLoop1; i++) {
            File file = files[i];
            if (file.isFile()) {
                // Exclusions are compared with File.equals, which compares path names, so an
                // excluded path must be written the way listFiles builds it from dir, e.g. src/a.c
                // when dir is src.
                if (!exclusions.contains(file)) {
                    String name = file.toString().toLowerCase();
                    if (name.endsWith(".c") || name.endsWith(".cpp")) {
                        if (checkFile(file) == -1) {
                            error = -1;
                        }
                    }
                }
            }
        }

        if (recurse) {
            for (int i=0; i<iLoop1; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    if (!exclusions.contains(file)) {
                        switch (checkDir(file)) {
                        case -1:
                            error = -1;
                            break;
                        case 1:
                            if (error != -1) {
                                error = 1;
                            }
                            break;
                        default:
                        }
                    }
                }
            }
        }
        return error; 
    }


    public
    void addExclusion(File file)
    {
        exclusions.add(file);
    }


    private static final
    void usage()
    {
        System.out.println("usage:");
        System.out.println(GalaxyExceptionCheck.class.getName() + " [-exclude < file/dir>] [-check < file/dir>] [-recurse false] [-verbose true] [-debug true]");
        System.exit(-2);
    }


    /**
     * Reads option pairs first, then checks each -check path as a file or as a directory, so flags
     * apply to every path whatever their order. The exit status is -1 if any check failed, else 1
     * if a directly checked file left non-vex entries, else 0; usage errors and missing paths exit
     * with -2.
     */
    public static
    void main(String[] args)
    {            
        GalaxyExceptionCheck gecDir = new GalaxyExceptionCheck();
        int iLoop1 = args.length;
        // Every option takes exactly one value, so an odd argument count cannot be valid.
        if (iLoop1%2 != 0)  {
            usage();
        }
        int error = 0;
        Vector<File> files = new Vector();
        for (int i=0; i<iLoop1; i+=2) {
            if (args[i].equals("-check")) {
                File file = new File(args[i+1]);
                if (!file.exists()) {
                    System.out.println(args[i+1] + ": does not exist!");
                    System.exit(-2);
                }
                files.add(file);
            }
            else if (args[i].equals("-debug")) {
                gecDir.debug = Boolean.parseBoolean(args[i+1]);
            }
            else if (args[i].equals("-verbose")) {
                gecDir.verbose = Boolean.parseBoolean(args[i+1]);
            }
            else if (args[i].equals("-recurse")) {
                gecDir.recurse = Boolean.parseBoolean(args[i+1]);
            }
            else if (args[i].equals("-exclude")) {
                File file = new File(args[i+1]);
                if (!file.exists()) {
                    System.out.println(args[i+1] + ": does not exist!");
                    System.exit(-2);
                }
                gecDir.addExclusion(file);
            }
            else {
                usage();
            }
        }
        if (files.isEmpty()) {
            usage();
        }
        
        int size = files.size();
        for (int i=0; i<size; i++) {
            int result = 0;
            File file = files.get(i);
            if (file.isFile()) {
                result = gecDir.checkFile(file);
            }
            else {
                result = gecDir.checkDir(file);
            }
            switch (result) {
            case -1:
                error = -1;
                break;
            case 1:
                if (error != -1) {
                    error = 1;
                }
                break;
            default:
            }
        }
        
        System.exit(error);
    }
}
