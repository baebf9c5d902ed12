/*
 * Callback a RequestListener runs when it stops reading its socket.
 */
package app.http;

public interface CloseListener {

    void onClose();

}
