/*
 * Posts a phone number to the "register" endpoint. On an accepted answer it saves the phone, moves
 * the sign-in state to 2 and reports success.
 */
package seltedor.seatech.customproject.transport;

import android.content.Context;

import seltedor.seatech.customproject.storage.StatusStorage;
import seltedor.seatech.customproject.storage.UserStorage;

/**
 * Registers a phone number; the service sends it an SMS code.
 */
public class HTTPTransportVerifyPhone extends HTTPTransportSeltedorHandler {
    private final String phone;

    public HTTPTransportVerifyPhone(Context context, String phone, UiHandler uiHandler) {
        super(context, "register", 1, uiHandler);
        // The phone is kept here, so that it is saved only after the service accepts it.
        this.phone = phone;

        setParam(0, "phone", phone);
    }

    @Override
    public boolean handle(byte[] response) {
        if (!super.handle(response) || !isAccepted(response)) {
            return false;
        }
        // The phone has to be stored before success is reported, because the code screen reads it
        // from UserStorage when the user submits.
        UserStorage.getStorage(getContext()).setPhone(phone);
        StatusStorage.getStorage(getContext()).setStatus(2);
        getUiHandler().onChange(UiHandler.Type.success, null);
        return true;
    }
}
