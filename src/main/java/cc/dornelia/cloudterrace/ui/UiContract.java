/*
 * Groups two small view-side interfaces: one with a create step, and a generic view that receives
 * a result, a message or an error string.
 */
package cc.dornelia.cloudterrace.ui;

public interface UiContract {
  interface Creatable {
    void create();
  }

  interface ResultView<T> {
    void onResult(T result);
    void showMessage(String message);
    void showError(String error);
  }
}
