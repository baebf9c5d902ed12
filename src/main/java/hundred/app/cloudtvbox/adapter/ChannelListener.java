/*
 * Declares no methods; ChannelAdapter receives one in its constructor and keeps it.
 */
package hundred.app.cloudtvbox.adapter;

public interface ChannelListener {
}
