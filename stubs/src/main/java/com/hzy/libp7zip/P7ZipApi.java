// Stand-in for libp7zip's P7ZipApi (not served here): runs Debian's 7z with the command's arguments and returns its exit code.
package com.hzy.libp7zip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class P7ZipApi {
    /** cmd is a 7z command line such as: 7z x 'a.zip' '-odir' -aoa (single or double quotes group words). */
    public static int executeCommand(String cmd) {
        List<String> args = new ArrayList<>();
        StringBuilder word = null;
        char quote = 0;
        for (char c : cmd.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0;
                else word.append(c);
            } else if (c == '\'' || c == '"') {
                quote = c;
                if (word == null) word = new StringBuilder();
            } else if (Character.isWhitespace(c)) {
                if (word != null) args.add(word.toString());
                word = null;
            } else {
                if (word == null) word = new StringBuilder();
                word.append(c);
            }
        }
        if (word != null) args.add(word.toString());
        try {
            return new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
