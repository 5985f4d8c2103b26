/*
 * Posts the stored phone and the typed code to the "verify" endpoint. It records sign-in state 1
 * and reports success only when both the base handle and isAccepted pass. In every other case it
 * returns false and adds no report of its own.
 */
package seltedor.seatech.customproject.transport;

import android.content.Context;

import seltedor.seatech.customproject.storage.StatusStorage;

/**
 * Verifies the SMS code sent to a registered phone; success signs the user in.
 */
public class HTTPTransportVerifyCode extends HTTPTransportSeltedorHandler {

    public HTTPTransportVerifyCode(Context context, String phone, String code, UiHandler uiHandler) {
        super(context, "verify", 2, uiHandler);

        setParam(0, "phone", phone);
        setParam(1, "code", code);
    }

    @Override
    public boolean handle(byte[] response) {
        if (!super.handle(response) || !isAccepted(response)) {
            return false;
        }
        // The state is saved before success is reported, so the screen opened on success already
        // sees state 1.
        StatusStorage.getStorage(getContext()).setStatus(1);
        getUiHandler().onChange(UiHandler.Type.success, null);
        return true;
    }
}
