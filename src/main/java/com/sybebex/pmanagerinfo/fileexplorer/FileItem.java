/*
 * Immutable entry for one row of the file list, holding display text, a path and an icon name, and
 * ordered case-insensitively by name.
 */
package com.sybebex.pmanagerinfo.fileexplorer;

public class FileItem implements Comparable {
	private final String name;
	private final String date;
	private final String summary;
	private final String iconName;
	private final String path;

	/**
	 * Lowercases both names before comparing, so "B.xml" sorts after "a.xml"; a null name here
	 * throws IllegalArgumentException, and a null name on the other item throws
	 * NullPointerException.
	 */
	public int compareByName(FileItem fileItem) {
		if (this.name == null) {
			throw new IllegalArgumentException();
		}
		return this.name.toLowerCase().compareTo(fileItem.getName().toLowerCase());
	}

	public FileItem(String name, String summary, String date, String path, String iconName) {
		this.name = name;
		this.summary = summary;
		this.date = date;
		this.path = path;
		this.iconName = iconName;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Comparable is raw, so passing anything but a FileItem throws ClassCastException.
	 */
	public int compareTo(Object fileItem) {
		return this.compareByName((FileItem) fileItem);
	}

	public String getPath() {
		return path;
	}

	public String getIconName() {
		return iconName;
	}
}
