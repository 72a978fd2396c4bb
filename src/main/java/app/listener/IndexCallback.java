/*
 * Callback interface that delivers one selected int index to its implementer.
 */
package app.listener;

public interface IndexCallback {
    void onIndexSelected(int index);
}
