package norrora;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.DesiredCapabilities;

public class Crawl {
	// Variables
	private static WebDriver driver = null;
	private static String baseUrl;
	private static StringBuffer verificationErrors = new StringBuffer();
	/**
	 * Milliseconds, passed to Thread.sleep between hover, click and screenshot.
	 */
	private static int timeOut = 1000;

	/**
	 * Main method, which allows the program to be run through the command line
	 * @param args (list[0] is the path to the keyword .txt file, list[1] is the path to the target folder,
	 * and list[2] is the identification number for the files that will be created)
	 */
	public static void main(String[] args) {
		// Needs all three arguments, otherwise indexing args throws.
		subjCrawl(args[0], args[1], args[2]);
	}

	/** 
	 * Method used to create an html page that displays the screenshots taken
	 * @param targetPath (path to the folder where all files are to be placed)
	 * @param identity (identification number that appears on the screenshots and HTML document)
	 * @param snapCount (number of screenshots taken plus one, used to show the necessary number of images in the HTML file display)
	 */
	public static void createHtml(String targetPath, String identity, int snapCount) {
		try {
			// create blank HTML file for the screenshots
			File output = new File(targetPath + "/HTML_" + identity + ".html");
			// An existing HTML file with the same identity is overwritten.
			PrintWriter pw = new PrintWriter(output); //write to HTML file
			// text section of the HTML file 
			pw.println("<!DOCTYPE html>" + 
					"\n<html>" + 
					"\n<head>" + 
					"\n<title>" + identity + "</title>" + 
					"\n" + "</head>" +
					"\n" + "<body>");


			// File numbering starts at 1 and snapCount ends one past the last screenshot, so 3
			// screenshots give snapCount 4 and images 1 to 3; snapCount 1 writes an empty body.
			for (int snapIndex = 1; snapIndex < snapCount; snapIndex++) {
				// enters image location into HTML file
				pw.println("<img src='.\\img\\SEARCH_" + identity + "_" + Integer.toString(snapIndex) + ".png'>");

			}

			pw.println(
					"</body>" + 
							"\n</html>");
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method used to utilize Selenium to take screenshots of Wikipedia pages for each keyword
	 * @param sourceTxt (path to the keyword .txt file)
	 * @param targetPath (path to the folder where all files are to be placed)
	 * @param identity (identification number that appears on the screenshots and HTML document)
	 */
	public static void subjCrawl(String sourceTxt, String targetPath, String identity) {

		//For reading in subjects from the .txt file
		BufferedReader br = null;
		FileReader fr = null;

		try {
			//Numbering of the screenshots
			int snapCount = 1;

			// mkdir does nothing if the folder already exists; screenshots with the same identity
			// are overwritten.
			new File(targetPath + "/img").mkdir();

			//Create a new Chrome driver instance and open the Wikipedia page first
			File file  = new File(System.getProperty("webdriver.chrome.driver", "/Users/user/documents/example/selenium/chromedriver/chromedriver"));
			// Uses the given property if set, otherwise the default path, and stores it back as an
			// absolute path for ChromeDriver.
			System.setProperty("webdriver.chrome.driver", file.getAbsolutePath());
			DesiredCapabilities capabilities = DesiredCapabilities.chrome();
		    capabilities.setCapability("requireWindowFocus", true); 
			driver = new ChromeDriver(capabilities);
			// The search URL appends "w/index.php" directly, so a baseUrl set from the property
			// must end with "/".
			baseUrl = System.getProperty("baseUrl", "https://www.wikipedia.org/");
			// This wait also applies to findElements, so each check that finds nothing can take up
			// to five seconds before returning an empty list.
			driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
			//Maximize browser
			driver.manage().window().maximize();
			driver.navigate().to(baseUrl);

			String searchURL = "";

			//Loop through the subjects in the file
			String line = "";
			fr = new FileReader(sourceTxt);
			br = new BufferedReader(fr);

			while ((line = br.readLine()) != null) {

				//Replace whitespace in subject from .txt with _
				line = line.replaceAll("\\s", "_");
			

				//Go to Wikipedia and look up subject by putting the above formatted line into the search URL
				searchURL = baseUrl + "w/index.php?title=Special:Search&profile=default&fulltext=Search&search="+line+"&searchToken=YOUR_SEARCH_TOKEN";
			
				driver.navigate().to(searchURL);

				//Get search results
				WebElement results = driver.findElement(By.xpath("//div[contains(@class,'searchresults')]"));

				//Check if there is a first result link (first a tag inside a div of the search results)
				
				if((results.findElements(By.xpath("(.//div/a)[1]"))).size() == 1) {

					Thread.sleep(timeOut);

					Actions action = new Actions(driver);

					//This is what I am hovering over, the link that will be clicked
					WebElement element = results.findElement(By.xpath("(.//div/a)[1]"));
					//Hovering
					action.moveToElement(element).perform();

					Thread.sleep(timeOut);

					//Clicking the first result
					action.click().perform();

					//Only take a screenshot if the browser is no longer on the search results page
					if((driver.findElements(By.xpath("//h1[text() = 'Search results']"))).size() == 0) {

						Thread.sleep(timeOut);

						File scrFile = ((TakesScreenshot)driver).getScreenshotAs(OutputType.FILE);
						//Copy and rename the file to "SEARCH_[identity]_[snapCount].png"
						FileUtils.copyFile(scrFile, new File(targetPath + "/img/SEARCH_" + identity + "_" + Integer.toString(snapCount) + ".png"));
						Thread.sleep(timeOut);
						// Only incremented after a saved screenshot, so file numbers stay gapless,
						// which the HTML page relies on.
						snapCount++;
					}
				}

			


				else {

					//No result link to click; take a screenshot if Wikipedia went directly to the subject page

					if((driver.findElements(By.xpath("//h1[text() = 'Search results']"))).size() == 0) {

						//Used to take a screenshot of the page
						Thread.sleep(timeOut);
						File scrFile = ((TakesScreenshot)driver).getScreenshotAs(OutputType.FILE);
						FileUtils.copyFile(scrFile, new File(targetPath + "/img/SEARCH_" + identity + "_" + Integer.toString(snapCount) + ".png"));
						Thread.sleep(timeOut);
						snapCount++;

					}	
				}
			}
			createHtml(targetPath, identity, snapCount);
			fr.close();
			br.close();
			driver.quit();		    		    		     	
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	  

		}
}
