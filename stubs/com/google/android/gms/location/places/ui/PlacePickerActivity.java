// Stand-in for Google's place picker screen (a map service, can't be had here): the place is typed in instead of tapped on a map.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.beltadex.ant.beans.LocationInfo;

/** The place's name, address and coordinates; "Select" returns it under "locdata". */
public class PlacePickerActivity extends Activity {

    private EditText name;
    private EditText address;
    private EditText latitude;
    private EditText longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        name = field(form, "Name", InputType.TYPE_CLASS_TEXT);
        address = field(form, "Address", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitude = field(form, "Latitude", number);
        longitude = field(form, "Longitude", number);
        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(v -> select());
        form.addView(select);
        setContentView(form);
    }

    private EditText field(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }

    /** Returns the place; coordinates that are not numbers pick nothing. */
    private void select() {
        LocationInfo place = new LocationInfo();
        try {
            place.latitude = Double.parseDouble(latitude.getText().toString().trim());
            place.longitude = Double.parseDouble(longitude.getText().toString().trim());
        } catch (NumberFormatException e) {
            latitude.setError("Latitude and longitude are numbers");
            return;
        }
        place.title = name.getText().toString().trim();
        place.address = address.getText().toString().trim();
        setResult(RESULT_OK, new Intent().putExtra("locdata", place));
        finish();
    }
}
