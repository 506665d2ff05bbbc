/*
 * Keeps one scan's timing and file count, and on demand its located files, and converts them to
 * and from a tab-separated log. write() creates the log and returns a session built from what it
 * wrote. read() builds a session from the two header lines alone, which keeps listing many
 * sessions cheap, and load() later fills the files list from the remaining lines. The files list
 * is the only state that changes, and each load() replaces it whole.
 */
package com.tortelix.scan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The log of one scan: where and when it ran, how many files it located, and those files.
 * <p>
 * A session is kept as a UTF-8 text file (see com.tortelix.session.SessionManager):
 * <pre>
 * line 1:   the base directory of the scan
 * line 2:   start time, stop time, number of files located     (tab separated, epoch ms)
 * line 3..: create time, access time, modify time, owner, group, file name   (one located file)
 * </pre>
 * The file name comes last, so it may itself hold tabs. The session list reads only the first two
 * lines; load() reads the located files.
 */
public class ScanSession {

	private static final Logger log = Logger.getLogger(ScanSession.class);
	private static final String CHARSET = "UTF-8";
	private static final String SEPARATOR = "\t";

	private final String id;
	private final File logFile;
	private final ScanTiming timing;
	private final long totalFilesLocated;
	/**
	 * Starts empty and is only ever replaced by load(), so a session from read() or write() has no
	 * files until load() runs.
	 */
	private List<FileRecord> files = new ArrayList<FileRecord>();

	public ScanSession(String id, File logFile, ScanTiming timing, long totalFilesLocated) {
		this.id = id;
		this.logFile = logFile;
		this.timing = timing;
		this.totalFilesLocated = totalFilesLocated;
	}

	/**
	 * Reads the first two lines of a session log.
	 *
	 * @throws IOException when the file cannot be read or its first two lines are malformed
	 */
	public static ScanSession read(String id, File logFile) throws IOException {
		BufferedReader reader = openReader(logFile);
		try {
			String baseDirectory = reader.readLine();
			String times = reader.readLine();
			// A log with fewer than two lines gives no name or times, so no session is built from
			// it.
			if (baseDirectory == null || times == null) {
				throw new IOException("Incomplete session log " + logFile);
			}
			String[] parts = times.split(SEPARATOR);
			// Only the first three fields are used and any extra ones are ignored; a line holding
			// only a start and a stop splits into two parts and is refused.
			if (parts.length < 3) {
				throw new IOException("Malformed session log " + logFile);
			}
			ScanTiming timing = new ScanTiming(baseDirectory, parseLong(parts[0], logFile),
					parseLong(parts[1], logFile));
			return new ScanSession(id, logFile, timing, parseLong(parts[2], logFile));
		} finally {
			reader.close();
		}
	}

	/**
	 * Writes a session log in the format read by read() and load(): the timing, the number of
	 * files and one line per located file.
	 *
	 * @throws IOException when the file cannot be written
	 */
	public static ScanSession write(String id, File logFile, ScanTiming timing, List<FileRecord> files)
			throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(logFile), CHARSET);
		try {
			writer.write(timing.getBaseDirectory() + "\n");
			// The count is written into the header so read() can report it without reading the
			// file lines.
			writer.write(timing.getStartTime() + SEPARATOR + timing.getStopTime() + SEPARATOR + files.size() + "\n");
			for (FileRecord record : files) {
				writer.write(record.getCreateDate() + SEPARATOR + record.getAccessDate() + SEPARATOR
						+ record.getModifiedDate() + SEPARATOR + record.getOwner() + SEPARATOR
						+ record.getGroup() + SEPARATOR + record.getFileName() + "\n");
			}
		} finally {
			writer.close();
		}
		return new ScanSession(id, logFile, timing, files.size());
	}

	/**
	 * Reads the located files from the log, replacing any read before. Malformed lines are
	 * skipped; if the log cannot be read, the list is left empty.
	 */
	public void load() {
		List<FileRecord> records = new ArrayList<FileRecord>();
		try {
			BufferedReader reader = openReader(logFile);
			try {
				// skip the base directory and the times
				reader.readLine();
				reader.readLine();
				String line;
				while ((line = reader.readLine()) != null) {
					// The limit of six makes the split stop after the fifth tab, so a name such as
					// "a<TAB>b" stays whole in parts[5].
					String[] parts = line.split(SEPARATOR, 6);
					if (parts.length < 6) {
						continue;
					}
					try {
						// Columns map back as write() put them: the sixth is the name, the fourth
						// and fifth are owner and group, and the first three are the times.
						records.add(new FileRecord(parts[5], parts[3], parts[4],
								Long.parseLong(parts[0]), Long.parseLong(parts[1]), Long.parseLong(parts[2])));
					} catch (NumberFormatException e) {
						// Only the three time columns are parsed, so a bad number drops that one
						// line and the rest of the log is still read.
						log.warn("Skipping malformed line in " + logFile + ": " + line);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			log.error("Unable to read session log " + logFile, e);
		}
		// Assigned after the catch, so an error part way through keeps the records read before it,
		// while a log that cannot be opened gives an empty list.
		files = records;
	}

	public String getId() {
		return id;
	}

	/**
	 * The session is named after the folder it scanned.
	 */
	public String getName() {
		return timing.getBaseDirectory();
	}

	/**
	 * The number of files the scan located.
	 */
	public long getSize() {
		// Same value as getTotalFilesLocated(): the count from the log header, not the size of the
		// files list.
		return totalFilesLocated;
	}

	/**
	 * When the scan started, in epoch milliseconds.
	 */
	public long getTimestamp() {
		return timing.getStartTime();
	}

	public ScanTiming getTiming() {
		return timing;
	}

	public long getTotalFilesLocated() {
		return totalFilesLocated;
	}

	/**
	 * The located files read by the last load(); empty before it.
	 */
	public List<FileRecord> getFiles() {
		return files;
	}

	private static BufferedReader openReader(File file) throws IOException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(file), CHARSET));
	}

	private static long parseLong(String value, File file) throws IOException {
		try {
			// Trimming lets surrounding whitespace pass, and a bad value becomes an IOException,
			// so callers of read() see one failure type.
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new IOException("Malformed number " + value + " in session log " + file);
		}
	}
}
