package norrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
		assertEquals(Arrays.asList("<img src='.\\img\\SEARCH_42_1.png'>", "<img src='.\\img\\SEARCH_42_2.png'>"), imgLines(target, "42"));
	}

}
