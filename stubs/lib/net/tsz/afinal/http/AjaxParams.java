// Stand-in for afinal's AjaxParams (net.tsz.afinal, not served on Maven Central): the form fields
// and files of a request, written as a form or, with a file, as multipart/form-data.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
    private static final String BOUNDARY = "----afinal" + Long.toHexString(System.nanoTime());
    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (!file.isFile())
            throw new FileNotFoundException(file.getPath());
        files.put(key, file);
    }

    /** The fields as a query string (files by their names). */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : fields.entrySet())
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, File> e : files.entrySet())
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue().getName());
        return sb.toString();
    }

    public String getContentType() {
        return files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + BOUNDARY;
    }

    public void writeTo(OutputStream out) throws IOException {
        if (files.isEmpty()) {
            out.write(getParamString().getBytes("UTF-8"));
            return;
        }
        for (Map.Entry<String, String> e : fields.entrySet())
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        for (Map.Entry<String, File> e : files.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(e.getValue());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }
}
