/*
 * Holds the WDS missing-value sentinels and converts between Java values and byte arrays, using
 * ByteBuffer's default big-endian order. NaN and MISS_INT are written as the sentinel for the
 * target width, and reading turns the signed sentinels back into NaN or MISS_INT. Dates are parsed
 * and formatted through one shared SimpleDateFormat, locked around each use.
 */
package com.vallavio.aberdeen.interop.wds;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class WDSConstants {

  // MISSING MACROS ...............
  public static final double      MISS_DOUBLE   =       (-1.0e30);
  public static final float       MISS_FLOAT    =       ((float)-1.0e30);
  public static final String      MISS_STRING   =       "";
  /**
   * Equals -2147483647, one above Integer.MIN_VALUE. The 8 and 16 bit sentinels below are -128 and
   * -32768.
   */
  public static final int         MISS_INT      =       -0x7fffffff;
  public static final int         MISS_INT8     =       -(1<<7);
  public static final int         MISS_INT16    =       -(1<<15);

  /**
   * SimpleDateFormat is not thread-safe, so every use below synchronizes on it. Month names follow
   * the default locale.
   */
  public static final SimpleDateFormat DATE_FORMAT =
    new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");


  // TYPE OF Log...................
  public  static final int    TYPE_INTEGER    =  0x0003;
  public  static final int    TYPE_INTEGER_8  =  0x0006;
  public  static final int    TYPE_U_INTEGER_8=  0x0007;
  public  static final int    TYPE_INTEGER_16 =  0x0008;
  public  static final int    TYPE_U_INTEGER_16  =  0x0009;

  public static final byte[] getBytes(double d) {
    ByteBuffer bb = ByteBuffer.allocate(8);
    // NaN is written as MISS_DOUBLE, so getDouble reads it back as NaN.
    if (Double.isNaN(d)) {
      bb.putDouble(WDSConstants.MISS_DOUBLE);
    } else {
      bb.putDouble(d);
    }
    return bb.array();
  }

  public static final byte[] getBytes(float f) {
    ByteBuffer bb = ByteBuffer.allocate(4);
    if (Float.isNaN(f)) {
      bb.putFloat(WDSConstants.MISS_FLOAT);
    } else {
      bb.putFloat(f);
    }
    return bb.array();
  }

  public static final byte[] getBytes(int i, int type) {
    ByteBuffer bb = null;
    // TYPE_INTEGER writes MISS_INT as it is, since 4 bytes hold it; narrower types replace it with
    // their own sentinel.
    boolean miss = (i == WDSConstants.MISS_INT);
    switch (type) {
      case WDSConstants.TYPE_INTEGER:
        bb = ByteBuffer.allocate(4);
        bb.putInt(i);
      break;
      
      case WDSConstants.TYPE_INTEGER_8:
        bb = ByteBuffer.allocate(1);
        if (miss)
          bb.put((byte)WDSConstants.MISS_INT8);
        else 
          bb.put((byte)i);
      break;
      
      // Unsigned 8-bit writes 0 for missing, otherwise the low byte; 300 becomes 300 & 0xFF = 44.
      case WDSConstants.TYPE_U_INTEGER_8:
        bb = ByteBuffer.allocate(1);
        if (miss)
          bb.put((byte)0);
        else 
          bb.put((byte)(i & 0xFF));
      break;
      
      case WDSConstants.TYPE_INTEGER_16:
        bb = ByteBuffer.allocate(2);
        if (miss)
          bb.putShort((short)WDSConstants.MISS_INT16);
        else 
          bb.putShort((short)i);
      break;
      
      case WDSConstants.TYPE_U_INTEGER_16:
        bb = ByteBuffer.allocate(2);
        if (miss)
          bb.putChar('\0');
        else 
          bb.putChar((char)(i & 0xFFFF));
      break;
      
      default:
        throw new RuntimeException("Invalid integer type: " + type);
    }
    return bb.array();
  }

  public static final byte[] getBytes(String s) {
    // Uses the platform default charset, as getString does, so the two match only on the same
    // platform setting.
    return s.getBytes();
  }

  public static final double getDouble(byte[] data) {
    double d = ByteBuffer.wrap(data).getDouble();
    // Exact comparison works because the sentinel is written bit for bit by getBytes.
    if (d == WDSConstants.MISS_DOUBLE) {
      return Double.NaN;
    } else {
      return d;
    }
  }

  public static final float getFloat(byte[] data) {
    float f = ByteBuffer.wrap(data).getFloat();
    if (f == WDSConstants.MISS_FLOAT) {
      return Float.NaN;
    } else {
      return f;
    }
  }

  /**
   * Starts at MISS_INT. Signed 8 and 16-bit sentinels map back to MISS_INT, but the unsigned types
   * read a missing value as 0.
   */
  public static final int getInteger(byte[] value, int type) {
    ByteBuffer data = ByteBuffer.wrap(value);
    int i = WDSConstants.MISS_INT;
    switch (type) {
      case WDSConstants.TYPE_INTEGER:
        i = data.getInt();
      break;
      
      case WDSConstants.TYPE_INTEGER_8:
        i = (int)data.get();
        if (i == WDSConstants.MISS_INT8)
          i = WDSConstants.MISS_INT;
      break;
      
      case WDSConstants.TYPE_U_INTEGER_8:
        // Reads the first byte directly and masks it, giving 0 to 255.
        i = (int)(value[0]) & 0xFF;
      break;
      
      case WDSConstants.TYPE_INTEGER_16:
        i = (int)data.getShort();
        if (i == WDSConstants.MISS_INT16)
          i = WDSConstants.MISS_INT;
      break;
      
      case WDSConstants.TYPE_U_INTEGER_16:
        i = (int)data.getChar();
      break;
      
      default:
        throw new RuntimeException("Invalid integer type: " + type);
        
    }
  
    return i;
  }

  public static final String getString(byte[] data) {
    return new String(data);
  }

  /**
   * A null string or a parse failure returns null; getTimestamp returns 0 in the same cases, and
   * the formatters return null.
   */
  public static final Date getDate(String str) {
    Date d = null;
    try {
      synchronized (WDSConstants.DATE_FORMAT) {
        d = WDSConstants.DATE_FORMAT.parse(str.trim());
      }
    } catch (Exception e) {}
    return d;
  }

  public static final long getTimestamp(String str) {
    long l = 0;
    try {
      synchronized (WDSConstants.DATE_FORMAT) {
        l = WDSConstants.DATE_FORMAT.parse(str.trim()).getTime();
      }
    } catch (Exception e) {}
    return l;
  }

  public static final String getWDSDate(Date date) {
    String d = null;
    try {
      synchronized (WDSConstants.DATE_FORMAT) {
        d = WDSConstants.DATE_FORMAT.format(date);
      }
    } catch (Exception e) {}
    return d;
  }

  public static final String getWDSDate(long time) {
    String d = null;
    try {
      synchronized (WDSConstants.DATE_FORMAT) {
        d = WDSConstants.DATE_FORMAT.format(new Date(time));
      }
    } catch (Exception e) {}
    return d;
  }

}
