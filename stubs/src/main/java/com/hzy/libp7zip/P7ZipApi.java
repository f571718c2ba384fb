// Stand-in for libp7zip's P7ZipApi: runs Debian's 7z with the command's arguments and returns its exit code.
package com.hzy.libp7zip;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P7ZipApi {
    /** cmd is a 7z command line such as: 7z x 'a.zip' '-odir' -aoa (quoted words may hold spaces). */
    public static int executeCommand(String cmd) {
        List<String> args = new ArrayList<>();
        Matcher m = Pattern.compile("'([^']*)'|\"([^\"]*)\"|(\\S+)").matcher(cmd);
        while (m.find()) {
            args.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
        }
        try {
            return new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
