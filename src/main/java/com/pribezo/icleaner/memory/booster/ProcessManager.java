package com.pribezo.icleaner.memory.booster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes by reading /proc, for releases where getRunningAppProcesses no
 * longer shows other apps.
 */
public class ProcessManager {

	public static class Process {
		/** The first word of /proc/[pid]/cmdline, which for an app is its package name. */
		public String name;
		public int pid;
		/** The real uid, the first number of the "Uid:" line of /proc/[pid]/status. */
		public int uid;
	}

	/**
	 * One entry for each process whose cmdline can be read. A process that ends while it is being
	 * read is left out.
	 */
	public static List<Process> getRunningApps() {
		List<Process> processes = new ArrayList<Process>();
		File[] dirs = new File("/proc").listFiles();
		if (dirs == null) {
			return processes;
		}
		for (File dir : dirs) {
			// Only all-digit entries are processes. /proc also holds entries such as "self" and
			// "meminfo".
			if (!dir.getName().matches("\\d+")) {
				continue;
			}
			try {
				Process process = new Process();
				process.pid = Integer.parseInt(dir.getName());
				String cmdline = read(new File(dir, "cmdline"));
				// cmdline separates its arguments with NUL bytes. With no NUL the whole text is
				// the name, and an empty cmdline gives the name "".
				int end = cmdline.indexOf('\0');
				process.name = end < 0 ? cmdline : cmdline.substring(0, end);
				process.uid = readUid(new File(dir, "status"));
				processes.add(process);
			} catch (IOException e) {
				// the process ended while it was read
			}
		}
		return processes;
	}

	/**
	 * Reads to the end in 512-byte chunks, because files under /proc report a size of 0 and give
	 * no length up front.
	 */
	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			StringBuilder text = new StringBuilder();
			byte[] buffer = new byte[512];
			int n;
			// A read of 0 or -1 ends the loop.
			while ((n = in.read(buffer)) > 0) {
				text.append(new String(buffer, 0, n, "UTF-8"));
			}
			return text.toString();
		} finally {
			in.close();
		}
	}

	/**
	 * A status with no Uid line throws IOException, so the caller drops that process just as it
	 * drops one that ended.
	 */
	private static int readUid(File status) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(status));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Uid:")) {
					// "Uid:" is followed by the real, effective, saved and filesystem uids,
					// separated by whitespace. For example, "Uid:\t1000\t1000\t1000\t1000" gives
					// 1000.
					return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
				}
			}
			throw new IOException("no Uid line in " + status);
		} finally {
			reader.close();
		}
	}
}
