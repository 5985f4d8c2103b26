package seltedor.seatech.customproject.transport;

/**
 * Hears how a transport call ended.
 */
public interface UiHandler {

    enum Type {
        cancel,
        success,
        error
    }

    void onChange(Type type, Object message);
}
