/*
 * Phone-number entry screen that sends the number for verification. onCreate fills a country
 * spinner from CountryStorage and shows the chosen country's calling code next to the input. On
 * submit, a leading zero is dropped, the calling code is prefixed, and an HTTPTransportVerifyPhone
 * task is started. PhoneUIHandler receives the task's outcome: success moves on to
 * VerifyCodeActivity, and error shows a dialog and a message. While that task runs, the back
 * button is ignored.
 */
package seltedor.seatech.customproject.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import seltedor.seatech.customproject.R;
import seltedor.seatech.customproject.misc.Utils;
import seltedor.seatech.customproject.model.Country;
import seltedor.seatech.customproject.storage.CountryStorage;
import seltedor.seatech.customproject.storage.UserStorage;
import seltedor.seatech.customproject.transport.HTTPTransportVerifyPhone;
import seltedor.seatech.customproject.transport.UiHandler;

import java.util.ArrayList;
import java.util.List;

public class VerifyPhoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);

        // header text
        ((TextView) findViewById(R.id.tv_header_registration)).setText(getString(R.string.verify_phone_title));

        // country spinner
        Spinner spinnerCountry = findViewById(R.id.spinner_country);
        tvCallCode = findViewById(R.id.tv_call_code);
        etPhone = findViewById(R.id.et_verify_phone);
        tvMessage = findViewById(R.id.tv_message);
        loadingView = findViewById(R.id.view_loading);


        // Names are added in the same order as listCountry, so a spinner position is also an index
        // into listCountry.
        final List<Country> listCountry = new CountryStorage(VerifyPhoneActivity.this).getCountryList();
        List<String> countryNames = new ArrayList<>();
        for (int i = 0; i < listCountry.size(); i++) {
            Country country = listCountry.get(i);
            countryNames.add(country.getName());
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(VerifyPhoneActivity.this, R.layout.spinner_item, countryNames);
        spinnerCountry.setAdapter(arrayAdapter);

        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Country country = listCountry.get(position);
                // Shows only the first calling code, so each stored country must have at least
                // one, or get(0) throws.
                tvCallCode.setText(country.getCallingCode().get(0));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The loading overlay stays hidden until a submit starts a request.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The running request is kept so onBackPressed can tell whether it is still in progress.
     */
    private AsyncTask<?, ?, ?> registerPhoneTask;
    private EditText etPhone;
    private TextView tvCallCode;
    private TextView tvMessage;
    private View loadingView;

    @Override
    public void onBackPressed() {
        // While the request task is RUNNING, back presses are swallowed. Once it has finished, or
        // if it never started, the normal back behaviour applies.
        if (registerPhoneTask != null && registerPhoneTask.getStatus() == AsyncTask.Status.RUNNING) {
            // do nothing
        } else super.onBackPressed();
    }

    public void onSubmitClick(View view) {
        final String phone;
        String phoneNumber = etPhone.getText().toString();

        // An empty field shows a toast and sends nothing. This check also makes substring(0, 1)
        // below safe.
        if (phoneNumber.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Mohon isi nomor telepon Anda", Toast.LENGTH_LONG).show();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            // With calling code text "44" and input "07700", the field is rewritten to "7700" and
            // the number sent is "447700". Without a leading zero, the input is appended
            // unchanged.
            if (phoneNumber.substring(0, 1).equalsIgnoreCase("0")) {
                String phone2 = phoneNumber.substring(1);
                etPhone.setText(phone2);
                phone = tvCallCode.getText().toString() + phone2;
            } else
                phone = tvCallCode.getText().toString() + phoneNumber;

            Log.d("azzz", phone + "");
            // An empty referral is stored before each verification request.
            UserStorage.getStorage(getBaseContext()).setUserReferal("");

            UiHandler uiHandler = new PhoneUIHandler();
            registerPhoneTask = new HTTPTransportVerifyPhone(this, phone, uiHandler).execute();
        }
    }

    private class PhoneUIHandler implements UiHandler {

        @Override
        public void onChange(Type type, Object message) {
            // Each of the three outcome types hides the loading overlay. Any other type falls
            // through both blocks and changes nothing.
            if (type == Type.cancel || type == Type.success || type == Type.error) {
                loadingView.setVisibility(View.GONE);
            }

            if (type == Type.success) {
                Intent intent = new Intent(VerifyPhoneActivity.this, VerifyCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // finish() after the jump means back from code entry does not return to phone
                // entry.
                startActivity(intent);
                finish();
            } else if (type == Type.error) {
                Utils.showErrorDialog(VerifyPhoneActivity.this, message);
                tvMessage.setText(Utils.getErrorMessage(message));
            }
        }
    }

}
