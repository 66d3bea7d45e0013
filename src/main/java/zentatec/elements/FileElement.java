/*
 * Models one file shown on a page. It tells images and videos apart by file extension and renders
 * itself as a JavaScript object literal with src and type, plus title, img, w and h only when they
 * hold a value. Its static escape is also used by Page and Index for their string fields.
 */
package zentatec.elements;

import java.util.Arrays;

public class FileElement {

	private String type = "data";
	private String src;
	private String title;
	private String img;
	private int width = 0;
	private int height = 0;
	private final String[] VIDEO_TYPES = new String[] {"avi", "mp4", "3g2", "3gp",
			"3gp2", "3gpp", "amv", "asf", "bik", "bin", "divx", "drc", "dv", "f4v",
			"flv", "gvi", "gxf", "iso", "m1v", "m2v", "m2t", "m2s", "m4v", "mkv",
			"mov", "mp2", "mp2v", "mp4v", "mpe", "mpeg", "mpeg1", "mpeg2", "mpeg4",
			"mpg", "mpv2", "mts", "mtv", "mxf", "mxg", "nsv", "nuv", "ogg", "ogm",
			"ogv", "ogx", "ps", "rec", "rm", "rmvb", "rpl", "thp", "tod", "ts", "tts",
			"txd", "vob", "vro", "webm", "wm", "wmv", "wtv", "xesc"};
	private final String[] IMAGE_TYPES = new String[] {"bmp", "dib", "jpg", "jpeg", 
			"jpe", "jfif", "gif", "tif", "tiff", "png", "ico"};
	
	public FileElement(String type, String src, String title, String img) {
		this.type = type;
		this.src = src;
		this.title = title;
		this.img = img;
	}
	
	/**
	 * Returns the lowercased text after the last dot, so "Clip.MP4" gives "mp4". A name with no
	 * dot, or one ending in a dot, comes back whole and is not lowercased.
	 */
	private String getFileExtension(String fileName) {
		if (fileName.contains(".") && fileName.charAt(fileName.length() - 1) != '.')
			return fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length()).toLowerCase();
		else
			return fileName;
	}
	
	/**
	 * Escapes backslashes and double quotes so the value can stand inside a JavaScript string
	 * literal, e.g. a file named say "hi".png.
	 */
	static String escape(String value) {
		return value != null ? value.replace("\\", "\\\\").replace("\"", "\\\"") : value;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Image or video is decided only by the extension of src, never by the file's contents.
	 */
	public boolean isImage() {
		return Arrays.asList(IMAGE_TYPES).contains(getFileExtension(src));
	}
	
	public boolean isVideo() {
		return Arrays.asList(VIDEO_TYPES).contains(getFileExtension(src));
	}
	
	@Override
	public String toString() {
		String json = "";
		
		json += "{\n" + "src: \"" + escape(src) + "\"";
		json += ",\ntype: \"" + escape(type) + "\"";
		if (title != null && !title.isEmpty()) 
			json += ",\ntitle: \"" + escape(title) + "\"";
		if (img != null && !img.isEmpty()) 
			json += ",\nimg: \"" + escape(img) + "\"";
		// A width or height of 0, as set when an image's size could not be read, leaves that key
		// out.
		if (width > 0) 
			json += ",\nw: " + width;
		if (height > 0) 
			json += ",\nh: " + height;
		json += "\n" + "}";
		
		return json;
	}

}
