/*
 * Holds one gallery folder's name, its number of images and the path of the image shown as its
 * cover.
 */
package cln.bestclean.optimize.virus.photo.lock.model;

public class ImageFolder {
	private String name;
	private int count;
	private String coverPath;

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
