/*
 * Command-line tool that turns a folder of media files into JavaScript data files for a web front
 * end. main checks that it got a title and two existing directories, makes both paths end in a
 * slash, and hands them to generateWebData. That method has FileParser scan the files directory
 * and writes each resulting page as its own UTF-8 .js file in the pages directory. It then writes
 * index.js, which lists all the pages.
 */
package zentatec;

import zentatec.elements.Page;
import zentatec.utilities.FileParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class WebDataGenerater {

	private static final String INDEX_NAME = "index.js";
	private static final char SLASH_CHAR = '/';
	
	public static void main(String[] args) {
		// Check for proper usage
		if (args.length < 3) {
			out("Usage: WebDataGenerater <home title> <root files location> <root pages location>");
			System.exit(1);
		}
		
		// Check arguments
		File file = new File(args[1]);
		if (!file.exists() || !file.isDirectory()) {
			out("\"" + args[1] + "\" is not a directory");
			out("Usage: WebDataGenerater <home title> <root files location> <root pages location>");
			System.exit(1);
		}
		file = new File(args[2]);
		if (!file.exists() || !file.isDirectory()) {
			out("\"" + args[2] + "\" is not a directory");
			out("Usage: WebDataGenerater <home title> <root files location> <root pages location>");
			System.exit(1);
		}
		
		// Sanitize inputs
		String rootFilesLocation = args[1];
		String rootPagesLocation = args[2];
		// The trailing slash is needed because every output path below, and the src paths
		// FileParser builds, are made by plain string concatenation; "out" becomes "out/", so a
		// page lands at "out/myphotos.js".
		if (rootFilesLocation.charAt(rootFilesLocation.length() - 1) != SLASH_CHAR)
			rootFilesLocation += SLASH_CHAR;
		if (rootPagesLocation.charAt(rootPagesLocation.length() - 1) != SLASH_CHAR)
			rootPagesLocation += SLASH_CHAR;
		
		// Generate data
		generateWebData(args[0], rootFilesLocation, rootPagesLocation);
	}
	
	public static void generateWebData(String title, String rootFilesLocation, String rootPagesLocation) {
		FileParser fileParser = new FileParser(title, rootFilesLocation, rootPagesLocation, SLASH_CHAR);
		
		for(Page page : fileParser.getPages()) {
			// Each page gets its own try, so a failed write is printed and the remaining pages and
			// the index are still written.
			try {
				Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
						rootPagesLocation + page.getPageFileName()), "utf-8"));
				writer.write(page.toString());
				writer.close();
			} catch (Exception e) {
				out("Page " + page.getPageName() + " failed to write with:");
				out(e.getMessage());
			}
		}
		
		// The index is written last and is attempted even if some page files failed to write.
		try {
			Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					rootPagesLocation + INDEX_NAME), "utf-8"));
			writer.write(fileParser.getIndexPayload());
			writer.close();
		} catch (Exception e) {
			out("Index failed to write with:");
			out(e.getMessage());
		}
	}
 
	private static void out(Object out) {
		System.out.println(out);
	}
	
}
