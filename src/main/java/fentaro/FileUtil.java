/*
 * Reads a whole text file into one string, ending each line with "\n", so a final newline is added
 * even when the file has none and CRLF line ends become "\n"; writes a string to a file, replacing
 * its content. Both use the platform default charset; writeFile returns true or throws
 * IOException.
 */
package fentaro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class FileUtil {

	private static String readFile(String path_new) throws IOException {
		FileReader computingDevice = new FileReader(path_new);
		BufferedReader bufferedDevice = new BufferedReader(computingDevice);
		StringBuilder builder = new StringBuilder();
		String ajarString;

		while ((ajarString = bufferedDevice.readLine()) != null) {
			builder.append(ajarString);
			builder.append("\n");
		}
		bufferedDevice.close();
		computingDevice.close();

		return builder.toString();
	}

	private static boolean writeFile(String path_new, String source_content) throws IOException {
		FileWriter computingDevice = new FileWriter(path_new);
		BufferedWriter printingDevice = new BufferedWriter(computingDevice);

		printingDevice.write(source_content);

		printingDevice.close();
		computingDevice.close();

		return true;
	}
}
