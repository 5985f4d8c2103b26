/*
 * Builds the country list by reading the countries.json asset in full and parsing it as a JSON
 * array of objects, each with a name and a callingCode array of strings. Each call reads and
 * parses the asset again.
 */
package seltedor.seatech.customproject.storage;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import seltedor.seatech.customproject.model.Country;

/**
 * Countries and their calling codes, read from the app's assets.
 */
public class CountryStorage {
    private final Context context;

    public CountryStorage(Context context) {
        this.context = context;
    }

    public List<Country> getCountryList() {
        List<Country> countries = new ArrayList<>();
        // try-with-resources closes the asset stream even when the read or the parse fails.
        try (InputStream input = context.getAssets().open("countries.json")) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int size;
            // Reads 2048-byte chunks until read returns -1, so an asset of any size is gathered
            // whole before it is decoded as UTF-8.
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }

            JSONArray array = new JSONArray(output.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // getJSONArray and getString throw on a missing key or a wrong type, which ends
                // the parse early.
                JSONArray codes = object.getJSONArray("callingCode");
                List<String> callingCode = new ArrayList<>();
                for (int j = 0; j < codes.length(); j++) {
                    callingCode.add(codes.getString(j));
                }
                countries.add(new Country(object.getString("name"), callingCode));
            }
        } catch (IOException | JSONException e) {
            // A failure is only logged. The countries parsed before it are still returned, so a
            // missing asset gives an empty list and no exception.
            Log.e("CountryStorage", "countries not read", e);
        }
        return countries;
    }
}
