/*
 * Immutable record of one listed app (package, label, icon, memory size) plus a mutable checked
 * flag, which is the only state that changes after construction.
 */
package cln.bestclean.optimize.virus.clean.memory.model;

import android.graphics.drawable.Drawable;

/**
 * One app with running processes, as listed by the memory cleaner. The size is in bytes; a new
 * entry starts checked, so it is cleaned unless the user unchecks it.
 */
public class ProcessInfo {
	private final String packName;
	private final String appName;
	private final Drawable appIcon;
	private final long memSize;
	private boolean checked = true;

	public ProcessInfo(String packName, String appName, Drawable appIcon, long memSize) {
		this.packName = packName;
		this.appName = appName;
		this.appIcon = appIcon;
		this.memSize = memSize;
	}

	public String getPackName() {
		return packName;
	}

	public String getAppName() {
		return appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public long getMemSize() {
		return memSize;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Only flips the flag and notifies nothing, so a list showing this entry must redraw it
	 * itself.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
