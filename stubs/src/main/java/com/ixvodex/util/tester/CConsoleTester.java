// Stand-in for the maker's tester library: a console program reading commands from standard input.
package com.ixvodex.util.tester;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * main runs initTester, execInitLines, then one command per input line until quit, exit or the
 * end of input, then disposeTester, and ends the JVM.
 */
public abstract class CConsoleTester {
  private static final String PROMPT = "> ";

  private final String[] pArgs;
  private boolean pPrompted = false;

  public CConsoleTester(String[] aArgs) throws CTesterException {
    pArgs = initArgs(aArgs == null ? new String[0] : aArgs);
  }

  public static void main(CConsoleTester aTester) {
    aTester.initTester();
    aTester.addLine(1, aTester.getClass().getSimpleName() + " - Version " + aTester.getVersion());
    for (String xCorrection : aTester.getCorrections()) {
      aTester.addLine(2, xCorrection);
    }
    aTester.execInitLines();
    aTester.prompt();
    BufferedReader wIn = new BufferedReader(new InputStreamReader(System.in));
    try {
      String wLine;
      while ((wLine = wIn.readLine()) != null && aTester.dispatch(wLine)) {
        // each line is handled by dispatch
      }
    } catch (IOException e) {
      aTester.addLine(1, "Input error: " + e.getMessage());
    }
    aTester.disposeTester();
    System.exit(0);
  }

  /** Returns false when the line asks to quit. */
  private boolean dispatch(String aLine) {
    StringTokenizer wST = new StringTokenizer(aLine);
    if (!wST.hasMoreTokens()) {
      pPrompted = false;
      prompt();
      return true;
    }
    String wCmd = wST.nextToken();
    if (wCmd.equals("quit") || wCmd.equals("exit")) {
      return false;
    }
    if (wCmd.equals("help") || wCmd.equals("?")) {
      StringBuilder wHelp = new StringBuilder();
      buildHelp(wHelp);
      addLineAndPrompt(1, wHelp.toString());
    } else if (!monitorCommand(wCmd, aLine.trim(), wST)) {
      addLineAndPrompt(1, "Unknown command [" + wCmd + "] - type help");
    }
    return true;
  }

  /** Runs the line as if typed (quit and exit do nothing here). */
  public void execLine(String aLine) {
    dispatch(aLine);
  }

  /** Handles a command; aST stands after the command. Returns false for an unknown command. */
  public abstract boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST);

  protected void buildHelp(StringBuilder aHelp) {
    aHelp.append("help\tThis help (also ?).\n");
    aHelp.append("quit\tEnds the program (also exit, or the end of input).\n");
  }

  public String[] initArgs(String[] aArgs) {
    return aArgs;
  }

  public String[] getArgs() {
    return pArgs;
  }

  public void initTester() {
  }

  public void execInitLines() {
  }

  public void disposeTester() {
  }

  public String getVersion() {
    return "";
  }

  public String[] getCorrections() {
    return new String[0];
  }

  //  Output

  /** Prints the text, indented by two spaces per level above 1. */
  public void addLine(int aLevel, String aText) {
    String wIndent = aLevel > 1 ? " ".repeat(2 * (aLevel - 1)) : "";
    System.out.println(wIndent + aText);
    System.out.flush();
    pPrompted = false;
  }

  public void addLine(String aText) {
    addLine(1, aText);
  }

  public void addLineAndPrompt(int aLevel, String aText) {
    addLine(aLevel, aText);
    prompt();
  }

  /** Prints the prompt unless it is already the last output. */
  private void prompt() {
    if (!pPrompted) {
      System.out.print(PROMPT);
      System.out.flush();
      pPrompted = true;
    }
  }
}
