/*
 * Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack. It holds only the members this app calls.
 * FinalHttp calls one of the two on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** The answer's body (a String). */
    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status, or 0 when no answer came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
