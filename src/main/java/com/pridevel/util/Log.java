/*
 * Mirrors Android log calls into a daily file on external storage while still sending each entry
 * to the platform log. Each level method goes through println, which writes the entry with logToSD
 * and then calls android.util.Log.println. logToSD opens the shared writer out through
 * openLogFile, writes one entry and closes it again, so each entry reopens today's file and
 * appends to it. When storage is not mounted or the file can't be opened, the entry is printed to
 * standard output instead.
 */
package com.pridevel.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {

	protected static final boolean DEBUG = true;

	protected static final String TAG = "LogToSD";

	protected static final String dirName = "/bellator";
	/**
	 * %s is filled with the yyyy-MM-dd date from Formatter.date, giving one file per calendar day.
	 */
	protected static final String fileName = dirName + "/log_%s.log";
	/**
	 * Set by openLogFile and reset to null after each entry, whether the write worked or failed.
	 */
	protected static BufferedWriter out = null;

	private Log() {
	}

	/**
	 * Reuses an open writer; otherwise it checks that storage is mounted, creates the directory
	 * and file as needed and opens the file. Any exception is only logged, leaving out null, so
	 * the result is false and the caller falls back to standard output.
	 */
	protected static boolean openLogFile() {
		if (out == null) {
			String sdStatus = Environment.getExternalStorageState();// 检查sd状态
			if (sdStatus != null && sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				try {
					File sdDir = new File(Environment
							.getExternalStorageDirectory().toString() + dirName);
					if (!sdDir.exists()) {
						sdDir.mkdirs();
					}
					File logFile = new File(Environment
							.getExternalStorageDirectory().toString()
							+ String.format(fileName,
									Formatter.date.format(new Date())));

					if (!logFile.exists()) {
						if (DEBUG)
							android.util.Log.d(TAG,
									"Create the file:" + logFile.getAbsolutePath());
						logFile.createNewFile();
					}

					// Append mode keeps earlier entries from the same day when the file is
					// reopened.
					out = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(logFile, true)));

				} catch (Exception e) {
					if (DEBUG)
						android.util.Log.d(TAG, e.getMessage());
				}
			} else {
				if (DEBUG)
					android.util.Log.d(TAG,
							"SD card is not avaiable/writeable right now.");
			}
		}
		return out == null ? false : true;
	}

	// 格式: “优先级   yyyy/MM/dd HH:mm:ss.SSS   TAG: 标签
	// Log内容”
	private static synchronized void logToSD(int priority, String tag, String msg,
			Throwable tr) {
		if (msg == null) {
			msg = "null";
		}
		// Runs under the class lock, so only one thread at a time opens, writes and closes the
		// shared writer.
		if (openLogFile()) {
			try {
				switch (priority) {
				case android.util.Log.VERBOSE:// 2
					out.write("V");
					break;
				case android.util.Log.DEBUG: // 3
					out.write("D");
					break;
				case android.util.Log.INFO: // 4
					out.write("I");
					break;
				case android.util.Log.WARN: // 5
					out.write("W");
					break;
				case android.util.Log.ERROR: // 6
					out.write("E");
					break;
				case android.util.Log.ASSERT: // 7
					out.write("A");
					break;
				default:
					out.write("V");
				}
				out.write("   ");
				// Each entry gets a priority letter, a millisecond timestamp and the tag on one
				// line, then the message and any stack trace, then a blank line.
				out.write(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS")
						.format(new Date()));
				out.write("   TAG: ");
				if (tag != null) {
					out.write(tag);
				} else {
					out.write("null");
				}
				out.write("\n");
				if (msg != null) {
					out.write(msg);
					out.write("\n");
				}
				if (tr != null) {
					out.write(getStackTraceString(tr));
					out.write("\n");
				}
				out.write("\n");
				// Closing flushes the buffer to the file; because out is dropped, the next entry
				// opens the file again, and after midnight that is a new day's file.
				out.close();
				out = null;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed write drops the writer too, so the next call reopens the file.
				try {
					out.close();
				} catch (Exception ignored) {
				}
				out = null;
			}
		} else {
			// Fallback path: the same letter, timestamp and tag layout goes to standard output.
			String prio;
			switch (priority) {
			case android.util.Log.VERBOSE:// 2
				prio = "V";
				break;
			case android.util.Log.DEBUG: // 3
				prio = "D";
				break;
			case android.util.Log.INFO: // 4
				prio = "I";
				break;
			case android.util.Log.WARN: // 5
				prio = "W";
				break;
			case android.util.Log.ERROR: // 6
				prio = "E";
				break;
			case android.util.Log.ASSERT: // 7
				prio = "A";
				break;
			default:
				prio = "V";
			}
			System.out.println(prio
					+ "   "
					+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS")
							.format(new Date()) + "   TAG: "
					+ (tag == null ? "null" : tag) + "\n  "
					+ (msg == null ? "null" : msg)
					+ (tr == null ? "" : "\n  " + getStackTraceString(tr)));
		}
	}

	public static int v(String tag, String msg) {
		return println(android.util.Log.VERBOSE, tag, msg, null);
	}

	public static int v(String tag, String msg, Throwable tr) {
		return println(android.util.Log.VERBOSE, tag, msg, tr);
	}

	public static int d(String tag, String msg) {
		return println(android.util.Log.DEBUG, tag, msg, null);
	}

	public static int d(String tag, String msg, Throwable tr) {
		return println(android.util.Log.DEBUG, tag, msg, tr);
	}

	public static int i(String tag, String msg) {
		return println(android.util.Log.INFO, tag, msg, null);
	}

	public static int i(String tag, String msg, Throwable tr) {
		return println(android.util.Log.INFO, tag, msg, tr);
	}

	public static int w(String tag, String msg) {
		return println(android.util.Log.WARN, tag, msg, null);
	}

	public static int w(String tag, String msg, Throwable tr) {
		return println(android.util.Log.WARN, tag, msg, tr);
	}

	public static int w(String tag, Throwable tr) {
		// tr must be non-null; its message becomes the entry text.
		return println(android.util.Log.WARN, tag, tr.getMessage(), tr);
	}

	public static int e(String tag, String msg) {
		return println(android.util.Log.ERROR, tag, msg, null);
	}

	public static int e(String tag, String msg, Throwable tr) {
		return println(android.util.Log.ERROR, tag, msg, tr);
	}

	/**
	 * If the platform call throws, the result falls back to whether a file writer is open at that
	 * moment.
	 */
	public static boolean isLoggable(String tag, int level) {
		boolean loggable = false;
		try {
			loggable = android.util.Log.isLoggable(tag, level);
		} catch (Exception e) {
			loggable = out != null ? true : false;
		}
		return loggable;
	}

	/**
	 * Returns "" for null, and also when any throwable in the cause chain is an
	 * UnknownHostException, so those traces are left out.
	 */
	public static String getStackTraceString(Throwable tr) {
		if (tr != null) {
			Throwable tmp = tr;
			while (tmp != null) {
				if (tmp instanceof UnknownHostException) {
					return "";
				}
				tmp = tmp.getCause();
			}
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			tr.printStackTrace(pw);
			pw.flush();
			return sw.toString();
		}
		return "";
	}

	/**
	 * The file gets the message and the trace on separate lines, while the platform log gets the
	 * message directly followed by the trace text; the platform's return value is passed back.
	 */
	public static int println(int priority, String tag, String msg,
			Throwable tr) {
		logToSD(priority, tag, msg, tr);
		return android.util.Log.println(priority, tag,
				(msg == null ? "null" : msg) + getStackTraceString(tr));
	}
}
