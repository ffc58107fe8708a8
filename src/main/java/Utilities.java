import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
* static helpers: event and exception logs, time stamps, compression, file copy
*/
public class Utilities {

	/**
	 * Event lines carry this "%%" header. Exception lines in this class use "$$".
	 */
	private static String evtHeader = "%%Utilities ";

	/**
	* makes the log folder and the exception log, and marks the start of logging in the event log
	*/
	public static void startLogger() {
		// Only the event log's folder is made. The exception log is expected to sit in a folder
		// that already exists.
		new File(Constants.EventLogFile).getParentFile().mkdirs();
		try {
			// createNewFile leaves an existing log untouched, so each start adds to the old lines.
			new File(Constants.ExceptionLogFile).createNewFile();
		} catch (IOException ignore) { }
		logMessage(evtHeader + "logger started");
	} // startLogger

	/**
	* marks the end of logging in the event log
	*/
	public static void stopLogger() {
		logMessage(evtHeader + "logger stopped");
	} // stopLogger

	public static void logMessage(String message) {
		log(Constants.EventLogFile, message);
	} // logMessage

	public static void logException(String message) {
		log(Constants.ExceptionLogFile, message);
	} // logException

	/**
	* appends a time stamped line to a log; a log that can't be written is skipped
	*/
	private static synchronized void log(String logFile, String message) {
		// The log opens in append mode, once per line, so a failed write loses only that line.
		// Being synchronized keeps lines from threads in this JVM from interleaving.
		try (FileWriter writer = new FileWriter(logFile, true)) {
			writer.write(getTimeStamp() + " " + message + "\n");
		} catch (IOException ignore) { }
	} // log

	public static String getEventLog() {
		return readLog(Constants.EventLogFile);
	} // getEventLog

	public static String getExceptionLog() {
		return readLog(Constants.ExceptionLogFile);
	} // getExceptionLog

	/**
	 * Shares the lock with log, so a read never sees a half-written line. A missing log reads as
	 * an empty string.
	 */
	private static synchronized String readLog(String logFile) {
		try {
			return new String(Files.readAllBytes(new File(logFile).toPath()));
		} catch (IOException e) {
			return "";
		}
	} // readLog

	public static String getTimeStamp() {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	} // getTimeStamp

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	} // getCurrentDate

	public static String getFileTimeStamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	} // getFileTimeStamp

	/**
	* @return milliseconds from now till the next midnight
	*/
	public static long millisTillEndOfDay() {
		Calendar midnight = Calendar.getInstance();
		// The day is advanced before the time is zeroed, and Calendar rolls the month and year
		// over. At 23:30:00 this gives 1,800,000 ms.
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		return midnight.getTimeInMillis() - System.currentTimeMillis();
	} // millisTillEndOfDay

	/**
	* gzips inFile into outFile
	*
	* @return true when outFile is written
	*/
	public static boolean compressFile(String inFile, String outFile, boolean deleteInFile) {
		try (InputStream in = new FileInputStream(inFile);
			OutputStream out = new GZIPOutputStream(new FileOutputStream(outFile))) {
			// Closing the gzip stream writes its trailer. A failure leaves a partial outFile and
			// keeps inFile.
			in.transferTo(out);
		} catch (IOException e) {
			logException("$$Utilities compressFile " + inFile + ": " + e);
			return false;
		}
		if (deleteInFile)
			new File(inFile).delete();
		return true;
	} // compressFile

	/**
	* stacks the files of inDir in one zip archive and gzips it into outFile
	*/
	public static void compressDirectory(String inDir, String outFile, boolean deleteInFiles) {
		// Subfolders are skipped. A missing inDir gives null, and then an empty archive is still
		// written.
		File[] files = new File(inDir).listFiles(File::isFile);
		if (files == null)
			files = new File[0];
		// The result is a zip archive wrapped in gzip. Entries hold bare file names, so nested
		// paths are lost.
		try (ZipOutputStream zip = new ZipOutputStream(new GZIPOutputStream(new FileOutputStream(outFile)))) {
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		} catch (IOException e) {
			logException("$$Utilities compressDirectory " + inDir + ": " + e);
			return;
		}
		// Files are deleted only after the whole archive closed without error.
		if (deleteInFiles)
			for (File file : files)
				file.delete();
	} // compressDirectory

	/**
	* copies a file
	*
	* @return 0 - copied, 1 - no source file, 2 - destination exists and
	*         overwrite is false, 3 - I/O error; the reason goes to errMsg
	*/
	public static int copyFile(String inFile, String destination, boolean overwrite, StringBuffer errMsg) {
		File in = new File(inFile);
		File dest = new File(destination);
		// A directory counts as no source. Messages are appended, so errMsg should come in empty.
		if (!in.isFile()) {
			errMsg.append("No such file " + inFile);
			return 1;
		}
		if (dest.exists() && !overwrite) {
			errMsg.append(destination + " already exists");
			return 2;
		}
		try {
			Files.copy(in.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			errMsg.append("Error copying " + inFile + " to " + destination + ": " + e);
			return 3;
		}
		return 0;
	} // copyFile
} // class Utilities
