/*
 * Two-outcome callback reporting whether a load failed or succeeded.
 */
package app.core;

public interface LoadCallback {

    void onError();

    void onSuccess();

}
