package com.vallavio.aberdeen.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Class for reading from a StringBuffer with a Reader API without having to
 * create a copy of the data in another string or array.
 *
 */
public final class StringBufferReader
	extends Reader
{
	/** StringBuffer that this stream is working on */
	private StringBuffer buffer;
	/** length of the buffer */
	private int length;
	/** next read position */
	private int next = 0;
	/** mark point */
	private int mark = 0;

	/**
	 * Constructs a new StringBufferReader for a StringBuffer.
	 * 
	 * @param stringBuffer The StringBuffer to read from.
	 */
	public StringBufferReader(StringBuffer stringBuffer)
	{
		super();
		this.buffer = stringBuffer;
		// The length is fixed here. Text appended later is never read, and the buffer must not be
		// shortened while reading, or getChars/charAt can throw.
		this.length = stringBuffer.length();
	}

	/**
	 * Makes sure that the reader has not been closed.
	 * 
	 * @throws IOException
	 */
	private void ensureOpen()
		throws IOException
	{
		if (buffer == null)
		{
			throw new IOException("Stream closed");
		}
	}

	/**
	 * Closes the reader.
	 * <p>
	 * The stream can be closed multiple times.
	 * 
	 * @throws IOException
	 */
	public void close()
		throws IOException
	{
		// Only drops the reference; later calls fail in ensureOpen(), and calling close again is
		// harmless.
		buffer = null;
	}

	/**
	 * Reads characters into a portion of an array.
	 * 
	 * @param cbuf The destination buffer.
	 * @param off The offset at which to start storing characters.
	 * @param len The maximum number of characters to read.
	 * @return The number of characters read, or <code>-1</code> if
	 *         the end of the stream has been reached.
	 * @throws IOException
	 */
	public int read(char cbuf[], int off, int len)
		throws IOException
	{
		synchronized (lock)
		{
			ensureOpen();

			// The off + len < 0 test catches int overflow, which the other checks miss.
			if (off < 0 || off > cbuf.length
				|| len < 0 || off + len > cbuf.length
				|| off + len < 0)
			{
				throw new IndexOutOfBoundsException();
			}
			else if (len == 0)
			{
				return 0;
			}

			// EOF?
			if (next >= length) return -1;

			// Example: length 10, next 8, len 5 gives n = 2.
			int n = Math.min(length - next, len);
			buffer.getChars(next, next + n, cbuf, off);
			next += n;
			return n;
		}
	}

	/**
	 * Reads a character.
	 * 
	 * @return The character read, or <code>-1</code> if
	 *         the end of the stream has been reached.
	 * @throws IOException
	 */
	public int read()
		throws IOException
	{
		synchronized (lock)
		{
			ensureOpen();

			// EOF?
			if (next >= length) return -1;

			return buffer.charAt(next++);
		}
	}

	/**
	 * The whole buffer stays available, so readAheadLimit is only checked for sign.
	 */
	public void mark(int readAheadLimit)
		throws IOException
	{
		if (readAheadLimit < 0)
		{
			throw new IllegalArgumentException("Read-ahead limit < 0");
		}

		synchronized (lock)
		{
			ensureOpen();
			mark = next;
		}
	}

	public boolean markSupported()
	{
		return true;
	}

	/**
	 * Data is already in memory, so an open reader never blocks.
	 */
	public boolean ready()
		throws IOException
	{
		synchronized (lock)
		{
			ensureOpen();
		}
		return true;
	}

	/**
	 * Resets the stream to the most recent mark, or to the beginning
	 * if it has never been marked.
	 * 
	 * @throws IOException
	 */
	public void reset()
		throws IOException
	{
		synchronized (lock)
		{
			ensureOpen();
			next = mark;
		}
	}

	/**
	 * Skips a number of characters.
	 * 
	 * @param n The number of characters to skip.
	 * @return The number of characters skipped.
	 * @throws IOException
	 */
	public long skip(long n)
		throws IOException
	{
		synchronized (lock)
		{
			ensureOpen();

			// EOF?
			if (next >= length)
			{
				return 0;
			}

			long _n = Math.min(length - next, n);
			// A negative n moves backwards but not before the start: next 5 and n -8 gives -5.
			_n = Math.max(-next, _n);
			next += _n;
			return _n;
		}
	}
}
