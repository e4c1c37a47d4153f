/*
 * Plain holder for an image's label, file path and timestamp.
 */
package cln.bestclean.optimize.virus.photo.lock.model;

public class ImageInfo {

	public String label;

	public String path;

	public long timestamp;
}
