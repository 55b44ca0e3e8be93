/*
 * Keeps a log directory in check by zipping old .log files into one csvLog_ archive and then
 * deleting them, while old zips and very old logs are deleted outright. All ages are milliseconds
 * compared against each file's last-modified time. Servers sharing the directory coordinate
 * through per-host .lock files: workExclusive calls tryLock, runs work only when the lock is won,
 * then calls unLock to remove the lock files.
 */
package com.jalderia.erfsa.bl;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AutoSetupLogCleaner {

	private static final String COMPUTERNAME = "COMPUTERNAME";
	private static final String HOSTNAME = "HOSTNAME";
	private static final String LOCK_STR = "Lock against other server for archiving/deleting";
	private static final int BUFFER = 2048;
	public static final String LOG = ".log";
	public static final String ARC = ".zip";
	public static final String ZIPNAMEBEG = "csvLog_";
	public static final String LOCK = ".lock";
	private String logDirPath = "";
	/**
	 * One day in milliseconds, 86,400,000; the int product fits before it is widened to long.
	 */
	private static final long ONEDAY = 1000 * 60 * 60 * 24;
	private long archiveAfter = 60 * ONEDAY; // default two month
	private long waitPeriod = 30 * ONEDAY; // default one month
	private long deleteArcivesAfter = archiveAfter; // same as archiving
	private int lockTimeout = 1000 * 60 * 15; // 15 minutes

	protected int getLockTimeout() {
		return this.lockTimeout;
	}

	protected void setLockTimeout(int lockTimeout) {
		this.lockTimeout = lockTimeout;
	}

	/**
	 * Ensures the path ends with a separator, since every file path here is built by plain string
	 * concatenation with a file name.
	 */
	public AutoSetupLogCleaner(String logDirPath) {
		this.logDirPath = logDirPath;
		if (!logDirPath.endsWith(File.separator)) {
			this.logDirPath += File.separator;
		}

	}

	public AutoSetupLogCleaner(String logDirPath, long waitPeriod,
			long archiveAfter, long deleteAfter, int locktimeout) {
		this(logDirPath);
		this.waitPeriod = waitPeriod;
		this.archiveAfter = archiveAfter;
		this.deleteArcivesAfter = deleteAfter;
		this.lockTimeout = locktimeout;
	}

	protected String getLogDirPath() {
		return logDirPath;
	}

	protected void setLogDirPath(String logDirPath) {
		this.logDirPath = logDirPath;
	}

	protected long getWaitPeriod() {
		return waitPeriod;
	}

	protected void setWaitPeriod(long waitPeriod) {
		this.waitPeriod = waitPeriod;
	}

	protected long getArchiveAfter() {
		return archiveAfter;
	}

	protected void setArchiveAfter(long archiveAfter) {
		this.archiveAfter = archiveAfter;
	}

	protected long getDeleteAfter() {
		return deleteArcivesAfter;
	}

	protected void setDeleteAfter(long deleteAfter) {
		this.deleteArcivesAfter = deleteAfter;
	}

	/**
	 * Collects zips older than the delete age plus logs older than the delete age and archive age
	 * together; with the defaults that is zips over 60 days and logs over 120 days.
	 */
	public List<File> getList4Deleting() {
		List<File> res = getArcsOlderThan(deleteArcivesAfter);
		res.addAll(getLogsOlderThan(deleteArcivesAfter + archiveAfter));
		return res;
	}

	public File[] getFileArray4Extension(String extension) {
		File dir = new File(logDirPath);
		FilenameFilter logFilter = new FileNameExtensionFilter(extension);

		File[] allFiles = dir.listFiles(logFilter);
		return allFiles;
	}

	public List<File> getList4Archiving() {
		return getLogsOlderThan(archiveAfter);
	}

	protected List<File> getLogsOlderThan(long timeoffset) {
		List<File> res = new ArrayList<File>();

		addFileArray4ExtensionOlder(res, LOG, timeoffset);
		return res;
	}

	protected List<File> getArcsOlderThan(long timeoffset) {
		List<File> res = new ArrayList<File>();

		addFileArray4ExtensionOlder(res, ARC, timeoffset);
		return res;
	}

	protected void addFileArray4ExtensionOlder(List<File> res, String extension, long timeoffset) {
		File[] allLogs = getFileArray4Extension(extension);
		for (int i = 0; i < allLogs.length; i++) {
			// A file qualifies when lastModified plus the offset is still before now, e.g. with an
			// offset of 60 days a file last changed 61 days ago is added.
			if (allLogs[i].lastModified() + timeoffset < System
					.currentTimeMillis()) {
				res.add(allLogs[i]);
			}
		}
	}

	/**
	 * Returns the number of entries visited; the boolean result of File.delete is not inspected.
	 */
	public int delete(List<File> files2Del) {
		int delFiles = 0;
		for (File file : files2Del) {
			file.delete();
			delFiles++;
		}
		return delFiles;

	}

	/**
	 * Writes all files into one zip, named by createZipName, inside the log directory, and each
	 * entry keeps its source's modification time; a null or empty list writes nothing and returns
	 * 0.
	 */
	public int archive(List<File> files2Arc) throws IOException {
		byte data[] = new byte[BUFFER];
		int archivedFiles = 0;
		if ((files2Arc != null) && (!files2Arc.isEmpty())) {
			String zipName = createZipName(files2Arc);

			FileOutputStream dest = new FileOutputStream(new File(logDirPath
					+ zipName));
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));

			for (File file : files2Arc) {
				ZipEntry entry = new ZipEntry(file.getName());
				entry.setTime(file.lastModified());
				out.putNextEntry(entry);
				FileInputStream in = new FileInputStream(file);
				int count;
				while ((count = in.read(data)) > 0) {
					out.write(data, 0, count);
				}
				out.closeEntry();
				in.close();
				archivedFiles++;
			}
			out.flush();
			out.close();

		}

		return archivedFiles;
	}

	/**
	 * The name is csvLog_ followed by year-month-day of the first list element and of the last,
	 * joined by an underscore, with the fields taken from Calendar as they are; only the first day
	 * is zero-padded.
	 */
	private String createZipName(List<File> files2Arc) {
		String zipName = ZIPNAMEBEG;
		Calendar calendarFirst = new GregorianCalendar();
		Calendar calendarLast = new GregorianCalendar();
		calendarFirst.setTimeInMillis(files2Arc.get(0).lastModified());
		calendarLast.setTimeInMillis(files2Arc.get(files2Arc.size() - 1)
				.lastModified());
		int dayFirst = calendarFirst.get(Calendar.DAY_OF_MONTH);

		zipName += calendarFirst.get(Calendar.YEAR) + "-"
				+ calendarFirst.get(Calendar.MONTH) + "-"
				+ (dayFirst < 10 ? "0" + dayFirst : dayFirst) + "_"
				+ +calendarLast.get(Calendar.YEAR) + "-"
				+ calendarLast.get(Calendar.MONTH) + "-"
				+ calendarLast.get(Calendar.DAY_OF_MONTH);

		// When archiving runs more often than daily, or a zip of the same name already exists,
		// two runs can cover the same dates, so a timestamp is added to keep the zip names apart.
		if (archiveAfter < ONEDAY || new File(logDirPath + zipName + ARC).exists()) {
			zipName += System.currentTimeMillis();

		}
		zipName += ARC;
		return zipName;
	}

	/**
	 * Deleting runs first so files already due for deletion are not archived again; archived logs
	 * are removed only when every listed file went into the zip, and an IOException from archive
	 * skips that deletion.
	 */
	public void work() throws IOException {
		delete(getList4Deleting());
		List<File> list = getList4Archiving();
		if (archive(list) == list.size()) {
			delete(list);
		}

	}

	public void unLock() {
		File[] lock = getFileArray4Extension(LOCK);
		for (int i = 0; i < lock.length; i++) {
			lock[i].setWritable(true);
			lock[i].delete();
		}

	}

	/**
	 * synchronized only orders calls within this JVM; other servers are kept apart by the lock
	 * files.
	 */
	public synchronized boolean tryLock() throws IOException {
		File[] lock = getFileArray4Extension(LOCK);
		// The host name comes from COMPUTERNAME, then HOSTNAME, else an empty string, and names
		// the lock file host.lock.
		String host = System.getenv().get(COMPUTERNAME);
		if (host == null) {
			host = System.getenv().get(HOSTNAME);
			if (host == null) {
				host = "";
			}
		}
		if (lock.length > 0) {
			for (int i = 0; i < lock.length; i++) {
				// A lock touched within lockTimeout counts as held and makes this call fail; older
				// locks are treated as abandoned and are removed so the run can go on.
				if (lock[i].lastModified() >= (System.currentTimeMillis() - lockTimeout)) {
					return false;
				}
				lock[i].setWritable(true);
				lock[i].delete();
			}
		}

		// lock
		File lockFile = new File(logDirPath + File.separator + host + LOCK);
		BufferedWriter out = new BufferedWriter(new FileWriter(lockFile));
		out.write(LOCK_STR);
		out.close();
		lockFile.setReadOnly();

		// Another server may have written its lock at the same moment, so this one backs off.
		if (getFileArray4Extension(LOCK).length > 1) {
			lockFile.setWritable(true);
			lockFile.delete();
			return false;
		}

		return true;
	}

	/**
	 * If work throws, unLock is skipped and the lock file stays until it is older than
	 * lockTimeout, when the next tryLock removes it.
	 */
	public void workExclusive() throws IOException {
		if (tryLock()) {
			work();
			unLock();
		}
	}

}
