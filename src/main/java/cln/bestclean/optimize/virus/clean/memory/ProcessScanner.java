/*
 * Builds the list in two steps. The scan methods fill a map from package name to pids through
 * addPid. toProcessInfos then turns each entry into a ProcessInfo and sums PSS through memorySize.
 * The map is a LinkedHashMap, so results keep the order in which packages were first seen. A
 * failure while gathering is printed, and the packages found so far are still returned.
 */
package cln.bestclean.optimize.virus.clean.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import cln.bestclean.optimize.virus.clean.memory.model.ProcessInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the other apps' running processes, one ProcessInfo per package with the summed PSS of its
 * processes in bytes. This app and system apps are left out. Both methods always return a list.
 */
public class ProcessScanner {

	/** Below Lollipop every app's processes are visible through getRunningAppProcesses. */
	public static List<ProcessInfo> scanProcesses(Context context) {
		Map<String, List<Integer>> pids = new LinkedHashMap<String, List<Integer>>();
		try {
			addAppProcesses(activityManager(context), pids);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return toProcessInfos(context, pids);
	}

	/**
	 * From Lollipop on, getRunningAppProcesses may hold only this app, so the packages that run
	 * services are added too.
	 */
	public static List<ProcessInfo> scanProcessesLollipop(Context context) {
		Map<String, List<Integer>> pids = new LinkedHashMap<String, List<Integer>>();
		try {
			ActivityManager am = activityManager(context);
			addAppProcesses(am, pids);
			// At most 100 services are requested. A service's package with pid 0 still gets a map
			// entry without pids, so it is listed with 0 bytes.
			List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
			if (services != null) {
				for (ActivityManager.RunningServiceInfo service : services) {
					if (service.service != null) {
						addPid(pids, service.service.getPackageName(), service.pid);
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return toProcessInfos(context, pids);
	}

	private static ActivityManager activityManager(Context context) {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	private static void addAppProcesses(ActivityManager am, Map<String, List<Integer>> pids) {
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// A process shared by several packages puts its pid under each of them, so its memory
			// is counted once per package.
			if (process.pkgList != null && process.pkgList.length > 0) {
				for (String pkg : process.pkgList) {
					addPid(pids, pkg, process.pid);
				}
			} else if (process.processName != null) {
				// A process named "pkg:remote" belongs to pkg.
				addPid(pids, process.processName.split(":")[0], process.pid);
			}
		}
	}

	private static void addPid(Map<String, List<Integer>> pids, String pkg, int pid) {
		List<Integer> list = pids.get(pkg);
		if (list == null) {
			list = new ArrayList<Integer>();
			pids.put(pkg, list);
		}
		// The entry is created even for an invalid pid, and a pid already listed for the package
		// is not added twice.
		if (pid > 0 && !list.contains(pid)) {
			list.add(pid);
		}
	}

	private static List<ProcessInfo> toProcessInfos(Context context, Map<String, List<Integer>> pids) {
		List<ProcessInfo> result = new ArrayList<ProcessInfo>();
		PackageManager pm = context.getPackageManager();
		ActivityManager am = activityManager(context);
		for (Map.Entry<String, List<Integer>> entry : pids.entrySet()) {
			String pkg = entry.getKey();
			if (pkg.equals(context.getPackageName())) {
				continue;
			}
			try {
				ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
				if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					continue;
				}
				CharSequence label = info.loadLabel(pm);
				result.add(new ProcessInfo(pkg, label != null ? label.toString() : pkg,
						info.loadIcon(pm), memorySize(am, entry.getValue())));
			} catch (PackageManager.NameNotFoundException e) {
				// The package went away during the scan.
			} catch (RuntimeException e) {
				// Any other failure for one package is printed, and only that package is left out.
				e.printStackTrace();
			}
		}
		return result;
	}

	/** Sum of the processes' total PSS (reported in KiB), in bytes; 0 when it can't be read. */
	private static long memorySize(ActivityManager am, List<Integer> pidList) {
		if (pidList.isEmpty()) {
			return 0;
		}
		int[] pids = new int[pidList.size()];
		for (int i = 0; i < pids.length; i++) {
			pids[i] = pidList.get(i);
		}
		Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
		long size = 0;
		if (infos != null) {
			for (Debug.MemoryInfo info : infos) {
				if (info != null) {
					// The 1024L makes the product a long, so 3,000,000 KiB becomes 3,072,000,000
					// bytes instead of overflowing an int. Pids of 20480 and 10240 KiB sum to
					// 31,457,280 bytes.
					size += info.getTotalPss() * 1024L;
				}
			}
		}
		return size;
	}
}
