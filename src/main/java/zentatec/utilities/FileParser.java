/*
 * Scans the files directory and builds an Index of Pages, each filled with FileElements whose
 * image sizes are read with ImageIO. The scan is lazy: the first call to getIndexPayload,
 * getPagePayloads or getPages runs generateFolderList, and every later call reuses the same Index,
 * so files changed on disk afterwards are not seen. All paths written into the payloads join the
 * root files location, folder names and file names with slashChar.
 */
package zentatec.utilities;

import zentatec.elements.FileElement;
import zentatec.elements.Index;
import zentatec.elements.Page;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;

public class FileParser {

	private File rootFolder;
	
	private final String PICTURE_NAME = "index";
	
	private final String FILES_LOCATION_ERROR_MESSAGE = "The provided file location isn't valid.";
	private final String PAGES_LOCATION_ERROR_MESSAGE = "The provided pages location isn't valid.";
	
	private String rootFilesLocation;
	private String rootPagesLocation;
	private String title;
	private Index index;
	private char slashChar;
   
	/**
	 * Both locations must be non-empty and the files location must be an existing directory, or a
	 * RuntimeException is thrown before any scan. The pages location is only used as a path prefix
	 * in the index.
	 */
	public FileParser(String title, String rootFilesLocation, String rootPagesLocation, char slashChar) {
		if (rootFilesLocation == null || rootFilesLocation.length() < 1)
			throw new RuntimeException(FILES_LOCATION_ERROR_MESSAGE);
		if (rootPagesLocation == null || rootPagesLocation.length() < 1)
			throw new RuntimeException(PAGES_LOCATION_ERROR_MESSAGE);
		this.title = title;
		this.rootFilesLocation = rootFilesLocation;
		this.rootPagesLocation = rootPagesLocation;
		this.slashChar = slashChar;
		rootFolder = new File(rootFilesLocation);
		if (!rootFolder.isDirectory())
			throw new RuntimeException("Location " + rootFilesLocation + " is not a directory");
    }

	/**
	 * Scans two levels only. Each top-level folder becomes a page, and each folder inside it
	 * becomes its own page in the flat index, not nested. Deeper folders and files at the root are
	 * skipped. A page with no items is left out, even if it has a banner; a folder that cannot be
	 * read, e.g. for lack of rights, lists as empty and so is left out too.
	 */
	private void generateFolderList() {
		index = new Index(title, rootPagesLocation);
		for (final File rootFile : rootFolder.listFiles()) {
			if (rootFile.isDirectory()) {
				// The raw folder name is kept as the page title, which sets its file name, while
				// underscores become spaces in the display name.
				Page page = new Page(rootFile.getName(), expandName(rootFile.getName()), null, null, null);				
				for (final File itemFile : Objects.requireNonNullElse(rootFile.listFiles(), new File[0])) {
					if (itemFile.isFile()) {
						String fileName = getFileName(itemFile.getName());
						// A file whose name without its extension is "index", in any case, becomes
						// the banner instead of an item, e.g. "INDEX.png". If a folder holds
						// several such files, the one listed last wins, and listFiles gives no set
						// order.
						if (fileName.toLowerCase().equals(PICTURE_NAME)) {
							page.setBanner(rootFilesLocation + rootFile.getName() + slashChar + itemFile.getName());
						} else {
							// The type passed in is the lowercased extension. With root "media/",
							// the file "holiday/beach.JPG" gets type "jpg" and src
							// "media/holiday/beach.JPG".
							FileElement fileElement = new FileElement(getFileExtension(itemFile.getName()), 
									rootFilesLocation + rootFile.getName() + slashChar + itemFile.getName(), 
									itemFile.getName(), null);
							if (fileElement.isImage()) {
								int width = 0;
								int height = 0;
								try {
									BufferedImage bimg = ImageIO.read(itemFile);
									// No reader for this format: size stays unknown
									if (bimg != null) {
										width = bimg.getWidth();
										height = bimg.getHeight();
									}
								} catch(IOException e) {
								    // Unreadable image: size stays unknown
								}
								// Width and height stay 0 when the image could not be decoded,
								// which leaves w and h out of the item's JSON.
								fileElement.setSize(width, height);
							}
							page.pushFileElement(fileElement);
						}
					} else if (itemFile.isDirectory()) {
						Page subPage = new Page(itemFile.getName(), expandName(itemFile.getName()), null, null, null);
						
						for (final File subItemFile : Objects.requireNonNullElse(itemFile.listFiles(), new File[0])) {
							if (subItemFile.isFile()) {
								String fileName = getFileName(subItemFile.getName());
								if (fileName.toLowerCase().equals(PICTURE_NAME)) {
									subPage.setBanner(rootFilesLocation + rootFile.getName() + slashChar + itemFile.getName() + slashChar + subItemFile.getName());
								} else {
									FileElement fileElement = new FileElement(getFileExtension(subItemFile.getName()), 
											rootFilesLocation + rootFile.getName() + slashChar + itemFile.getName() + slashChar + subItemFile.getName(), 
											subItemFile.getName(), null);
									if (fileElement.isImage()) {
										int width = 0;
										int height = 0;
										try {
											BufferedImage bimg = ImageIO.read(subItemFile);
											// No reader for this format: size stays unknown
											if (bimg != null) {
												width = bimg.getWidth();
												height = bimg.getHeight();
											}
										} catch(IOException e) {
										    // Unreadable image: size stays unknown
										}
										fileElement.setSize(width, height);
									}
									subPage.pushFileElement(fileElement);
								}
							}
						}
						// A subpage is pushed before its parent page, but Index sorts all pages by
						// display name when it renders.
						if (subPage.getItemCount() > 0)
							index.pushPage(subPage);
					}
				}
				if (page.getItemCount() > 0)
					index.pushPage(page);
			}
		}
	}
	
	private String getFileName(String fileName) {
		// Strips only the last extension, so "photo.tar.gz" gives "photo.tar". A name with no dot,
		// or one ending in a dot, comes back whole.
		if (fileName.contains(".") && fileName.charAt(fileName.length() - 1) != '.')
			return fileName.substring(0, fileName.lastIndexOf('.'));
		else
			return fileName;
	}
	
	private String getFileExtension(String fileName) {
		if (fileName.contains(".") && fileName.charAt(fileName.length() - 1) != '.')
			return fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length()).toLowerCase();
		else
			return fileName;
	}
	
	private String expandName(String name) {
		// For example, "my_trip" becomes "my trip".
		return name != null ? name.replaceAll("_", " ") : name;
	}
	
	public String getIndexPayload() {
		if (index == null)
			generateFolderList();
		return index.toString();
	}
	
	/**
	 * Joins every page's payload, each followed by a newline, in list order. That order is the
	 * scan order until the index has been rendered, which sorts it.
	 */
	public String getPagePayloads() {
		if (index == null)
			generateFolderList();
		String payload = "";
		for(Page page : index.getPages()) {
			payload += page.toString() + "\n";
		}
		return payload;
	}
	
	public List<Page> getPages() {
		if (index == null)
			generateFolderList();
		return index.getPages();
	}

}
