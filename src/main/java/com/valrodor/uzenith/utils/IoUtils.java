package com.valrodor.uzenith.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/** Provide IO specific utilities. */
public class IoUtils {

  /** The file separator character. */
  public static final char SEPARATOR_CHAR = File.separatorChar;
  /** The system line separator string. */
  public static final String LINE_SEPARATOR;

  static {
    // Takes the separator from what println writes, for example "\n" on Android.
    StringWriter buf = new StringWriter(4);
    PrintWriter out = new PrintWriter(buf);
    out.println();
    LINE_SEPARATOR = buf.toString();
  }

  /**
   * Accepts null, and an IOException from close is ignored.
   */
  public static void closeQuietly(OutputStream output) {
    try {
      if (output != null) {
        output.close();
      }
    } catch (IOException ioe) {
      // ignore
    }
  }
}
