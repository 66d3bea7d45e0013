/*
 * Collects the pages found by the scan and renders index.js as "var pageFile = {...}". It holds
 * the site title and one item per page, giving the page's type, its display name, an optional
 * thumbnail taken from its banner, and the path of its page file.
 */
package zentatec.elements;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class Index {
	
	private String title;
	private String rootPagesLocation;
	List<Page> pages;
	
	public Index(String title, String rootPagesLocation) {
		this.title = title;
		this.rootPagesLocation = rootPagesLocation;
		pages = new LinkedList<Page>();
	}
	
	public boolean pushPage(Page page) {
		return pages.add(page);
	}
	
	@Override
	public String toString() {
		String json = "";
		
		json += "var pageFile = {";
		
		json += "\n" + "title: \"" + FileElement.escape(title) + "\"";
		json += ",\n" + "items: [";
		// Sorting reorders the shared list in place, so getPages returns the pages in display-name
		// order from then on.
		pages.sort(Comparator.comparing(Page::getDisplayName));
		for(int i = 0; i < pages.size(); i++) {
			if (i != 0)
				json += ",";
			
			json += "\n" + "{";

			json += "\n" + "type: \"" + pages.get(i).getType() + "\"";
			json += ",\n" + "title: \"" + FileElement.escape(pages.get(i).getDisplayName()) + "\"";
			if (pages.get(i).getBanner() != null && !pages.get(i).getBanner().isEmpty()) 
				json += ",\n" + "thumbnail: \"" + FileElement.escape(pages.get(i).getBanner()) + "\"";
			// src is the pages location as given plus the page's file name, e.g. "out/" +
			// "myphotos.js".
			json += ",\n" + "src: \"" + FileElement.escape(rootPagesLocation + pages.get(i).getPageFileName()) + "\"";
			
			json += "\n" + "}";
		}
		json += "\n" + "]";
		
		json += "\n" + "}";
		
		return json;
	}

	public List<Page> getPages() {
		return pages;
	}
}
