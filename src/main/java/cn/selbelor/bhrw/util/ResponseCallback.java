package cn.selbelor.bhrw.util;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Reply of an ApiClient request, delivered on the main thread. status 1 means HTTP 200 and a read
 * body, 2 a reply other than 200, 3 no reply at all; body is never null.
 */
public interface ResponseCallback {
    void execute(int status, String body, List<Cookie> cookies);
}
