/*
 * Tests Crawl against its HTML page and screenshots. createHtml is checked directly, while the
 * main test starts a local Wikipedia server as a separate java process, sets system properties,
 * then runs Crawl.main on a keyword file. Both tests read the page through imgLines, which also
 * asserts the page title.
 */
package norrora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CrawlTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the img lines of the HTML page, checking that it exists and carries the identity as its title
	 * @param target (the target folder)
	 * @param identity (identification number of the page)
	 */
	private static List<String> imgLines(File target, String identity) throws Exception {
		String html = FileUtils.readFileToString(new File(target, "HTML_" + identity + ".html"), StandardCharsets.UTF_8);
		assertTrue(html.contains("<title>" + identity + "</title>"));
		List<String> imgs = new ArrayList<String>();
		// Only lines beginning with <img at column zero are kept, and trim also drops any trailing
		// carriage return before comparison.
		for (String line : html.split("\n")) {
			if (line.startsWith("<img")) {
				imgs.add(line.trim());
			}
		}
		return imgs;
	}

	/**
	 * Job 2: the HTML page shows SEARCH_[identity]_1 .. SEARCH_[identity]_(snapCount-1)
	 */
	@Test
	public void createHtmlShowsEachScreenshot() throws Exception {
		File target = folder.getRoot();
		Crawl.createHtml(target.getPath(), "42", 3);
		// A count of 3 gives two images, numbered 1 and 2, since the last number shown is count
		// minus one.
		assertEquals(Arrays.asList("<img src='.\\img\\SEARCH_42_1.png'>", "<img src='.\\img\\SEARCH_42_2.png'>"), imgLines(target, "42"));
	}

	/**
	 * Job 1: main searches the Wikipedia stand-in for each keyword and screenshots the first result, if there is one
	 */
	@Test
	public void mainScreenshotsFirstResultOfEachKeyword() throws Exception {
		// Binding port 0 lets the system pick a free port, which is closed again so the server
		// process can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Process wikipedia = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Wikipedia.java", Integer.toString(port)).inheritIO().start();
		try {
			// Polls up to 100 times, 200 ms apart (about 20 seconds), until the server accepts
			// connections, failing the assertion after that.
			for (int tries = 0; ; tries++) {
				try {
					new Socket("127.0.0.1", port).close();
					break;
				} catch (java.io.IOException e) {
					assertTrue(tries < 100);
					Thread.sleep(200);
				}
			}
			System.setProperty("baseUrl", "http://localhost:" + port + "/");
			System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
			File keywords = folder.newFile("keywords.txt");
			FileUtils.writeLines(keywords, Arrays.asList("Alan Turing", "Sicily", "Zeppelin"));
			File target = folder.newFolder("target");
			Crawl.main(new String[] {keywords.getPath(), target.getPath(), "7"});
			// These are the first four bytes of the PNG signature, so only the start of each file
			// is compared.
			byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
			for (int n = 1; n <= 2; n++) {
				File shot = new File(target, "img/SEARCH_7_" + n + ".png");
				assertArrayEquals(png, Arrays.copyOf(FileUtils.readFileToByteArray(shot), 4));
			}
			// Three keywords but only two files: one keyword is expected to yield no screenshot.
			assertFalse(new File(target, "img/SEARCH_7_3.png").exists());
			assertEquals(Arrays.asList("<img src='.\\img\\SEARCH_7_1.png'>", "<img src='.\\img\\SEARCH_7_2.png'>"), imgLines(target, "7"));
		} finally {
			// The server keeps serving until stopped, so it is destroyed even when an assertion
			// fails.
			wikipedia.destroy();
		}
	}
}
