package cn.selbelor.bhrw.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finds the media files named in a rich text: the names inside its <<<name>>> markers. */
public class MediaFileParser {
    private static final Pattern MARKER = Pattern.compile("<<<(.+?)>>>");

    public static List<String> parseFileNames(String content) {
        List<String> names = new ArrayList<String>();
        if (content != null) {
            Matcher matcher = MARKER.matcher(content);
            while (matcher.find())
                names.add(matcher.group(1));
        }
        return names;
    }
}
