package com.valvizo.sismografo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Schermata informazioni: mostra il titolo e la descrizione ricevuti negli extra.
 */
public class LogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		TextView description = new TextView(this);
		description.setText(getIntent().getStringExtra("description"));
		setContentView(description);
	}
}
