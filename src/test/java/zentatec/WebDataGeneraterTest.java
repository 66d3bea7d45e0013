/*
 * Tests a generator that turns a folder tree of media files into JavaScript page files and an
 * index. buildTree makes one shared tree in a temporary folder and fills the static fields that
 * every test reads. Each test writes into its own pages folder. The tests then run main or
 * FileParser against the tree and compare the output with exact expected text or with file
 * listings.
 */
package zentatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import zentatec.elements.FileElement;
import zentatec.elements.Page;
import zentatec.utilities.FileParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebDataGeneraterTest {

	/**
	 * Created before buildTree and deleted after the last test. Because all tests share it, each
	 * folder name passed to newFolder must be unique.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();
	/**
	 * Has no trailing separator. Some tests add "/" to check that the paths written do not change.
	 */
	private static String files;
	/**
	 * The exact expected sub_set.js. It can only be built after buildTree knows the real path.
	 */
	private static String subSetText;

	/**
	 * Files folder: a root file, My_"Trip" (banner, image, text: data), "Big Day" (videos) holding
	 * "Sub_Set" (banner, images, one unreadable, and a deeper folder), and a folder with only a banner.
	 */
	@BeforeClass
	public static void buildTree() throws Exception {
		files = temp.newFolder("files").getPath();
		File subSet = new File(files, "Big Day/Sub_Set");
		// mkdirs also creates Big Day and Sub_Set.
		new File(subSet, "Deep").mkdirs();
		new File(files, "My_\"Trip\"").mkdir();
		new File(files, "OnlyBanner").mkdir();
		// Empty files are enough where only the name matters. The quotes and backslash in these
		// names test escaping.
		for (String name : new String[] {"root.txt", "My_\"Trip\"/Index.PNG", "My_\"Trip\"/say \"hi\" \\.txt",
				"Big Day/clip.mp4", "Big Day/b.MKV", "Big Day/Sub_Set/index.jpg", "OnlyBanner/index.png"})
			new File(files, name).createNewFile();
		// Bytes that are not an image, so the expected item for bad.png has no w or h.
		Files.write(new File(subSet, "bad.png").toPath(), "no image".getBytes());
		// A real 3x2 image, so its page item must carry w: 3 and h: 2.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(files, "My_\"Trip\"/a.png"));
		ImageIO.write(new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB), "png", new File(subSet, "x.png"));
		// Deep holds only this image. Neither expected text has an entry for Deep, and OnlyBanner,
		// which holds only its banner, is absent too.
		ImageIO.write(new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB), "png", new File(subSet, "Deep/y.png"));

		String sub = files + "/Big Day/Sub_Set/";
		// Folder Sub_Set becomes title "Sub Set", and index.jpg becomes the banner rather than an
		// item.
		subSetText = "var pageFile = {\ntype: \"image\",\ntitle: \"Sub Set\",\nbanner: \"" + sub + "index.jpg\",\nitems: [\n"
				+ "{\nsrc: \"" + sub + "bad.png\",\ntype: \"png\",\ntitle: \"bad.png\"\n},\n"
				+ "{\nsrc: \"" + sub + "x.png\",\ntype: \"png\",\ntitle: \"x.png\",\nw: 2,\nh: 1\n}\n]\n}";
	}

	/** The index.js text expected for the tree, linking to pages in the given folder. */
	private static String indexText(File pagesFolder) {
		// Page links are the pages folder path plus "/" plus the page's file name.
		String pages = pagesFolder.getPath() + "/";
		// Page file names are the folder names lowercased with spaces dropped, so "Big Day"
		// becomes bigday.js. Big Day has no index image, so its entry has no thumbnail.
		return "var pageFile = {\ntitle: \"Home\",\nitems: [\n"
				+ "{\ntype: \"video\",\ntitle: \"Big Day\",\nsrc: \"" + pages + "bigday.js\"\n},\n"
				+ "{\ntype: \"data\",\ntitle: \"My \\\"Trip\\\"\",\nthumbnail: \"" + files + "/My_\\\"Trip\\\"/Index.PNG\",\nsrc: \"" + pages + "my_\\\"trip\\\".js\"\n},\n"
				+ "{\ntype: \"image\",\ntitle: \"Sub Set\",\nthumbnail: \"" + files + "/Big Day/Sub_Set/index.jpg\",\nsrc: \"" + pages + "sub_set.js\"\n}\n]\n}";
	}

	private static String read(File file) throws Exception {
		// Reads the whole file as UTF-8 so the text compares exactly with the expected strings.
		return new String(Files.readAllBytes(file.toPath()), "utf-8");
	}

	@Test
	public void mainWritesEveryPageAndTheIndex() throws Exception {
		File pages = temp.newFolder("pages");
		WebDataGenerater.main(new String[] {"Home", files, pages.getPath()});

		// Compared as sorted sets because the order of list() is not fixed.
		assertEquals(new TreeSet<>(Arrays.asList("bigday.js", "index.js", "my_\"trip\".js", "sub_set.js")),
				new TreeSet<>(Arrays.asList(pages.list())));
		assertEquals(indexText(pages), read(new File(pages, "index.js")));
		assertEquals(subSetText, read(new File(pages, "sub_set.js")));
		String myTrip = read(new File(pages, "my_\"trip\".js"));
		assertTrue(myTrip, myTrip.contains("title: \"a.png\",\nw: 3,\nh: 2\n}"));
		// In the title, each quote becomes \" and the backslash becomes \\.
		assertTrue(myTrip, myTrip.contains("title: \"say \\\"hi\\\" \\\\.txt\""));
	}

	@Test
	public void mainRejectsBadArgumentsWithUsage() throws Exception {
		String missing = new File(temp.getRoot(), "missing").getPath();
		// The three cases are too few arguments, a missing files folder and a missing pages
		// folder.
		String[][] calls = {{"Home", files}, {"Home", missing, files}, {"Home", files, missing}};
		for (String[] args : calls) {
			// Runs main in a child JVM with the same classpath so its exit status of 1 can be
			// read.
			ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), WebDataGenerater.class.getName());
			builder.command().addAll(Arrays.asList(args));
			// stderr is merged into stdout so the messages are found whichever stream they go to.
			Process process = builder.redirectErrorStream(true).start();
			// The output is read fully before waitFor so the child never blocks on a full pipe.
			String output = new String(process.getInputStream().readAllBytes(), "utf-8");
			assertEquals(output, 1, process.waitFor());
			assertTrue(output, output.contains("Usage: WebDataGenerater <home title> <root files location> <root pages location>"));
			// Only the three-argument calls name a missing folder.
			if (args.length == 3)
				assertTrue(output, output.contains("\"" + missing + "\" is not a directory"));
		}
	}

	@Test
	public void failedPageIsReportedAndTheRestWritten() throws Exception {
		File pages = temp.newFolder("blocked");
		// A directory with the page's file name makes writing Big Day fail.
		new File(pages, "bigday.js").mkdir();
		PrintStream stdout = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Captures stdout to check for the failure report.
		System.setOut(new PrintStream(output, true));
		try {
			// The trailing "/" must still yield the same subSetText, which was built without one.
			WebDataGenerater.main(new String[] {"Home", files + "/", pages.getPath() + "/"});
		} finally {
			System.setOut(stdout);
		}
		assertTrue(output.toString(), output.toString().contains("Page Big Day failed to write with:"));
		assertEquals(subSetText, read(new File(pages, "sub_set.js")));
		assertTrue(new File(pages, "my_\"trip\".js").isFile() && new File(pages, "index.js").isFile());
	}

	@Test
	public void fileParserGivesPayloadsWithoutWriting() throws Exception {
		File pages = temp.newFolder("memory");
		FileParser parser = new FileParser("Home", files + "/", pages.getPath() + "/", '/');
		assertEquals(indexText(pages), parser.getIndexPayload());
		// Sub Set is the last payload, and each payload is followed by a newline.
		assertTrue(parser.getPagePayloads().endsWith(subSetText + "\n"));
		assertEquals(3, parser.getPages().size());
		assertEquals(0, pages.list().length);
	}

	@Test
	public void fileParserLeavesOutUnreadableFolders() throws Exception {
		File root = temp.newFolder("locked");
		File locked = new File(root, "Locked");
		File sealed = new File(root, "Open/Sealed");
		sealed.mkdirs();
		locked.mkdir();
		for (String name : new String[] {"Locked/a.mp4", "Open/b.mp4", "Open/Sealed/c.mp4"})
			new File(root, name).createNewFile();
		// For users without special rights, this makes listFiles return null.
		locked.setReadable(false);
		sealed.setReadable(false);
		// A user who may read everything, such as root, still lists them: nothing to check then
		Assume.assumeTrue(locked.listFiles() == null && sealed.listFiles() == null);
		// Locked is left out and so is Sealed, while Open keeps its own video.
		List<Page> pages = new FileParser("Home", root + "/", root + "/", '/').getPages();
		assertEquals(1, pages.size());
		assertEquals("Open", pages.get(0).getPageName());
	}

	@Test
	public void fileParserRejectsBadLocations() {
		// The cases are null or empty values for either location, and a plain file given as the
		// files location.
		String[][] calls = {{null, files}, {"", files}, {files, null}, {files, ""}, {files + "/root.txt", files}};
		for (String[] call : calls) {
			try {
				new FileParser("Home", call[0], call[1], '/');
				// fail throws an AssertionError, which the RuntimeException catch does not stop.
				fail(Arrays.toString(call));
			} catch (RuntimeException e) {
				// Expected
			}
		}
	}

	@Test
	public void pageTypeOfEmptyPageAndNamesWithoutExtension() {
		// A page with no elements reports "video".
		assertEquals("video", new Page("e", "e", null, null, null).getType());
		// One name has no dot and the other ends in one, so neither has an extension, and each
		// must give "data".
		for (String src : new String[] {"files/mp4", "files/a.png."}) {
			Page page = new Page("p", "p", null, null, null);
			page.pushFileElement(new FileElement("", src, src, null));
			assertEquals(src, "data", page.getType());
		}
	}

	@Test
	public void elementLeavesOutEmptyTitleAndImg() {
		// With an empty third and fourth argument, only src and type are printed.
		assertEquals("{\nsrc: \"a.png\",\ntype: \"png\"\n}", new FileElement("png", "a.png", "", "").toString());
	}

}
