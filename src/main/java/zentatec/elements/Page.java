/*
 * Holds one page's file elements and metadata and renders the page file as "var pageFile = {...}".
 * The output has the type, the display name as title, an optional description, download link and
 * banner, and the items sorted by file title. The type is worked out from the elements on first
 * use, by toString or getType, and then kept.
 */
package zentatec.elements;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class Page {

	private final String VIDEO_TYPE = "video";
	private final String IMAGE_TYPE = "image";
	private final String DATA_TYPE = "data";
	private List<FileElement> list = new LinkedList<FileElement>();
	private String type;
	private String title;
	private String displayName;
	private String description;
	private String download_link;
	private String banner;
	
	public Page(String title, String displayName, String description, String download_link, String banner) {
		this.title = title;
		this.displayName = displayName;
		this.description = description;
		this.download_link = download_link;
		this.banner = banner;
	}
	
	public boolean pushFileElement(FileElement element) {
		return list.add(element);
	}
	
	@Override
	public String toString() {
		if (type == null)
			guessPageType();
		
		// Sorting by title reorders the stored list in place.
		list.sort(Comparator.comparing(FileElement::getTitle));
		
		String json = "";
		
		json += "var pageFile = {";
		
		json += "\n" + "type: \"" + type + "\",";
		json += "\n" + "title: \"" + FileElement.escape(displayName) + "\"";
		if (description != null && !description.isEmpty()) 
			json += ",\n" + "description: \"" + description + "\"";
		if (download_link != null && !download_link.isEmpty()) 
			json += ",\n" + "download_link: \"" + download_link + "\"";
		if (banner != null && !banner.isEmpty()) 
			json += ",\n" + "banner: \"" + FileElement.escape(banner) + "\"";
		json += ",\n" + "items: [";
		
		for(int i = 0; i < list.size(); i++) {
			if (i != 0)
				json += ",";
			json += "\n" + list.get(i).toString();
		}
		
		json += "\n" + "]";
		
		json += "\n" + "}";
		
		return json;
	}
	
	public void setBanner(String banner) {
		this.banner = banner;
	}
	
	/**
	 * Starts by assuming both kinds and drops each one once an element fails it: mp4 and webm give
	 * "video", png and jpg give "image", and mp4 with png gives "data". An empty list stays
	 * "video". Because the result stays in type, elements pushed after the first call do not
	 * change it.
	 */
	private void guessPageType() {
		boolean isVideo = true;
		boolean isImage = true;
		
		for(FileElement fileElement : list) {
			if (!fileElement.isVideo()) isVideo = false;
			if (!fileElement.isImage()) isImage = false;
			
			if (!isVideo && !isImage) break;
		}
		
		if (isVideo)
			type = VIDEO_TYPE;
		else if (isImage)
			type = IMAGE_TYPE;
		else
			type = DATA_TYPE;
	}
	
	public int getItemCount() {
		return list.size();
	}
	
	public String getType() {
		if (type == null)
			guessPageType();
		return type;
	}
	
	public String getPageFileName() {
		// Lowercases the folder name and drops all whitespace, so "My Photos" gives "myphotos.js".
		// Titles that differ only in case or spacing map to the same file name.
		return title.toLowerCase().replaceAll("\\s+", "") + ".js";
	}
	
	public String getBanner() {
		return banner;
	}
	
	public String getPageName() {
		return title;
	}
	
	public String getDisplayName() {
		return displayName;
	}

}
