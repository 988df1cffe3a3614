/*
 * Reads text resources line by line, splits fields on a separator, and builds cursor sprites from
 * images; Item, Player, UiLayout and Game feed their data files through readLines and split.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Loader {
	/**
	 * 加载光标：图片名，每帧与图片等高的正方形
	 */
	public static final Cursor load(String data) {
		Image image = Dialog.loadImage(data, true);
		// Frames are squares with sides equal to the image height, so a 96 by 32 image gives three
		// 32 px frames.
		return new Cursor(image, image.getHeight(), image.getHeight());
	}

	/**
	 * 读取资源文件的各行 (UTF-8)，跳过空行和 # 注释
	 */
	public static final String[] readLines(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException(name + " not found");
		}
		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int c;
		do {
			c = reader.read();
			// End of stream flushes the last line too, so a file with no final newline loses
			// nothing; trim also strips a carriage return left by CRLF endings.
			if (c == -1 || c == '\n') {
				String s = line.toString().trim();
				if (s.length() > 0 && s.charAt(0) != '#') {
					lines.addElement(s);
				}
				line.setLength(0);
			} else {
				line.append((char) c);
			}
		} while (c != -1);
		reader.close();
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static final String[] split(String line, char sep) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		// Empty fields are kept: "a||b" gives a, an empty field and b, and an empty line gives one
		// empty field.
		while ((end = line.indexOf(sep, start)) >= 0) {
			parts.addElement(line.substring(start, end));
			start = end + 1;
		}
		parts.addElement(line.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
