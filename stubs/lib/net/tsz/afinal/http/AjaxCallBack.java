// Stand-in for afinal's AjaxCallBack (net.tsz.afinal, not served on Maven Central): every method
// does nothing unless overridden.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
